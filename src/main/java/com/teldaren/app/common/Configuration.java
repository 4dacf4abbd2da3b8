/*
 * Stores one name/value pair of the Configuration table, with the name as its primary key,
 * converting between cursor rows and ContentValues for the DatabaseRecord contract.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public final class Configuration extends DatabaseRecord
{
	public static final String[] keyColumns =
	{
		"Name",
	};
	
	public static final String[] columns =
	{
		"Name",
		"Value",
	};
	
	public String name;
	public String value;
	
	public Configuration()
	{
		name = "";
		value = "";
	}
	
	@Override
	public final void readFromCursor(Cursor cursor)
	{
		// Columns are read by position, so the cursor must list Name then Value, as in columns.
		int idx = 0;
		name = cursor.getString(idx++);
		value = cursor.getString(idx++);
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
		// name is the key value, so two records with the same name address the same row.
		ret.add(name);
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
		return "Configuration";
	}
	
	@Override
	public final ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();
		
		values.put("Name", name);
		values.put("Value", value);
		
		return values;
	}
}
