/*
 * Checks the pre-fill list in the large-screen configuration, where the sort spinner and the
 * search box sit inline on the screen instead of in menu dialogs. Two pre-fills are inserted,
 * Alpha older and Beta newer, and the list is opened straight from an Intent. The test then
 * changes the sort, expecting the stored setting to change with it, and types a search term,
 * waiting each time for the list to follow.
 */
package com.teldaren.android;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldaren.app.common.PreFillAttributes;
import com.teldaren.app.common.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

/**
 * The large qualifier in the next annotation selects the layout that has the spinner and the
 * search box.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class PreFillListTabletTest {

    private static String label(PreFillListActivity activity, int position) {
        ListView list = activity.getListView();
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.prefilllist_itemLabel)).getText().toString();
    }

    /** On tablets the inline search box filters as the user types and the sort spinner sorts and stores the choice. */
    @Test
    public void inlineSearchAndSortSpinner() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        Resource template = rows.template("Inspection", null);
        for (String name : new String[] {"Alpha", "Beta"}) {
            // Alpha gets time 1000 and Beta 2000, so newest-first puts Beta on top.
            Resource r = rows.resource("FormPreFill", name, null, name.equals("Alpha") ? 1000 : 2000);
            PreFillAttributes a = new PreFillAttributes();
            a.resourceKey = r.resourceKey;
            a.preFillId = UUID.randomUUID();
            a.formTemplateResourceKey = template.resourceKey;
            rows.data.insertRecordInstance(a);
        }
        // Opens the list directly from rows.intent, without going through the home screen.
        PreFillListActivity activity = Robolectric.buildActivity(PreFillListActivity.class, rows.intent(PreFillListActivity.class)).setup().get();
        ListScreenRows.idleUntil(() -> activity.getListView().getAdapter().getCount() == 2);
        Spinner sort = (Spinner) activity.findViewById(R.id.prefilllist_sortSpinner);
        // There are three choices because these pre-fills have no address.
        assertEquals(3, sort.getAdapter().getCount());

        // As in the dialog, the stored setting for newest-first is Timestamp DESC.
        sort.setSelection(1); // name, newest, oldest
        ListScreenRows.idleUntil(() -> "Beta".equals(label(activity, 0)));
        assertEquals("Timestamp DESC", rows.data.getStringSetting("PreFillSorting"));

        ((EditText) activity.findViewById(R.id.prefilllist_searchTerm)).setText("alp");
        // Typing alone filters the list, with no button press as the phone dialog needs.
        ListScreenRows.idleUntil(() -> activity.getListView().getAdapter().getCount() == 1);
        assertEquals("Alpha", label(activity, 0));
    }
}
