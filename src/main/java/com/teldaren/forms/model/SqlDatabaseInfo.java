/*
 * Describes a named SQL database, either by connection string or by file path, together with a
 * pooling flag. The two factories are the only way to build one: each fills one of the two fields
 * and sets the other to null. write emits a "SqlDatabase" block holding the name, whichever of the
 * two fields is non-null, and the pooling flag.
 */
package com.teldaren.forms.model;

import java.io.IOException;

public final class SqlDatabaseInfo
{
    public static SqlDatabaseInfo ofFilePath(String name, String filePath, boolean pooling)
    {
        SqlDatabaseInfo info = new SqlDatabaseInfo();
        info.name = name;
        info.connectionString = null;
        info.filePath = filePath;
        info.pooling = pooling;
        return info;
    }

    public static SqlDatabaseInfo ofConnectionString(String name, String connectionString, boolean pooling)
    {
        SqlDatabaseInfo info = new SqlDatabaseInfo();
        info.name = name;
        info.connectionString = connectionString;
        info.filePath = null;
        info.pooling = pooling;
        return info;
    }

    public final String getName()
    {
        return name;
    }

    public final void write(ValueWriter writer) throws DataException, IOException
    {
        writer.beginBlock("SqlDatabase");
        writer.writeString("Name", name);
        // A null field writes no entry, so a block built from ofFilePath carries no
        // ConnectionString.
        if (connectionString != null)
            writer.writeString("ConnectionString", connectionString);
        if (filePath != null)
            writer.writeString("FilePath", filePath);
        writer.writeBoolean("UseApplicationConnectionPooling", pooling);
        writer.endBlock();
    }

    public final String getConnectionString()
    {
        return connectionString;
    }

    public final String getFilePath()
    {
        return filePath;
    }

    public final boolean usesPooling()
    {
        return pooling;
    }

    private String name;
    private String connectionString;
    private String filePath;
    private boolean pooling;

    /**
     * Private, so instances come only from the two factories.
     */
    private SqlDatabaseInfo()
    {
        super();
    }
}
