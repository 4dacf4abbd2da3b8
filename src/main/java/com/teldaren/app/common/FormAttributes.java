/*
 * Maps a FormAttributes row keyed by a resource UUID to fields and ContentValues, recording the
 * form template UUID and a smart-fill-disabled flag.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.UUID;

public final class FormAttributes extends DatabaseRecord
{
	public static final String[] keyColumns =
	{
		"ResourceKey",
	};

	public static final String[] columns =
	{
		"ResourceKey",
		"FormTemplateID",
		"SmartFillDisabled",
	};

	public UUID resourceKey;
	public UUID formTemplateId;
	/**
	 * Stored as an integer column: written as 1 for true and 0 for false, and any non-zero value
	 * is read back as true.
	 */
	public boolean smartFillDisabled;

	public FormAttributes()
	{
		// All-zero UUIDs keep toContentValues from hitting a null before the record is filled.
		resourceKey = new UUID(0, 0);
		formTemplateId = new UUID(0, 0);
		smartFillDisabled = false;
	}

	@Override
	public final void readFromCursor(Cursor cursor)
	{
		int idx = 0;
		// Columns are read by position, matching the order of columns.
		resourceKey = UUID.fromString(cursor.getString(idx++));
		formTemplateId = UUID.fromString(cursor.getString(idx++));
		smartFillDisabled = cursor.getInt(idx++) != 0;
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
		ret.add(resourceKey.toString());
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
		return "FormAttributes";
	}
	
	@Override
	public final ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();
		
		values.put("ResourceKey", resourceKey.toString());
		values.put("FormTemplateID", formTemplateId.toString());
		values.put("SmartFillDisabled", smartFillDisabled ? 1 : 0);
		
		return values;
	}
}
