package com.teldaren.forms.view;

/**
 * Callbacks for pages being added, removed and selected, plus a source of pen options.
 */
public interface PageChangeListener {
    PenOptions getPenOptions();

    void onPageAdded(PageInfo pageInfo);

    void onPageRemoved(PageInfo pageInfo);

    void onPageSelected(PageInfo pageInfo);
}
