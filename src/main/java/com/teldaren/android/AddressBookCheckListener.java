package com.teldaren.android;

import android.widget.CompoundButton;

import java.util.UUID;

/**
 * Mirrors checkbox state into selectedContacts, keyed by the contact UUID stored in the checkbox
 * tag.
 */
final class AddressBookCheckListener implements CompoundButton.OnCheckedChangeListener {
	final AddressBookAdapter adapter;

	AddressBookCheckListener(AddressBookAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			adapter.activity.selectedContacts.add((UUID) buttonView.getTag());
		} else {
			adapter.activity.selectedContacts
					.remove((UUID) buttonView.getTag());
		}
		adapter.activity.invalidateOptionsMenu();
	}
}
