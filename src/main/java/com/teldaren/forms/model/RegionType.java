/*
 * Kinds of form region; Region2.createRegion maps each constant to its class, with TEXT, DATE and
 * NUMERIC sharing one and SCAN and CAMERA another.
 */
package com.teldaren.forms.model;

public enum RegionType implements CodedValue{
    PEN ("Pen"),
    TEXT ("Text"),
    NUMERIC ("Numeric"),
    CHECKBOX ("Checkbox"),
    CALCULATION ("Calculation"),
    DATE ("Date"),
    DATASOURCE ("Datasource"),
    CAMERA ("Camera"),
    LABEL ("Label"),
    MIRROR ("Mirror"),
    BARCODE ("Barcode"),
    SCAN ("Scan"),
    GPS ("GPS"),
    AUDIO ("Audio"),
    VIDEO ("Video"),
    EMAIL ("Email"),
    UNIQUE_ID ("UniqueId");

    private String label;
    private RegionType(String label){
        this.label = label;
    }

    @Override
    public final String getValue(){
        return label;
    }

}
