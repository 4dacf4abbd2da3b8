/*
 * Edit or locked state of a region, each constant carrying the label getValue returns.
 */
package com.teldaren.forms.model;

public enum EditMode implements CodedValue{
    EDIT ("Edit"),
    LOCK ("Lock");

    private String label;
    private EditMode(String label){
        this.label = label;
    }

    @Override
    public final String getValue(){
        return label;
    }

}
