/*
 * Serves SQL queries from local SQLite files for forms. openCursor rejects connection strings,
 * resolves the file path through the form's resource resolver and enforces a .sqlite file. It then
 * either takes a pooled connection or opens a read-only one, and returns a SqliteRowReader that
 * owns the connection and the cursor. The pool is the openDatabases table shared with
 * SqliteRowReader, which puts connections back on close.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.teldaren.android.R;
import com.teldaren.forms.model.Form;
import com.teldaren.forms.model.SqlDatabaseInfo;
import com.teldaren.forms.model.SqlException;
import com.teldaren.forms.model.SqlProvider;
import com.teldaren.forms.model.SqlResultCursor;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public final class SqliteConnectionProvider implements SqlProvider {

    private Context context;
    // Pooled connections, keyed by database file path
    Hashtable openDatabases;

    public SqliteConnectionProvider(Context c) {
        this.context = c;
        this.openDatabases = new Hashtable();
    }

    @Override
    public final void shutdown() {
        // Only connections parked in the pool are closed; ones still held by open readers are not
        // in the table.
        Enumeration e = this.openDatabases.elements();
        while (e.hasMoreElements()) {
            SQLiteDatabase database = (SQLiteDatabase) e.nextElement();
            database.close();
        }
        this.openDatabases.clear();
    }

    @Override
    public final void init() {
    }

    @Override
    public final SqlResultCursor openCursor(Form form, SqlDatabaseInfo databaseInfo, String query, List parameters) throws SqlException {
        if(databaseInfo.getConnectionString() != null) {
            throw new SqlException(this.context.getString(R.string.libf2butilities_sql_connectionStringsNotSupported));
        }
        String filePath = databaseInfo.getFilePath();
        if(filePath == null) {
            throw new SqlException(this.context.getString(R.string.libf2butilities_sql_dbFilePathMissing));
        }
        try {
            File resolvedFile = form.getResourceResolver().getFile(filePath);
            if(resolvedFile == null)
            {
                throw new SqlException(this.context.getString(R.string.libf2butilities_sql_dbFilePathNotLocal));
            }
            filePath = resolvedFile.getPath();
        } catch (IOException e) {
            throw new SqlException(String.format(context.getString(R.string.libf2butilities_sql_dbFileNotFound), e.getMessage()), e);
        }
        // The extension check ignores case; otherwise .sqlite is appended and the result must
        // exist, e.g. data/orders becomes data/orders.sqlite, and data/orders.db becomes
        // data/orders.db.sqlite.
        if(!filePath.toLowerCase().endsWith(".sqlite")) {
            filePath += ".sqlite";
            if(!(new File(filePath)).exists()) {
                throw new SqlException(this.context.getString(R.string.libf2butilities_sql_dbFileTypeNotSupported));
            }
        }
        SQLiteDatabase db = null;
        try {
            if(databaseInfo.usesPooling()) {
                // Removing rather than reading gives this cursor sole use of the connection; a
                // second query on the same path meanwhile opens its own.
                db = ((SQLiteDatabase)this.openDatabases.remove(filePath));
            }
            if(db == null) {
                db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            }
            Cursor cursor = db.rawQuery(query, (String[])parameters.toArray(new String[0]));
            return new SqliteRowReader(this, filePath, db, cursor, databaseInfo.usesPooling());
        } catch(SQLiteException e) {
            // A failed query closes the connection, pooled or not, instead of returning it to the
            // pool.
            if(db != null) {
                db.close();
            }
            throw new SqlException(e);
        } catch(IllegalArgumentException e) {
            if(db != null) {
                db.close();
            }
            // An IllegalArgumentException from binding is reported with the too-many-parameters
            // message.
            throw new SqlException(String.format(this.context.getString(R.string.libf2butilities_sql_tooManyParameters), e.getMessage()));
        }
    }
}
