/*
 * Callback through which the contact dialog reports its result code together with the contact.
 */
package com.teldaren.android;

import com.teldaren.app.common.AddressBookContact;

public abstract interface ContactEditListener
{
    public abstract void onContactEdited(int i, AddressBookContact addressbookcontact);
}
