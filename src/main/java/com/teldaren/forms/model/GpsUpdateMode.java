/*
 * GPS update modes stored in a region's schema, CONTINUOUS by default; each constant carries the
 * label getValue returns.
 */
package com.teldaren.forms.model;

public enum GpsUpdateMode implements CodedValue{
    STARTING_LOCATION ("StartingLocation"),
    CONTINUOUS ("Continuous"),
    NONE ("None");

    private String label;
    private GpsUpdateMode(String label){
        this.label = label;
    }

    @Override
    public final String getValue(){
        return label;
    }
}
