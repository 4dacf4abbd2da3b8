package com.teldaren.forms.view;

/**
 * Receives the text of a value picked or typed in DatasourceRegionEditor.
 */
public interface OnValueSelectedListener {
    void onValueSelected(String str);
}
