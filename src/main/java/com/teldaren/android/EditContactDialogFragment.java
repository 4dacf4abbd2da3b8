/*
 * Dialog for editing one address-book contact's first name, last name and e-mail. onCreateView
 * builds the form and connects small listener classes to cancelDialog, saveContact and
 * deleteContact. Each of these reports a code and the contact to the ContactEditListener and then
 * dismisses: 0 for cancel, -1 for saved and 1 for deleted, so 0 and -1 match
 * Activity.RESULT_CANCELED and RESULT_OK. contact and isNew are written in onSaveInstanceState and
 * read back in onCreateView. onKey takes over the back key and asks for confirmation when there
 * are edits that have not been saved.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.teldaren.app.common.AddressBookContact;
import com.teldaren.app.common.AppException;
import com.teldaren.app.common.DataAccess;

public final class EditContactDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {
	/**
	 * The three fields are only assigned in onCreateView, so saveContact and onKey depend on the
	 * view having been created.
	 */
	EditText firstNameField;
	EditText lastNameField;
	EditText emailField;
	AddressBookContact contact;
	/**
	 * Chooses addContact over updateContact in saveContact, and hides the Delete button.
	 */
	boolean isNew;

	/**
	 * May be null, in which case notifyListener does nothing.
	 */
	private ContactEditListener listener;

	// Android restores the dialog through this constructor; onCreateView then reads the saved state.
	public EditContactDialogFragment() {
	}

	public EditContactDialogFragment(AddressBookContact abc, boolean isNew) {
		contact = abc;
		this.isNew = isNew;
	}

	/**
	 * Reports the contact as it was passed in, because the typed text is copied into it only by a
	 * successful save.
	 */
	final void cancelDialog() {
		notifyListener(0);
		dismiss();
	}

	private void notifyListener(int resultCode) {
		if (listener != null)
			listener.onContactEdited(
					resultCode,
					contact);
	}

	// Validates the e-mail address, then adds or updates the contact.
	void saveContact() {
		try {
			String emailEntry = emailField.getText().toString();

			// An empty or non-matching address shows an alert and returns, so the dialog stays
			// open and the contact keeps its old values.
			if (emailEntry == null || emailEntry.length() == 0 || !emailEntry.matches(getString(R.string.selectrecipients_emailregex))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getResources().getString(R.string.selectrecipients_emailvalidationfailedtitle));
				builder.setMessage(R.string.selectrecipients_emailvalidationfailedmessage);
				builder.create().show();
				return;
			}

			// The text is copied into the contact only after validation passes.
			contact.firstName = firstNameField.getText().toString();
			contact.lastName = lastNameField.getText().toString();
			contact.email = emailField.getText().toString();

			DataAccess dataAccess = DataAccess.getInstance(getActivity());

			if(isNew) {
				// The key returned for a new contact is stored on it, so later updates and deletes
				// address the same record.
				contact.contactKey = dataAccess.addContact(contact);
			} else {
				dataAccess.updateContact(contact);
			}
			notifyListener(-1);
			dismiss();
		}
		catch(AppException appexception)
		{
			(new AlertDialog.Builder(getActivity())).setMessage(String.format(getString(R.string.common_errorFmt), appexception.getMessage())).show();
		}
	}

	void deleteContact() {
		try {
			// Only reachable for existing contacts, because onCreateView disables and hides the
			// Delete button when isNew is set.
			DataAccess.getInstance(getActivity()).deleteContact(contact.contactKey);
			notifyListener(1);
			dismiss();
			return;
		}
		catch(RuntimeException appexception)
		{
			(new AlertDialog.Builder(getActivity())).setMessage(String.format(getString(R.string.common_errorFmt), appexception.getMessage())).show();
		}
	}

	public final void setListener(ContactEditListener contactEditListener) {
		listener = contactEditListener;
	}

	@Override
	public final void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Both values are needed after recreation, when the no-argument constructor leaves them
		// unset.
		bundle.putSerializable(EditContactActivity.KEY_CONTACT, contact);
		bundle.putBoolean(EditContactActivity.KEY_IS_NEW, isNew);
	}

	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		// A non-null bundle means the fragment was recreated, and the listener set through
		// setListener is gone. It is therefore taken from the hosting activity, which must
		// implement ContactEditListener or the cast fails.
		if (bundle != null) {
			contact = (AddressBookContact)bundle.getSerializable(EditContactActivity.KEY_CONTACT);
			isNew = bundle.getBoolean(EditContactActivity.KEY_IS_NEW);
			listener = (ContactEditListener)getActivity();
		}
		View view = layoutInflater.inflate(R.layout.editcontact,viewGroup, false);
		getDialog().setTitle(R.string.editcontact_title);
		getDialog().setOnKeyListener(this);
		firstNameField = (EditText)view.findViewById(R.id.editcontact_txtFirstName);
		lastNameField = (EditText)view.findViewById(R.id.editcontact_txtLastName);
		emailField = (EditText)view.findViewById(R.id.editcontact_txtEmail);
		((Button)view.findViewById(R.id.editcontact_btnCancel)).setOnClickListener(new ContactDialogCancelListener(this));
		((Button)view.findViewById(R.id.editcontact_btnSave)).setOnClickListener(new ContactDialogSaveListener(this));
		Button button = (Button)view.findViewById(R.id.editcontact_btnDelete);
		button.setEnabled(!isNew);
		// 8 and 0 are View.GONE and View.VISIBLE, so a new contact has no Delete button at all.
		button.setVisibility(isNew ? 8 : 0);
		button.setOnClickListener(new ContactDialogDeleteListener(this));
		// Fills the form from the contact, which must not be null at this point.
		firstNameField.setText(contact.firstName);
		lastNameField.setText(contact.lastName);
		emailField.setText(contact.email);
		return view;
	}

	public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
		// 4 is KeyEvent.KEYCODE_BACK. Every back-key event is consumed by returning true, so the
		// dialog's own back handling never dismisses it. Only the release, action 1 (ACTION_UP),
		// acts.
		if(i == 4) {
			if(keyevent.getAction() == 1) {
				boolean flag;
				int j;
				if (isNew) {
					flag = true;
					j = R.string.editcontact_confirmNewContact;
				} else {
					// The comparison ignores case. For example, changing "Ann" to "ann" counts as
					// no change, and the dialog closes through cancelDialog without asking.
					flag = !firstNameField.getText().toString().equalsIgnoreCase(contact.firstName) || !lastNameField.getText().toString().equalsIgnoreCase(contact.lastName) || !emailField.getText().toString().equalsIgnoreCase(contact.email);
					j = R.string.editcontact_confirmSaveChanges;
				}
				// Yes saves through ContactDialogPositiveListener. No cancels through
				// ContactDialogNegativeListener.
				if (flag)
					(new android.app.AlertDialog.Builder(getActivity())).setMessage(j).setPositiveButton(R.string.dialog_yes, new ContactDialogPositiveListener(this)).setNegativeButton(R.string.dialog_no, new ContactDialogNegativeListener(this)).create().show();
				else
					cancelDialog();
			}
			return true;
		} else {
			return false;
		}
	}
}
