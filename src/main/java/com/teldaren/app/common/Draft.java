/*
 * Maps a Draft table row to fields and back: four required UUID keys, a title and status, two
 * timestamps, four optional UUID links and five optional integer sync counters. readFromCursor
 * reads every column by position, turning text into UUIDs and epoch milliseconds into Dates.
 * toContentValues reverses that and leaves out every optional field that is null. fromCursor wraps
 * construction and reading in one call.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public final class Draft extends DatabaseRecord
{
	public static final String[] keyColumns =
	{
		"DraftKey",
	};
	
	/**
	 * readFromCursor depends on this order: index 0 is DraftKey and index 16 is HeadSaveId, so
	 * adding a column here means updating the reads to match.
	 */
	public static final String[] columns =
	{
		"DraftKey",
		"UserKey",
		"FormTemplateResourceKey",
		"FormTemplateID",
		"Title",
		"CreateTime",
		"LastSaveTime",
		"ParentDraftKey",
		"PreFillResourceKey",
		"SmartFillResourceKey",
		"ProjectKey",
		"Status",

		"ServerDraftId",
		"ServerVersion",
		"ClientVersion",

		"SynchronizedSaveId",
		"HeadSaveId",
	};
	
	public UUID draftKey;
	public UUID userKey;
	public UUID formTemplateResourceKey;
	public UUID formTemplateId;
	public String title;
	/**
	 * Held as a Date but stored as milliseconds since the epoch via getTime.
	 */
	public Date createTime;
	public Date lastSaveTime;
	public UUID parentDraftKey;
	public UUID preFillResourceKey;
	public UUID smartFillResourceKey;
	public UUID projectKey;
	public String status;
	public Integer serverDraftId;
	public Integer serverVersion;
	public Integer clientVersion;
	public Integer synchronizedSaveId;
	public Integer headSaveId;

	public static Draft fromCursor(Cursor cursor)
	{
		Draft d = new Draft();
		d.readFromCursor(cursor);
		return d;
	}

	public Draft()
	{
		draftKey = new UUID(0, 0);
		userKey = new UUID(0, 0);
		formTemplateResourceKey = new UUID(0, 0);
		formTemplateId = new UUID(0, 0);
		title = "";
		// Both timestamps default to the moment of construction, so an unsaved draft still has
		// non-null values for toContentValues.
		createTime = new Date();
		lastSaveTime = new Date();
		// These optional fields default to null, so toContentValues omits their columns.
		parentDraftKey = null;
		preFillResourceKey = null;
		smartFillResourceKey = null;
		projectKey = null;
		status = "";
		serverDraftId = null;
		serverVersion = null;
		clientVersion = null;
		synchronizedSaveId = null;
		headSaveId = null;
	}

	@Override
	public final void readFromCursor(Cursor cursor)
	{
		int idx = 0;
		draftKey = UUID.fromString(cursor.getString(idx++));
		userKey = UUID.fromString(cursor.getString(idx++));
		formTemplateResourceKey = UUID.fromString(cursor.getString(idx++));
		formTemplateId = UUID.fromString(cursor.getString(idx++));
		title = cursor.getString(idx++);
		// The stored value is read as epoch milliseconds, matching getTime in toContentValues.
		createTime = new Date(cursor.getLong(idx++));
		lastSaveTime = new Date(cursor.getLong(idx++));
		// Each optional column is checked with isNull before parsing, since UUID.fromString throws
		// on a null string. idx is advanced on its own line because the ternary reads idx twice.
		parentDraftKey = cursor.isNull(idx) ? null : UUID.fromString(cursor.getString(idx));
		idx++;
		preFillResourceKey = cursor.isNull(idx) ? null : UUID.fromString(cursor.getString(idx));
		idx++;
		smartFillResourceKey = cursor.isNull(idx) ? null : UUID.fromString(cursor.getString(idx));
		idx++;
		projectKey = cursor.isNull(idx) ? null : UUID.fromString(cursor.getString(idx));
		idx++;
		status = cursor.getString(idx++);
		serverDraftId = cursor.isNull(idx) ? null : cursor.getInt(idx);
		idx++;
		serverVersion = cursor.isNull(idx) ? null : cursor.getInt(idx);
		idx++;
		clientVersion = cursor.isNull(idx) ? null : cursor.getInt(idx);
		idx++;
		synchronizedSaveId = cursor.isNull(idx) ? null : cursor.getInt(idx);
		idx++;
		headSaveId = cursor.isNull(idx) ? null : cursor.getInt(idx);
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
		ret.add(draftKey.toString());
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
		return "Draft";
	}
	
	@Override
	public final ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();
		
		values.put("DraftKey", draftKey.toString());
		values.put("UserKey", userKey.toString());
		values.put("FormTemplateResourceKey", formTemplateResourceKey.toString());
		values.put("FormTemplateID", formTemplateId.toString());
		values.put("Title", title);
		values.put("CreateTime", createTime.getTime());
		values.put("LastSaveTime", lastSaveTime.getTime());
		// Null optional fields are left out rather than written as NULL, so an update keeps
		// whatever the row already holds for them; setting a field to null does not clear its
		// column.
		if (parentDraftKey != null) {
			values.put("ParentDraftKey", parentDraftKey.toString());
		}
		if (preFillResourceKey != null) {
			values.put("PreFillResourceKey", preFillResourceKey.toString());
		}
		if (smartFillResourceKey != null) {
			values.put("SmartFillResourceKey", smartFillResourceKey.toString());
		}
		if (projectKey != null) {
			values.put("ProjectKey", projectKey.toString());
		}
		values.put("Status", status);
		// The same omission applies to the integer sync fields: a value of 0 is still written, and
		// only null is skipped.
		if (serverDraftId != null) {
			values.put("ServerDraftId", serverDraftId);
		}
		if (serverVersion != null) {
			values.put("ServerVersion", serverVersion);
		}
		if (clientVersion != null) {
			values.put("ClientVersion", clientVersion);
		}
		if (synchronizedSaveId != null) {
			values.put("SynchronizedSaveId", synchronizedSaveId);
		}
		if (headSaveId != null) {
			values.put("HeadSaveId", headSaveId);
		}
		
		return values;
	}
}
