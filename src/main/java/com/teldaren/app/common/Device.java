/*
 * Maps a Device table row keyed by a UUID to fields and ContentValues; the ApiKey column may be
 * NULL and then stays null in apiKey.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.UUID;

public final class Device extends DatabaseRecord
{
	public static final String[] keyColumns =
	{
		"DeviceKey",
	};
	
	public static final String[] columns =
	{
		"DeviceKey",
		"Serial",
		"ApiKey",
	};
	
	public UUID deviceKey;
	public String serial;
	public String apiKey;

	public Device()
	{
		deviceKey = new UUID(0, 0);
		serial = "";
		apiKey = null;
	}
	
	@Override
	public final void readFromCursor(Cursor cursor)
	{
		int idx = 0;
		deviceKey = UUID.fromString(cursor.getString(idx++));
		serial = cursor.getString(idx++);
		// A NULL column maps to a null apiKey.
		apiKey = cursor.isNull(idx) ? null : cursor.getString(idx);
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
		ret.add(deviceKey.toString());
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
		return "Device";
	}
	
	@Override
	public final ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();
		
		values.put("DeviceKey", deviceKey.toString());
		values.put("Serial", serial);
		// Unlike the nullable columns of the other records here, a null apiKey is put explicitly,
		// so an update overwrites the stored key with NULL instead of keeping it.
		values.put("ApiKey", apiKey);
		
		return values;
	}
}
