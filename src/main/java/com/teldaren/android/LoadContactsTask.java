/*
 * Shows a non-cancelable loading dialog, then turns the RecipientsResult into the activity's
 * sorted recipients list. Regular recipients become UUID-keyed entries, marked mandatory and
 * preselected when their key appears in ccRecipients. Bcc address-book contacts become group-text
 * entries that are never mandatory. On error only an alert is shown and the controls are left as
 * they were.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.teldaren.app.common.AddressBookContact;
import com.teldaren.app.common.DelayedDialogListener;
import com.teldaren.app.common.Recipient;
import com.teldaren.app.common.ContactKey;
import com.teldaren.app.common.RecipientsResult;

import java.util.ArrayList;
import java.util.Collections;

final class LoadContactsTask extends DelayedDialogListener {
	
	final SelectRecipientsActivity activity;
	
	LoadContactsTask(SelectRecipientsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Dialog createDialog() {
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(activity.getResources().getString(R.string.formlist_msgLoading));
		return progressDialog;
	}

	@Override
	public final void handleResult(Object result) {
		RecipientsResult rresult = (RecipientsResult)result;
		super.handleResult(rresult);
		
		if (rresult.error != null) {
			
			new AlertDialog.Builder(activity).setMessage(String.format(activity.getString(R.string.common_errorFmt), rresult.error.getMessage())).show();

		} else {
			
			// The list is replaced rather than appended to, so a repeated load does not duplicate
			// entries.
			activity.recipients = new ArrayList<RecipientEntry>(rresult.recipients.size());
			
			for (Recipient recipient: rresult.recipients) {
				RecipientEntry re = new RecipientEntry();
				re.contact = ContactKey.ofUuid(recipient.recipientKey);
				re.firstName = recipient.firstName;
				re.lastName = recipient.lastName;
				re.email = recipient.email;
				
				if (rresult.ccRecipients.contains(recipient.recipientKey)) {
					re.mandatory = true;
					// The contains check keeps an already selected key from being added a second
					// time.
					if (!activity.selectedRecipients.contains(re.contact)) {
						activity.selectedRecipients.add(re.contact);
					}
				}
				
				activity.recipients.add(re);
			}
			
			for (AddressBookContact bccrecipient: rresult.bccRecipients) {
				RecipientEntry re = new RecipientEntry();
				ContactKey bccContact = ContactKey.ofGroupText(bccrecipient.contactKey, bccrecipient.email);
				re.contact = bccContact;
				re.firstName = bccrecipient.firstName;
				re.lastName = bccrecipient.lastName;
				re.email = bccrecipient.email;
				activity.recipients.add(re);
			}
			
			// Sorting happens after both loops, so bcc entries are interleaved by name with
			// regular ones rather than following them.
			Collections.sort(activity.recipients, new RecipientNameComparator(this));
			SelectRecipientsActivity.showRecipients(activity);
			activity.setControlsEnabled(true);
		}
		
	}
}
