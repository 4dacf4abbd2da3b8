/*
 * Names each Datasource kind with the label getValue returns. Datasource.write stores it via
 * writeCoded; Datasource.read switches on it to pick the class.
 */
package com.teldaren.forms.model;

/**
 * Enumerates the supported datasource types.
 */
public enum DatasourceType implements CodedValue {
    
    EMBEDDED_LIST("EmbeddedList"),    
    
    EMBEDDED_MAP("EmbeddedMap"),
    
    LOCAL_FILE_LIST("LocalFileList"),
    
    LOCAL_FILE_MAP("LocalFileMap"),
    
    SERIAL_NUMBER_FILE("SerialNumberFile"),
    
    SQL_DATABASE("SqlDatabase");
    
    private DatasourceType(String label) {
        this.label = label;
    }
    
    @Override
    public final String getValue() { return label; }
    private String label;    
}
