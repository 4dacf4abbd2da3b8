/*
 * Datasource of type SERIAL_NUMBER_FILE that holds only a file path. The path is persisted under
 * the key "FilePath", and every lookup returns null after setting a not-implemented error message.
 */
package com.teldaren.forms.model;

import java.io.IOException;
import java.util.List;

public final class SerialNumberFileSource extends Datasource
{
    private String filePath;

    public SerialNumberFileSource(String name)
    {
        super(name);
        // Default path, kept until readState replaces it.
        filePath = "C:\\data.csv";
    }

    @Override
    public final DatasourceType getType()
    {
        return DatasourceType.SERIAL_NUMBER_FILE;
    }

    @Override
    public final List lookupValues(List values, Form document)
    {
        // Callers see null and find the reason in errorMessage, the same way SqlDatasource reports
        // its failures.
        errorMessage = Messages.getMessage("SerialNumberFile.notImplemented");
        return null;
    }

    @Override
    public final void readState(ValueReader reader) throws DataException, IOException
    {
        filePath = reader.readString("FilePath");
    }

    @Override
    public final void writeState(ValueWriter writer) throws DataException, IOException
    {
        writer.writeString("FilePath", filePath);
    }
}
