/*
 * Checks EditContactActivity against the ListScreenRows database: a new contact is saved only with
 * a valid address, and an existing one can be deleted. The helper puts the contact and its new
 * flag into the intent. Outcomes are read from the activity's finishing state, its result code and
 * the stored contacts.
 */
package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.teldaren.app.common.AddressBookContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditContactActivityTest {

    /**
     * The contact and the new flag go in as extras under the activity's own keys, on top of the
     * user's intent from ListScreenRows.
     */
    private static EditContactActivity open(ListScreenRows rows, AddressBookContact contact, boolean isNew) {
        Intent intent = rows.intent(EditContactActivity.class);
        intent.putExtra(EditContactActivity.KEY_CONTACT, contact);
        intent.putExtra(EditContactActivity.KEY_IS_NEW, isNew);
        return Robolectric.buildActivity(EditContactActivity.class, intent).setup().get();
    }

    /** A new contact is saved only with a valid e-mail address; an invalid one is refused with a message. */
    @Test
    public void newContactSavedOnlyWithValidEmail() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        EditContactActivity activity = open(rows, new AddressBookContact(), true);
        ((EditText) activity.findViewById(R.id.editcontact_txtFirstName)).setText("Ann");
        ((EditText) activity.findViewById(R.id.editcontact_txtEmail)).setText("ann@example");
        activity.findViewById(R.id.editcontact_btnSave).performClick();
        assertEquals(activity.getString(R.string.selectrecipients_emailvalidationfailedtitle),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // After the refusal the screen stays open and nothing is stored.
        assertFalse(activity.isFinishing());
        assertEquals(0, rows.data.getContactsForUser(rows.user.userKey).size());

        ((EditText) activity.findViewById(R.id.editcontact_txtEmail)).setText("ann@example.com");
        activity.findViewById(R.id.editcontact_btnSave).performClick();
        assertTrue(activity.isFinishing());
        // A successful save finishes with RESULT_OK and stores the fields exactly as typed.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        AddressBookContact saved = (AddressBookContact) rows.data.getContactsForUser(rows.user.userKey).get(0);
        assertEquals("Ann", saved.firstName);
        assertEquals("ann@example.com", saved.email);
    }

    /** Delete removes an existing contact and finishes with RESULT_FIRST_USER. */
    @Test
    public void deleteRemovesContact() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        AddressBookContact c = new AddressBookContact();
        c.email = "bob@example.com";
        // The contact is stored first and given the returned key, so the screen edits an existing
        // row. RESULT_FIRST_USER then marks a delete as distinct from a save.
        c.contactKey = rows.data.addContact(c);
        EditContactActivity activity = open(rows, c, false);
        activity.findViewById(R.id.editcontact_btnDelete).performClick();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        assertEquals(0, rows.data.getContactsForUser(rows.user.userKey).size());
    }
}
