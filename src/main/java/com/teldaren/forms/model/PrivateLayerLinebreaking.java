/*
 * Line-breaking options for a region's private ink layer, NONE by default; each constant carries
 * the label getValue returns.
 */
package com.teldaren.forms.model;

public enum PrivateLayerLinebreaking implements CodedValue{
    NONE ("None"),
    USER_LINES ("UserLines");

    private String label;
    private PrivateLayerLinebreaking(String label){
        this.label = label;
    }

    @Override
    public final String getValue(){
        return label;
    }
}
