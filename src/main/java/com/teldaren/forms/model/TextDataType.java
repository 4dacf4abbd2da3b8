/*
 * Text data types stored in a region's schema, ANY by default; each constant carries the label
 * getValue returns.
 */
package com.teldaren.forms.model;

public enum TextDataType implements CodedValue{
    ANY ("Any"),
    DIGITS ("Digits");

    private String label;
    private TextDataType(String label){
        this.label = label;
    }

    @Override
    public final String getValue(){
        return label;
    }
}
