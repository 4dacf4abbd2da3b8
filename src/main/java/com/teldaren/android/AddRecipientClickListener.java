/*
 * Handles the positive button of the add-email dialog by reading the trimmed text and the checkbox
 * state and checking the text against the same email regex resource. A valid address is then
 * either selected or handed to addNewContact. A rejected one shows an alert whose retry button
 * passes the text and checkbox state back to showAddEmailDialog, so the user's input is not lost.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.teldaren.app.common.ContactKey;

final class AddRecipientClickListener implements DialogInterface.OnClickListener {
	
	final CheckBox checkBox;
	final EditText editText;
	final SelectRecipientsActivity activity;
	
	AddRecipientClickListener(SelectRecipientsActivity activity, EditText editText, CheckBox checkBox) {
		this.activity = activity;
		this.editText = editText;
		this.checkBox = checkBox;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Both values are read before validation so that they can be given to the retry listener
		// if the text is rejected.
		final String dialogText = editText.getText().toString().trim();
		final boolean checked = checkBox.isChecked();
		String addressRegex = activity.getResources().getString(R.string.selectrecipients_emailregex);
		
		if (dialogText.length() > 0 && dialogText.matches(addressRegex)) {
			// Unchecked adds the address straight to the selection. Checked passes it to
			// addNewContact instead.
			if (checked == false) {
				activity.addedEmailAddresses.add(dialogText);
				activity.selectedRecipients.add(ContactKey.ofText(dialogText));
				SelectRecipientsActivity.showRecipients(activity);
			} else {
				SelectRecipientsActivity.addNewContact(activity, dialogText);
			}
		} 
		else {
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle(activity.getResources().getString(R.string.selectrecipients_emailvalidationfailedtitle));
			alert.setMessage(R.string.selectrecipients_emailvalidationfailedmessage);
			alert.setPositiveButton(R.string.selectrecipients_emailvalidationfailedbutton, new InvalidEmailRetryListener(this, dialogText, checked));
			alert.create().show();
		}
	}
}
