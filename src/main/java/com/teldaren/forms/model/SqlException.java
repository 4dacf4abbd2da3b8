/*
 * Checked exception for SQL failures, with constructors taking a message, a cause, both, or
 * neither.
 */
package com.teldaren.forms.model;

public final class SqlException extends Exception
{
    public SqlException()
    {
    }

    public SqlException(Exception e)
    {
        super(e);
    }

    public SqlException(String message)
    {
        super(message);
    }

    public SqlException(String message, Exception e)
    {
        super(message, e);
    }
}
