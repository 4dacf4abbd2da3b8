/*
 * Lets the user edit a contact's first name, last name and email, and reports the outcome to the
 * caller through the activity result. onCreate loads the contact and two flags, taking them from
 * saved state when present and from the starting intent otherwise, then fills the three fields.
 * readFieldsIntoContact copies the field text back into the contact and marks it edited when any
 * value changed. Save, delete, cancel and back each run that copy or finish with a result code:
 * RESULT_OK carries the contact, RESULT_FIRST_USER follows a delete, and RESULT_CANCELED covers
 * leaving without saving. The inactivity timer and the local receiver run only between onResume
 * and onPause.
 */
package com.teldaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teldaren.app.common.AddressBookContact;
import com.teldaren.app.common.AppException;
import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.UserSession;

import java.io.Serializable;

public class EditContactActivity extends Activity {

    /**
     * These keys serve the starting intent, the saved state and the result intent alike; when the
     * intent lacks KEY_IS_NEW, the contact is treated as new.
     */
    public static final String KEY_IS_NEW = "com.teldaren.android.EditContactActivity.KEY_IS_NEW";
    public static final String KEY_IS_EDITED = "com.teldaren.android.EditContactActivity.KEY_IS_EDITED";
    public static final String KEY_CONTACT = "com.teldaren.android.EditContactActivity.KEY_CONTACT";

    private InactivityTimer lifecycleHelper;
    private CommonLocalBroadcastReceiver localReceiver;

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;

    /**
     * isNew chooses between insert and update on save and hides the delete button. isEdited is
     * only ever set to true here, is reset on a fresh start and survives recreation through saved
     * state.
     */
    private boolean isNew;
    private boolean isEdited;

    private UserSession requestParams;
    private AddressBookContact contact;

    public EditContactActivity() {
        this.lifecycleHelper = new InactivityTimer(this);
        this.localReceiver = new CommonLocalBroadcastReceiver(this);
    }

    /**
     * Each field is compared with String.equals against the contact's value, so a null value
     * counts as changed. For example, a contact whose email is null and whose field shows empty
     * text gets email "" and isEdited becomes true.
     */
    private void readFieldsIntoContact() {
        final String firstName = this.firstNameField.getText().toString();
        if (!firstName.equals(this.contact.firstName)) {
            this.contact.firstName = firstName;
            this.isEdited = true;
        }

        final String lastName = this.lastNameField.getText().toString();
        if (!lastName.equals(this.contact.lastName)) {
            this.contact.lastName = lastName;
            this.isEdited = true;
        }

        final String email = this.emailField.getText().toString();
        if (!email.equals(this.contact.email)) {
            this.contact.email = email;
            this.isEdited = true;
        }
    }

    /**
     * Leaves without reading the fields, so any typed changes are dropped and the caller gets no
     * data.
     */
    public void cancelAndFinish(View view) {
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    /**
     * Only reachable for existing contacts, since the delete button is hidden for new ones. On
     * RuntimeException the screen stays open and shows the message.
     */
    public void deleteContactAndFinish(View view) {
        // Deletes by contactKey. RESULT_FIRST_USER lets the caller tell a delete apart from a save
        // (RESULT_OK) and a cancel.
        try {
            final DataAccess dataAccess = DataAccess.getInstance(this);
            dataAccess.deleteContact(this.contact.contactKey);
            this.setResult(RESULT_FIRST_USER);
            this.finish();
        } catch (RuntimeException ex) {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(String.format(this.getString(R.string.common_errorFmt), ex.getMessage()))
                .show();
        }
    }

    @Override
    public void onBackPressed() {
        // Update contact in case the user left this screen via the back button
        this.readFieldsIntoContact();

        // message is read only when showDialog is true. A new contact always prompts, even when
        // unchanged; an existing one prompts only if edited.
        int message = 0;
        boolean showDialog = false;
        if (this.isNew) {
            message = R.string.editcontact_confirmNewContact;
            showDialog = true;
        } else if (this.isEdited) {
            message = R.string.editcontact_confirmSaveChanges;
            showDialog = true;
        }

        if (showDialog) {
            // The outcome is left to the two listeners. This method does not finish while the
            // dialog is showing.
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(R.string.dialog_yes, new EditContactSaveListener(this))
                    .setNegativeButton(R.string.dialog_no, new EditContactCancelListener(this))
                    .create().show();
        } else {
            this.setResult(RESULT_CANCELED);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.editcontact);
        this.setTitle(this.getString(R.string.editcontact_label, this.getString(R.string.app_name)));

        this.firstNameField = (EditText) this.findViewById(R.id.editcontact_txtFirstName);
        this.lastNameField = (EditText) this.findViewById(R.id.editcontact_txtLastName);
        this.emailField = (EditText) this.findViewById(R.id.editcontact_txtEmail);

        final Button deleteButton = (Button) this.findViewById(R.id.editcontact_btnDelete);
        Serializable contact;
        // Saved state takes priority over the intent, so edits read into the contact in
        // onSaveInstanceState survive recreation.
        if (savedInstanceState != null) {
            this.requestParams = UserSession.fromBundle(savedInstanceState);
            this.isNew = savedInstanceState.getBoolean(KEY_IS_NEW);
            this.isEdited = savedInstanceState.getBoolean(KEY_IS_EDITED);
            contact = savedInstanceState.getSerializable(KEY_CONTACT);
        } else {
            final Intent startIntent = this.getIntent();
            this.requestParams = UserSession.fromIntent(startIntent);
            this.isNew = startIntent.getBooleanExtra(KEY_IS_NEW, true);
            this.isEdited = false;
            contact = startIntent.getSerializableExtra(KEY_CONTACT);
        }
        
        // Callers must supply KEY_CONTACT; the field setText calls below dereference this contact.
        this.contact = (AddressBookContact) contact;

        // A new contact gets no delete button at all, being both disabled and removed from the
        // layout, because its contactKey is assigned only when addContact runs on save.
        deleteButton.setEnabled(!this.isNew);
        deleteButton.setVisibility(this.isNew ? View.GONE : View.VISIBLE);

        this.firstNameField.setText(this.contact.firstName);
        this.lastNameField.setText(this.contact.lastName);
        this.emailField.setText(this.contact.email);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the timer and unregisters the receiver, pairing each with its start in onResume.
        this.lifecycleHelper.stop();
        this.localReceiver.unregister();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.lifecycleHelper.start();
        this.localReceiver.register(this.requestParams);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The fields are read before writing, so the saved contact and isEdited include the text
        // typed so far.
        this.readFieldsIntoContact();
        this.requestParams.writeToBundle(bundle);
        bundle.putBoolean(KEY_IS_NEW, this.isNew);
        bundle.putBoolean(KEY_IS_EDITED, this.isEdited);
        bundle.putSerializable(KEY_CONTACT, this.contact);
    }

    public void saveContactAndFinish() {
        try {
            // The fields are copied first so that validation and storage see the current text.
            this.readFieldsIntoContact();
            
            // Save Contact
            final DataAccess dataAccess = DataAccess.getInstance(this);
            // A missing, empty or non-matching email shows a dialog and keeps the screen open, and
            // nothing is stored. The pattern comes from a string resource.
            if(this.contact.email == null || this.contact.email.length() == 0 || !this.contact.email.matches(getString(R.string.selectrecipients_emailregex))){
                	AlertDialog.Builder builder = new AlertDialog.Builder(this);
                	builder.setTitle(getResources().getString(R.string.selectrecipients_emailvalidationfailedtitle));
                	builder.setMessage(R.string.selectrecipients_emailvalidationfailedmessage);
                	builder.create().show();
            }
            else{
	            if (this.isNew) {
	                // Need to create the contact in the DB
	                this.contact.contactKey = dataAccess.addContact(this.contact);
	            } else {
	                dataAccess.updateContact(this.contact);
	            }
	            final Intent resultIntent = new Intent();
	            resultIntent.putExtra(KEY_CONTACT, this.contact);
	            this.setResult(RESULT_OK, resultIntent);
	            this.finish();
            }
        } catch (AppException ex) {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(String.format(this.getString(R.string.common_errorFmt), ex.getMessage()))
                .show();
        }
    }

    /**
     * Click entry point for a layout button; it delegates to the overload that takes no arguments.
     */
    public void saveContactAndFinish(View view) {
        this.saveContactAndFinish();
    }
}
