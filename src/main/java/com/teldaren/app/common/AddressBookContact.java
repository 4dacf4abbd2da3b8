/*
 * Maps one row of the AddressBookContact table to fields and back. readFromCursor fills the fields
 * by column position, and toContentValues builds the values for an insert or update. The key
 * methods give the single key column and its value, which DatabaseRecord uses to build a WHERE
 * clause. UUIDs are stored as their string form.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.UUID;

public final class AddressBookContact extends DatabaseRecord
{
	public static final String[] keyColumns =
	{
		"ContactKey",
	};
	
	/**
	 * Order matters: readFromCursor reads by position, so a cursor must be queried with exactly
	 * these columns in this order.
	 */
	public static final String[] columns =
	{
		"ContactKey",
		"UserKey",
		"FirstName",
		"LastName",
		"Email",
	};
	
	public UUID contactKey;
	public UUID userKey;
	public String firstName;
	public String lastName;
	public String email;

	public static AddressBookContact fromCursor(Cursor cursor)
	{
		AddressBookContact a = new AddressBookContact();
		a.readFromCursor(cursor);
		return a;
	}

	public AddressBookContact()
	{
		// All-zero UUIDs and empty strings keep every field non-null, so toContentValues can call
		// toString before the record is filled.
		contactKey = new UUID(0, 0);
		userKey = new UUID(0, 0);
		firstName = "";
		lastName = "";
		email = "";
	}

	@Override
	public final void readFromCursor(Cursor cursor)
	{
		int idx = 0;
		// UUID.fromString throws IllegalArgumentException if the stored text is not a UUID.
		contactKey = UUID.fromString(cursor.getString(idx++));
		userKey = UUID.fromString(cursor.getString(idx++));
		firstName = cursor.getString(idx++);
		lastName = cursor.getString(idx++);
		email = cursor.getString(idx++);
	}

	@Override
	public final String[] getKeyColumns()
	{
		return keyColumns;
	}

	@Override
	public final String[] getKeyValues()
	{
		ArrayList<String> ret = new ArrayList<String>();
		ret.add(contactKey.toString());
		String[] strArray = new String[ret.size()];
		return ret.toArray(strArray);
	}

	@Override
	public final String[] getColumns()
	{
		return columns;
	}

	@Override
	public final String getTableName()
	{
		return "AddressBookContact";
	}

	@Override
	public final ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();

		values.put("ContactKey", contactKey.toString());
		values.put("UserKey", userKey.toString());
		values.put("FirstName", firstName);
		values.put("LastName", lastName);
		values.put("Email", email);

		return values;
	}
}
