/*
 * Runs the address book under the large screen qualifier, where the Add menu item shows an
 * edit-contact dialog fragment instead of another screen. The test opens the dialog and recreates
 * the activity to prove the fragment survives. It then saves twice against the ListScreenRows
 * database, first with a bad e-mail and then with a good one.
 */
package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class AddressBookTabletTest {

    /** On tablets Add opens the contact dialog; it refuses an invalid e-mail, and a saved contact appears in the list. */
    @Test
    public void addContactInDialog() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        ActivityController<AddressBookActivity> controller = Robolectric.buildActivity(AddressBookActivity.class, rows.intent(AddressBookActivity.class)).setup();
        AddressBookActivity first = controller.get();
        // Waiting for the adapter makes sure the screen has finished its set-up before the menu is
        // used.
        ListScreenRows.idleUntil(() -> first.getListAdapter() != null);
        shadowOf(first).clickMenuItem(R.id.addressbook_menuAdd);
        ListScreenRows.idleUntil(() -> first.getFragmentManager().findFragmentByTag("fragment_edit_contact") != null);
        // A rotation restores the dialog through its no-argument constructor, and it still reports to the screen.
        AddressBookActivity activity = controller.recreate().get();
        ListScreenRows.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("fragment_edit_contact") != null);
        View dialog = ((EditContactDialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_edit_contact")).getView();
        // Delete is hidden because the dialog was opened for a new contact, so there is nothing
        // yet to delete.
        assertEquals(View.GONE, dialog.findViewById(R.id.editcontact_btnDelete).getVisibility());

        ((EditText) dialog.findViewById(R.id.editcontact_txtLastName)).setText("Ray");
        ((EditText) dialog.findViewById(R.id.editcontact_txtEmail)).setText("not an address");
        dialog.findViewById(R.id.editcontact_btnSave).performClick();
        assertEquals(activity.getString(R.string.selectrecipients_emailvalidationfailedtitle),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Zero stored contacts shows that the validation failure stopped the save, not only that
        // an alert appeared.
        assertEquals(0, rows.data.getContactsForUser(rows.user.userKey).size());

        ((EditText) dialog.findViewById(R.id.editcontact_txtEmail)).setText("ray@example.com");
        dialog.findViewById(R.id.editcontact_btnSave).performClick();
        // The list reaching one row and the fragment being gone together show that a successful
        // save reloads the list and dismisses the dialog.
        ListScreenRows.idleUntil(() -> activity.getListAdapter().getCount() == 1);
        assertNull(activity.getFragmentManager().findFragmentByTag("fragment_edit_contact"));
    }
}
