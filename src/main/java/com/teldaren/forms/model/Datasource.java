package com.teldaren.forms.model;

import java.io.IOException;
import java.util.List;

/**
 * A datasource that provides completion values.
 */
public abstract class Datasource {
    
    protected Datasource(String name) {
        this.name = name;
    }
    
    /**
     * Reads the block written by write. Name comes first, then Type selects the subclass, which
     * reads its own state before the block closes.
     */
    public static Datasource read(ValueReader reader) throws DataException, IOException {
        
        reader.beginBlock("Datasource");
        String name = reader.readString("Name");
        DatasourceType type = (DatasourceType)reader.readEnum("Type", DatasourceType.class);
        Datasource ds;
        
        // A new DatasourceType constant needs a case here as well, or reading it throws.
        switch (type) {
            case EMBEDDED_LIST:
                ds = new EmbeddedListDatasource(name);
                break;
            case EMBEDDED_MAP:
                ds = new EmbeddedMapDatasource(name);
                break;
            case LOCAL_FILE_LIST:
                ds = new LocalFileList(name);
                break;
            case LOCAL_FILE_MAP:
                ds = new LocalFileMapDataSource(name);
                break;
            case SERIAL_NUMBER_FILE:
                ds = new SerialNumberFileSource(name);
                break;
            case SQL_DATABASE:
                ds = new SqlDatasource(name);
                break;
            default:
                throw new IllegalArgumentException("Unhandled Datasource type in new datasource factory");
        }
        
        ds.readState(reader);
        reader.endBlock("Datasource");
        return ds;
    }
    
    /**
     * Must match the case in read that builds this subclass, or a written datasource reads back as
     * another type.
     */
    public abstract DatasourceType getType();
    
    public final String getName() { return name; }
    private String name;
    
    /**
     * Returns null when the lookup failed, and getErrorMessage then holds the reason.
     */
    public final List query(List dependants, Form localEnvironment) {
        return lookupValues(dependants, localEnvironment);
    }
    
    /**
     * Implemented by subclasses to do the actual completion lookup. 
     * @param dependants The values of the dependant regions. If the datasource does not have dependencies, this will be an empty list.
     * @param localEnvironment The form calling the datasource.
     * @return A list of values that complete the provided dependants, or null if the lookup failed.
     */
    protected abstract List lookupValues(List dependants, Form localEnvironment);
    
    /**
     * Set by subclasses during lookupValues.
     */
    protected String errorMessage;
    public final String getErrorMessage() { return errorMessage; }
    
    /**
     * Implementations should read all of their state information from the input stream. 
     * The datasource type and name have already been read.
     */
    protected abstract void readState(ValueReader reader) throws DataException, IOException;
    
    public final void write(ValueWriter writer) throws DataException, IOException {
        
        writer.beginBlock("Datasource");
        writer.writeString("Name", name);
        // Write out this datasource type so we know what to create when this definition is read back in.
        writer.writeCoded("Type", getType());
        // Subclass state follows Name and Type, the same order read expects.
        writeState(writer);
        writer.endBlock();
    }
    
    /**
     * Implementations should write all of their state information to the output stream.
     */
    protected abstract void writeState(ValueWriter writer) throws DataException, IOException;    
}
