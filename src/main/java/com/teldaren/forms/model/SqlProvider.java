/*
 * Opens cursors over SQL query results for a form; NULL_PROVIDER is the shared instance whose
 * openCursor always fails.
 */
package com.teldaren.forms.model;

import java.util.List;

public interface SqlProvider
{
    public static final SqlProvider NULL_PROVIDER = new NullSqlProvider();

    public void init();

    public void shutdown();

    public SqlResultCursor openCursor(Form form, SqlDatabaseInfo database, String text, List parameterValues) throws SqlException;
}
