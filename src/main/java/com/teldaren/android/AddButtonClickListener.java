/*
 * Handles the add button on the recipient picker. The trimmed text from emailInput is checked
 * against the selectrecipients_emailregex string resource. A valid address either opens a contact
 * editor prefilled with it, when the add-to-address-book box is checked, or goes straight into the
 * selection. Anything else shows a validation alert.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.view.View;

import com.teldaren.app.common.AddressBookContact;
import com.teldaren.app.common.ContactKey;

final class AddButtonClickListener implements View.OnClickListener {
	
	final SelectRecipientsActivity activity;
	
	AddButtonClickListener(SelectRecipientsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		
		final String email = activity.emailInput.getText().toString().trim();
		String addressRegex = activity.getResources().getString(R.string.selectrecipients_emailregex);
		
		// The length test rejects empty or all-whitespace input before the regex runs, so a
		// pattern that happens to match "" still cannot add a blank address.
		if (email.length() > 0 && email.matches(addressRegex)) {
			
			if (activity.addToAddressBookCheckBox.isChecked() == true) {
				AddressBookContact myContact = new AddressBookContact();
				myContact.email = email;
				
				// Nothing is added to the selection on this path; the activity is registered as
				// the dialog's listener.
				EditContactDialogFragment dialog = new EditContactDialogFragment(myContact, true);
				dialog.setListener(activity);
				dialog.show(activity.getFragmentManager(), "fragment_edit_contact");
			} else {
				activity.addedEmailAddresses.add(email);
				activity.selectedRecipients.add(ContactKey.ofText(email));
				SelectRecipientsActivity.showRecipients(activity);
				// The field is cleared only after a direct add, so rejected text stays in place
				// for the user to correct.
				activity.emailInput.setText("");
			}
		} 
		else {
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle(activity.getResources().getString(R.string.selectrecipients_emailvalidationfailedtitle));
			alert.setMessage(R.string.selectrecipients_emailvalidationfailedmessage);
			alert.setPositiveButton(R.string.selectrecipients_emailvalidationfailedbutton, new InvalidEmailDismissListener(this));
			alert.create().show();
		}
	}
}
