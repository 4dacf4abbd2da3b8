package com.teldaren.forms.view;

/**
 * Single-method interface for objects that can be told to refresh.
 */
public interface Refreshable {
    void refresh();
}
