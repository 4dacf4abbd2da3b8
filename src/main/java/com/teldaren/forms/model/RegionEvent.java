/*
 * Events that can invoke a region's datasource; Region2 defaults its rule to ON_DIRTY, ON_START
 * and ON_PROCESS.
 */
package com.teldaren.forms.model;

public enum RegionEvent implements CodedValue{
    ON_PROCESS ("OnProcess"),
    ON_START ("OnStart"),
    ON_SAVE ("OnSave"),
    ON_DIRTY ("OnDirty"),
    ON_RELOAD ("OnReload"),
    ON_SEND ("OnSend");

    private String label;
    private RegionEvent(String label){
        this.label = label;
    }

    @Override
    public final String getValue(){
        return label;
    }

}
