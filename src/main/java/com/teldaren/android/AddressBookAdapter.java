/*
 * Supplies the rows for the address-book contact list. `getCount` and `getItem` read
 * `activity.contacts` on every call, so they always match that list's current contents. `getView`
 * picks the row's two lines from whichever name parts the contact has. It sets the checkbox from
 * membership in `activity.selectedContacts`. It then attaches an `AddressBookCheckListener`, which
 * writes later taps back into that same set through the contact key stored in the checkbox tag.
 * Item ids are plain positions.
 */
package com.teldaren.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teldaren.app.common.AddressBookContact;

/**
 * Adapter over activity.contacts; each row shows name, email and a checkbox tied to
 * selectedContacts.
 */
final class AddressBookAdapter extends BaseAdapter {
	final AddressBookActivity activity;

	public AddressBookAdapter(AddressBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they shift whenever `contacts` changes; reporting unstable ids
		// keeps the list from reusing state across such changes.
		return false;
	}

	@Override
	public int getCount() {
		return activity.contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast fails with `ClassCastException` if `contacts` holds anything other than
		// `AddressBookContact`.
		AddressBookContact addressBookContact = (AddressBookContact) activity.contacts.get(position);
		LayoutInflater inflater = LayoutInflater.from(activity);
		// A fresh row is inflated on every call and `convertView` is not reused; passing false
		// lets the list attach the row itself.
		View view = inflater.inflate(R.layout.list_item_2_checked, parent, false);
		
		TextView text1 = (TextView) view.findViewById(R.id.list_item_text1);
		TextView text2 = (TextView) view.findViewById(R.id.list_item_text2);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.list_item_check);
		
		// With no listener attached, the `setChecked` call below cannot fire one and alter
		// `selectedContacts` while the row is only being filled in.
		checkBox.setOnCheckedChangeListener(null);

		// Null and empty names both count as absent.
		boolean hasFirstName = (addressBookContact.firstName != null && addressBookContact.firstName
				.length() > 0);
		boolean hasLastName = (addressBookContact.lastName != null && addressBookContact.lastName
				.length() > 0);

		String firstLine;
		String secondLine;
		// For example, first "Ann" and last "Lee" show "Ann Lee" over the email, while first "Ann"
		// alone shows "Ann" over the email.
		if (hasFirstName) {
			firstLine = hasLastName ? addressBookContact.firstName + " "
					+ addressBookContact.lastName : addressBookContact.firstName;
			secondLine = addressBookContact.email;

			text1.setText(firstLine);
			text2.setText(secondLine);
		} else if (!hasLastName) {
			// With no name part at all, the email moves up to the first line and the second line
			// is blank.
			firstLine = addressBookContact.email;
			secondLine = "";
			text1.setText(firstLine);
			text2.setText(secondLine);
		} else {
			// With only a last name, for example "Lee", the row shows "Lee" over the email.
			firstLine = addressBookContact.lastName;
			secondLine = addressBookContact.email;

			text1.setText(firstLine);
			text2.setText(secondLine);
		}

		// The checkbox reflects whether this contact's key is currently in `selectedContacts`.
		checkBox.setChecked(activity.selectedContacts
				.contains(addressBookContact.contactKey));

		// Need to set onCheckedChangeListener's tag before setting it.
		checkBox.setTag(addressBookContact.contactKey);
		// The listener reads the tag back as a UUID, adds it to or removes it from
		// `selectedContacts`, then invalidates the options menu.
		checkBox.setOnCheckedChangeListener(new AddressBookCheckListener(
				this));

		return view;
	}

}
