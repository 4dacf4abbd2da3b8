/*
 * Value modes stored in a region's schema, EDIT by default; each constant carries the label
 * getValue returns.
 */
package com.teldaren.forms.model;

public enum EmailValueMode implements CodedValue{
    EDIT ("Edit"),
    SENDER ("Sender"),
    MIRROR ("Mirror");

    private String label;
    private EmailValueMode(String label){
        this.label = label;
    }

    @Override
    public final String getValue(){
        return label;
    }
}
