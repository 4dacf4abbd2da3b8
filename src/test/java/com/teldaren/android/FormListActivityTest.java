/*
 * Checks that the form list shows no rows when the User row is deleted, although a template is
 * stored. The test builds the rows, removes the user, starts the screen, runs the looper once, and
 * then counts the adapter's items.
 */
package com.teldaren.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormListActivityTest {
    /** Without a signed-in user the list stays empty, whatever templates are stored. */
    @Test
    public void emptyWithoutSignedInUser() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        rows.template("Inspection", null);
        rows.data.deleteRecord(rows.user);
        FormListActivity activity = Robolectric.buildActivity(FormListActivity.class, rows.intent(FormListActivity.class)).setup().get();
        // The condition is already true, so this runs the main looper exactly once and returns.
        ListScreenRows.idleUntil(() -> true);
        assertEquals(0, activity.getListView().getAdapter().getCount());
    }
}
