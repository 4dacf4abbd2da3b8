/*
 * SqlProvider for when no database support exists: init and shutdown do nothing, and every
 * openCursor call fails with a SqlException.
 */
package com.teldaren.forms.model;

import java.util.List;

final class NullSqlProvider implements SqlProvider
{

    @Override
    public final void init()
    {
    }

    @Override
    public final void shutdown()
    {
    }

    @Override
    public final SqlResultCursor openCursor(Form form, SqlDatabaseInfo database, String text, List parameterValues) throws SqlException
    {
        // SqlDatasource catches this exception, stores its message as the error and returns null
        // from the lookup.
        throw new SqlException(Messages.getMessage("SqlProvider.sqlNotAvailable"));
    }
}
