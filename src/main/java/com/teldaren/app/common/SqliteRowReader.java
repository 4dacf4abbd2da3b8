/*
 * Reads string values from the first column of a query result row by row. On close it releases the
 * cursor and either hands the connection back to the owning provider's pool or closes it.
 */
package com.teldaren.app.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.teldaren.forms.model.SqlException;
import com.teldaren.forms.model.SqlResultCursor;

final class SqliteRowReader implements SqlResultCursor {

    final SqliteConnectionProvider owner;
    private SQLiteDatabase database;
    private Cursor cursor;
    private String path;
    private boolean cacheConnection;

    public SqliteRowReader(SqliteConnectionProvider provider, String path, SQLiteDatabase database, Cursor cursor, boolean cacheConnection) {
        this.owner = provider;
        this.path = path;
        this.database = database;
        this.cursor = cursor;
        this.cacheConnection = cacheConnection;
    }

    @Override
    public final void close() {
        // Fields are nulled after release, so a repeated close does nothing.
        if(this.cursor != null) {
            this.cursor.close();
            this.cursor = null;
        }
        if(this.database != null) {
            if(this.cacheConnection) {
                // Return the connection to the pool unless one is already pooled for this path
                if(this.owner.openDatabases.containsKey(this.path)) {
                    this.database.close();
                } else {
                    this.owner.openDatabases.put(this.path, this.database);
                }
            } else {
                this.database.close();
            }
            this.database = null;
        }
    }

    @Override
    public final String readValue() throws SqlException {
        try {
            // Only column 0 is read; SQL NULL comes back as null, other values through getString.
            if(!cursor.isNull(0)) {
                return cursor.getString(0);
            } else {
                return null;
            }
        } catch(SQLiteException e) {
            throw new SqlException(e);
        }
    }

    @Override
    public final boolean next() throws SqlException {
        try {
            // The cursor starts before the first row, so next must be called before the first
            // readValue; false means no more rows.
            return cursor.moveToNext();
        } catch(SQLiteException e) {
            throw new SqlException(e);
        }
    }
}
