/*
 * Maps a CryptoKey table row keyed by KeyName to fields and back, carrying the company's integer
 * key, a private-key flag and the key data as text. fromCursor is the shortcut that builds a
 * record and fills it from the cursor's current row.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public final class CryptoKey extends DatabaseRecord
{
	public static final String[] keyColumns =
	{
		"KeyName",
	};

	public static final String[] columns =
	{
		"KeyName",
		"CompanyKey",
		"HasPrivateKey",
		"KeyData",
		"CryptoKeyType",
	};
	
	public String keyName;
	public int companyId;
	/**
	 * Stored as an int rather than a boolean; readFromCursor and toContentValues copy the number
	 * as is, so no conversion to 0 or 1 happens here.
	 */
	public int hasPrivateKey;
	public String keyData;
	public int cryptoKeyType;

	public static CryptoKey fromCursor(Cursor cursor)
	{
		CryptoKey n = new CryptoKey();
		n.readFromCursor(cursor);
		return n;
	}

	public CryptoKey()
	{
		keyName = "";
		companyId = 0;
		hasPrivateKey = 0;
		keyData = "";
		cryptoKeyType = 0;
	}

	@Override
	public final void readFromCursor(Cursor cursor)
	{
		int idx = 0;
		// Reads by position in the order of columns; a cursor with another projection would fill
		// the wrong fields.
		keyName = cursor.getString(idx++);
		companyId = cursor.getInt(idx++);
		hasPrivateKey = cursor.getInt(idx++);
		keyData = cursor.getString(idx++);
		cryptoKeyType = cursor.getInt(idx++);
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
		ret.add(keyName);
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
		return "CryptoKey";
	}
	
	@Override
	public final ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();
		
		values.put("KeyName", keyName);
		values.put("CompanyKey", companyId);
		values.put("HasPrivateKey", hasPrivateKey);
		values.put("KeyData", keyData);
		values.put("CryptoKeyType", cryptoKeyType);
		
		return values;
	}
}
