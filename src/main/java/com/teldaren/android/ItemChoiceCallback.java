package com.teldaren.android;

import com.teldaren.app.common.ProjectItem;

/**
 * When an activity implements this interface it will be notified when a
 * <code>ProjectItem</code> is selected (hosting activity will receive a valid
 * <code>ProjectItem</code> instead of a position in the list).
 */
public interface ItemChoiceCallback {
    /**
     * @param item The <code>ProjectItem</code> that was chosen.
     */
    void onItemChosen(ProjectItem item);
}
