/*
 * Unique-ID trigger options stored in a region's schema, FORM_STARTED by default; each constant
 * carries the label getValue returns.
 */
package com.teldaren.forms.model;

public enum UniqueIdTrigger implements CodedValue{
    FORM_STARTED ("FormStarted"),
    FORM_SENDING ("FormSending"),
    REGION_CHANGED ("RegionChanged"),
    REGION_CHANGED_ONCE ("RegionChangedOnce");

    private String label;
    private UniqueIdTrigger(String label){
        this.label = label;
    }

    @Override
    public final String getValue(){
        return label;
    }

}
