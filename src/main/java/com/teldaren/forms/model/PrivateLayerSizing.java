/*
 * Sizing options for a region's private ink layer, NORMAL by default; each constant carries the
 * label getValue returns.
 */
package com.teldaren.forms.model;

public enum PrivateLayerSizing implements CodedValue{
    NORMAL ("Normal"),
    FULL_CLIENT_AREA ("FullClientArea");

    private String label;
    private PrivateLayerSizing(String label){
        this.label = label;
    }

    @Override
    public final String getValue(){
        return label;
    }
}
