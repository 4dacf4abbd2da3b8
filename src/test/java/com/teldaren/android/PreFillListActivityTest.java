/*
 * Tests the pre-fill list screen against rows written straight into a ListScreenRows store.
 * preFill inserts a pre-fill resource with its attributes and, optionally, an address. open stores
 * a device and a company, waits for the home screen's Pre-fills button to be enabled, follows the
 * Intent it starts, and waits until the list holds the expected number of rows. The tests then
 * check row labels and addresses, the draft that a tap creates, the sort and search dialogs
 * together with the stored sort setting, and the map and navigation Intents from the long-press
 * menu.
 */
package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaren.app.common.Company;
import com.teldaren.app.common.Device;
import com.teldaren.app.common.Draft;
import com.teldaren.app.common.PreFillAddress;
import com.teldaren.app.common.PreFillAttributes;
import com.teldaren.app.common.Resource;
import com.teldaren.app.common.ResourceEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PreFillListActivityTest {

    /** A pre-fill of the template, with an address line when one is given. */
    private static Resource preFill(ListScreenRows rows, Resource template, String name, long time, String street) throws Exception {
        // The time given here is what later decides the newest-first and oldest-first order.
        Resource r = rows.resource("FormPreFill", name, null, time);
        // The attributes record is keyed by the resource's key, links it to its template and gets
        // a random preFillId.
        PreFillAttributes a = new PreFillAttributes();
        a.resourceKey = r.resourceKey;
        a.preFillId = UUID.randomUUID();
        a.formTemplateResourceKey = template.resourceKey;
        rows.data.insertRecordInstance(a);
        // Without a street no address record is inserted; the sort test depends on the options
        // shown in that case.
        if (street != null) {
            PreFillAddress address = new PreFillAddress();
            address.resourceKey = r.resourceKey;
            address.addressLine1 = street;
            // The city is fixed, so a listed address is the street and this city joined by a
            // semicolon.
            address.city = "Springfield";
            rows.data.insertRecordInstance(address);
        }
        return r;
    }

    /** Opens the list from the program's start: the (activated) home screen's Pre-fills button. */
    private static PreFillListActivity open(ListScreenRows rows, int count) throws Exception {
        // A device with a fresh key and a company are stored before the home screen starts, then
        // the test waits for Pre-fills to be enabled instead of clicking a disabled button.
        Device device = new Device();
        device.deviceKey = UUID.randomUUID();
        rows.data.insertRecordInstance(device);
        rows.data.insertRecordInstance(new Company());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListScreenRows.idleUntil(() -> main.findViewById(R.id.main_preFills).isEnabled());
        main.findViewById(R.id.main_preFills).performClick();
        // The Intent is checked, then built into the list activity with Robolectric rather than
        // started for real.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PreFillListActivity.class.getName(), started.getComponent().getClassName());
        PreFillListActivity activity = Robolectric.buildActivity(PreFillListActivity.class, started).setup().get();
        // Rows appear after loading, so this waits for the adapter to hold exactly count rows.
        ListScreenRows.idleUntil(() -> activity.getListView().getAdapter().getCount() == count);
        return activity;
    }

    private static String label(PreFillListActivity activity, int position) {
        ListView list = activity.getListView();
        // Builds the row view for the position and reads its label text.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.prefilllist_itemLabel)).getText().toString();
    }

    /** Picks the menu item; returns the managed dialog it opens. */
    private static AlertDialog menuDialog(PreFillListActivity activity, int item, int dialogId) {
        // clickMenuItem runs the options-menu item. The dialog it opens is looked up among the
        // activity's managed dialogs by id (1 for sort, 2 for search here) and must be showing.
        shadowOf(activity).clickMenuItem(item);
        AlertDialog dialog = (AlertDialog) shadowOf(activity).getDialogById(dialogId);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Pre-fills are listed with their address; a tap starts a draft from the pre-fill and opens it. */
    @Test
    public void listsPreFillsAndTapStartsDraft() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        Resource template = rows.template("Inspection", null);
        Resource smith = preFill(rows, template, "Smith house", 1000, "1 Main St");
        PreFillListActivity activity = open(rows, 1);
        ListView list = activity.getListView();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Smith house", ((TextView) row.findViewById(R.id.prefilllist_itemLabel)).getText().toString());
        // The address line and the city are joined with a semicolon in the row.
        assertEquals("1 Main St;Springfield", ((TextView) row.findViewById(R.id.prefilllist_itemAddress)).getText().toString());

        // Tapping the row starts a draft from the pre-fill and passes its id as the draftId extra,
        // which is used below to load the draft from the store.
        list.performItemClick(row, 0, 0);
        ListScreenRows.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditDraftActivity.class.getName(), started.getComponent().getClassName());
        Draft draft = rows.data.getDraft((UUID) started.getSerializableExtra("draftId"));
        assertNotNull(draft);
        // The draft records which pre-fill it came from and takes the pre-fill's name as its
        // title.
        assertEquals(smith.resourceKey, draft.preFillResourceKey);
        assertEquals("Smith house", draft.title);
    }

    /** Search narrows the list; the sort chosen in the sort dialog reorders it and is stored for the user. */
    @Test
    public void searchAndSortKeptForUser() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        Resource template = rows.template("Inspection", null);
        preFill(rows, template, "Alpha", 1000, null);
        preFill(rows, template, "Beta", 2000, null);
        PreFillListActivity activity = open(rows, 2);
        // The list is ordered by name at first, so Alpha leads.
        assertEquals("Alpha", label(activity, 0));

        AlertDialog sort = menuDialog(activity, R.id.prefilllist_menuSort, 1);
        ListView options = sort.getListView();
        // Position 1 is newest-first; only the position and id are given, and the clicked view is
        // null.
        options.performItemClick(null, 1, 1); // no address, so: name, newest, oldest
        ListScreenRows.idleUntil(() -> "Beta".equals(label(activity, 0)));
        // The choice is stored under PreFillSorting as the text Timestamp DESC, so it outlasts
        // this screen.
        assertEquals("Timestamp DESC", rows.data.getStringSetting("PreFillSorting"));

        AlertDialog search = menuDialog(activity, R.id.prefilllist_menuSearch, 2);
        ((EditText) search.findViewById(R.id.prefillsearchdlg_textSearchTerm)).setText("alp");
        // The positive button applies the term; lowercase alp still keeps Alpha, so case is
        // ignored.
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListScreenRows.idleUntil(() -> activity.getListView().getAdapter().getCount() == 1);
        assertEquals("Alpha", label(activity, 0));
    }

    /** The long-press menu hands the pre-fill's address to the maps app and to navigation. */
    @Test
    public void mapAndNavigationIntents() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        preFill(rows, rows.template("Inspection", null), "Smith house", 1000, "1 Main St");
        PreFillListActivity activity = open(rows, 1);
        // The adapter item is a ResourceEntry, and its attachment supplies the query text of the
        // map URI.
        ResourceEntry entry = (ResourceEntry) activity.getListView().getAdapter().getItem(0);
        String[] uris = new String[2];
        int[] items = {R.id.prefilllist_itemMenuMapLocation, R.id.prefilllist_itemMenuStartNavigation};
        for (int i = 0; i < 2; i++) {
            // Calling onContextItemSelected with menu info for position 0 has the same effect as
            // long-pressing the first row and picking the item.
            activity.onContextItemSelected(new RoboMenuItem(items[i]) {
                @Override
                public ContextMenu.ContextMenuInfo getMenuInfo() {
                    return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
                }
            });
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            uris[i] = intent.getData().toString();
        }
        // The map URI centres on 0,0 and searches for the attachment's delimited text; navigation
        // is given the street and city directly.
        assertEquals("geo:0,0?q=" + entry.attachment.toDelimitedString(), uris[0]);
        assertEquals("google.navigation:q=1 Main St;Springfield", uris[1]);
    }
}
