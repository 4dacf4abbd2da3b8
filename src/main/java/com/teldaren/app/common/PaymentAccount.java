/*
 * Maps a PaymentAccount row keyed by an integer id to fields and ContentValues; Key, Pin and
 * TestMode are nullable and carried as null in Java. fromCursor builds and fills a record from the
 * cursor's current row.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * A payment account record.
 */
public final class PaymentAccount extends DatabaseRecord
{
	public static final String[] keyColumns =
	{
		"PaymentAccountId",
	};

	public static final String[] columns =
	{
		"PaymentAccountId",
		"FriendlyName",
		"PaymentProcessorId",
		"Key",
		"Pin",
		"TestMode",
	};
	
	//The id of the account.
	public int paymentAccountId;
	
	//The friendly name of the account.
	public String friendlyName;
	
	//The id of the payment processor.
	public int paymentProcessorId;

	//The account key.
	public String key;
	
	//The account pin.
	public String pin;
	
	//Whether the account is in test mode.
	public Boolean testMode;

	public static PaymentAccount fromCursor(Cursor cursor)
	{
		PaymentAccount a = new PaymentAccount();
		a.readFromCursor(cursor);
		return a;
	}

	public PaymentAccount()
	{
		paymentAccountId = 0;
		friendlyName = "";
		paymentProcessorId = 0;
		key = null;
		pin = null;
		// testMode is a Boolean rather than a boolean so that a NULL column can be told apart from
		// false.
		testMode = null;
	}

	@Override
	public final void readFromCursor(Cursor cursor)
	{
		int idx = 0;
		paymentAccountId = cursor.getInt(idx++);
		friendlyName = cursor.getString(idx++);
		paymentProcessorId = cursor.getInt(idx++);
		// Nullable columns are checked with isNull before reading, because what getString or
		// getInt gives for NULL is left to the cursor implementation.
		key = cursor.isNull(idx) ? null : cursor.getString(idx);
		idx++;
		pin = cursor.isNull(idx) ? null : cursor.getString(idx);
		idx++;
		// Any non-zero integer reads as true.
		testMode = cursor.isNull(idx) ? null : (cursor.getInt(idx) != 0);
		idx++;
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
		ret.add(Integer.toString(paymentAccountId));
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
		return "PaymentAccount";
	}
	
	@Override
	public final ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();
		
		values.put("PaymentAccountId", paymentAccountId);
		values.put("FriendlyName", friendlyName);
		values.put("PaymentProcessorId", paymentProcessorId);
		// Null fields are omitted, so an update leaves the stored Key, Pin or TestMode untouched
		// and an insert gets the column default.
		if (key != null) {
			values.put("Key", key);
		}
		if (pin != null) {
			values.put("Pin", pin);
		}
		if (testMode != null) {
			// SQLiteDatabase binds a Boolean as the integer 1 or 0, which readFromCursor reads
			// back with getInt.
			values.put("TestMode", testMode);
		}
		
		return values;
	}
}
