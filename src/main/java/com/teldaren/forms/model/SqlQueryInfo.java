/*
 * Names a SQL query and holds its text, written as a "SqlQuery" block with Name and Text entries;
 * SqlDatasource finds it by name and passes the text to the provider.
 */
package com.teldaren.forms.model;

import java.io.IOException;

public final class SqlQueryInfo
{
    public SqlQueryInfo(String name, String text)
    {
        this.name = name;
        this.text = text;
    }

    public final String getName()
    {
        return name;
    }

    public final void write(ValueWriter writer) throws DataException, IOException
    {
        writer.beginBlock("SqlQuery");
        writer.writeString("Name", name);
        writer.writeString("Text", text);
        writer.endBlock();
    }

    public final String getText()
    {
        return text;
    }

    private String name;
    private String text;
}
