package com.teldaren.forms.view;

/**
 * Callback pair for page flips: one when a flip starts, one when it finishes.
 */
public interface FlipListener {
    void startFlip(PageChangeListener pageChangeListener, PageInfo pageInfo);

    void flipFinished();
}
