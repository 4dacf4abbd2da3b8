/*
 * Robolectric tests of AddressBookActivity over ListScreenRows data. Each test adds contacts
 * through the rows' data store, opens the activity with the rows' intent, and waits until the list
 * adapter shows the expected count before acting. They check the list text and editor intents, the
 * delete-selected menu entry, and a vCard export followed by an import. Work that completes later
 * is awaited with ListScreenRows.idleUntil conditions.
 */
package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaren.app.common.AddressBookContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressBookActivityTest {

    /**
     * Stores the contact and keeps the key that addContact returns on it, so a test can later
     * delete that exact contact.
     */
    private static AddressBookContact contact(ListScreenRows rows, String first, String last, String email) throws Exception {
        AddressBookContact c = new AddressBookContact();
        c.firstName = first;
        c.lastName = last;
        c.email = email;
        c.contactKey = rows.data.addContact(c);
        return c;
    }

    /**
     * setup() takes the activity through its creation steps; the wait ends once the adapter exists
     * and lists count rows.
     */
    private static AddressBookActivity open(ListScreenRows rows, int count) throws Exception {
        AddressBookActivity activity = Robolectric.buildActivity(AddressBookActivity.class, rows.intent(AddressBookActivity.class)).setup().get();
        ListScreenRows.idleUntil(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() == count);
        return activity;
    }

    /** The user's contacts are listed; Add and a tap open the contact editor (phone layout). */
    @Test
    public void listsContactsAndOpensEditor() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        contact(rows, "Ann", "Lee", "ann@example.com");
        contact(rows, "", "", "bob@example.com");
        AddressBookActivity activity = open(rows, 2);
        ListView list = activity.getListView();
        // Row 0 is the contact with empty names, shown by its email; row 1 shows the first and
        // last name joined by a space.
        assertEquals("bob@example.com", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_text1)).getText().toString());
        assertEquals("Ann Lee", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.list_item_text1)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.addressbook_menuAdd);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditContactActivity.class.getName(), add.getComponent().getClassName());
        // The default of false makes a missing KEY_IS_NEW extra fail the test.
        assertTrue(add.getBooleanExtra(EditContactActivity.KEY_IS_NEW, false));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // The tapped row's contact reaches the editor as a serializable extra.
        assertEquals("ann@example.com", ((AddressBookContact) edit.getSerializableExtra(EditContactActivity.KEY_CONTACT)).email);
    }

    /** "Delete selected" shows only while contacts are checked and deletes just those. */
    @Test
    public void deleteSelectedContacts() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        contact(rows, "Ann", "Lee", "ann@example.com");
        contact(rows, "Bob", "Ray", "bob@example.com");
        AddressBookActivity activity = open(rows, 2);
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        // With nothing checked the entry starts hidden. onPrepareOptionsMenu is called again after
        // checking a row, because visibility is decided there.
        assertFalse(menu.findItem(R.id.addressbook_menuDeleteSelected).isVisible());

        ListView list = activity.getListView();
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_check)).setChecked(true);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.addressbook_menuDeleteSelected).isVisible());
        shadowOf(activity).clickMenuItem(R.id.addressbook_menuDeleteSelected);
        ListScreenRows.idleUntil(() -> activity.getListAdapter().getCount() == 1);
        // Only Bob remains in the store after the checked first row is deleted, and the selection
        // is cleared afterwards.
        assertEquals("bob@example.com", ((AddressBookContact) rows.data.getContactsForUser(rows.user.userKey).get(0)).email);
        assertTrue(activity.selectedContacts.isEmpty());
    }

    /** Export writes the contacts as a vCard; import reads it back, adding only addresses not already present. */
    @Test
    public void exportThenImportRestoresContacts() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        AddressBookContact ann = contact(rows, "Ann", "Lee", "ann@example.com");
        contact(rows, "Bob", "Ray", "bob@example.com");
        AddressBookActivity activity = open(rows, 2);

        shadowOf(activity).clickMenuItem(R.id.addressbook_menuExport);
        // The export file is at a fixed path under external storage; the test waits first for the
        // file and then for the dialog's message.
        File vcf = new File(Environment.getExternalStorageDirectory(), "Field2Base/contacts.vcf");
        ListScreenRows.idleUntil(() -> vcf.isFile());
        ListScreenRows.idleUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
        assertEquals(activity.getString(R.string.addressbook_exported, vcf.getPath()),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Ann is deleted from the store only, so the import must add her back while Bob, already
        // present, is not added again; the total of 2 checks both.
        rows.data.deleteContact(ann.contactKey);
        shadowOf(activity).clickMenuItem(R.id.addressbook_menuImport);
        ListScreenRows.idleUntil(() -> rows.data.getContactsForUser(rows.user.userKey).size() == 2);
        List<AddressBookContact> contacts = rows.data.getContactsForUser(rows.user.userKey);
        // Ann comes back first, with her name and address read from the vCard.
        assertEquals("Ann", contacts.get(0).firstName);
        assertEquals("ann@example.com", contacts.get(0).email);
    }
}
