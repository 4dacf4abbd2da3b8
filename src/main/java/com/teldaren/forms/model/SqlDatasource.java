/*
 * Datasource that fetches lookup values by running a named query against a named database, both
 * resolved through the form. lookupValues resolves both names, opens a cursor from the form's
 * SqlProvider with the keys as parameters, collects the non-null values and closes the cursor. A
 * failure is reported by returning null and setting errorMessage. readState and writeState persist
 * the two names.
 */
package com.teldaren.forms.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SqlDatasource extends Datasource
{
    public SqlDatasource(String name)
    {
        super(name);
        // Both names stay empty until readState sets them.
        databaseName = "";
        queryName = "";
    }

    @Override
    public final DatasourceType getType()
    {
        return DatasourceType.SQL_DATABASE;
    }

    @Override
    public final List lookupValues(List keys, Form document)
    {
        SqlDatabaseInfo databaseInfo = document.getDatabase(databaseName);
        // A missing database or query is named in errorMessage, and null is returned before any
        // cursor is opened.
        if (databaseInfo == null)
        {
            errorMessage = String.format(Messages.getMessage("SqlDatabase.databaseInfoNotFound"), new Object[] {
                databaseName
            });
            return null;
        }
        SqlQueryInfo queryInfo = document.getQuery(queryName);
        if (queryInfo == null)
        {
            errorMessage = String.format(Messages.getMessage("SqlDatabase.queryInfoNotFound"), new Object[] {
                queryName
            });
            return null;
        }
        ArrayList<String> items;
        // Declared outside the try so finally can close it; if openCursor throws, it stays null
        // and nothing is closed.
        SqlResultCursor cursor = null;
        items = new ArrayList<String>();
        try
        {
            cursor = document.getSqlProvider().openCursor(document, databaseInfo, queryInfo.getText(), keys);
            while (cursor.next())
            {
                String value = cursor.readValue();
                // Null values are skipped, so rows "a", null, "b" give the list ["a", "b"].
                if (value != null)
                    items.add(value);
            }
        }

        catch (SqlException sqlException)
        {
            // A SqlException from opening or reading ends the lookup: its message becomes
            // errorMessage, and finally closes the cursor before null is returned.
            errorMessage = sqlException.getMessage();
            return null;
        }

        finally {
            if (cursor != null)
                cursor.close();
        }

        // An empty list, not null, means the query ran but returned no usable values.
        return items;
    }

    @Override
    public final void readState(ValueReader reader) throws DataException, IOException
    {
        databaseName = reader.readString("DatabaseName");
        queryName = reader.readString("QueryName");
    }

    @Override
    public final void writeState(ValueWriter writer) throws DataException, IOException
    {
        writer.writeString("DatabaseName", databaseName);
        writer.writeString("QueryName", queryName);
    }

    private String databaseName;
    private String queryName;
}
