/*
 * Reads string values row by row: SqlDatasource calls next until it returns false, calls readValue
 * for each row, and then calls close.
 */
package com.teldaren.forms.model;

public interface SqlResultCursor
{
    public void close();

    public boolean next() throws SqlException;

    public String readValue() throws SqlException;
}
