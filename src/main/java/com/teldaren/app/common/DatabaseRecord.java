/*
 * Base for table-mapped records: each subclass supplies its table, columns, key columns and key
 * values, and this class turns the key columns into a parameterized WHERE clause.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public abstract class DatabaseRecord implements Serializable
{
	public abstract void readFromCursor(Cursor cursor);
	public abstract String[] getKeyColumns();
	public abstract String[] getKeyValues();
	public abstract String[] getColumns();
	public abstract String getTableName();
	public abstract ContentValues toContentValues();

	/**
	 * Key columns {"A","B"} give "A=? AND B=?"; the placeholders are bound from getKeyValues in
	 * the same order.
	 */
	public final String buildKeyWhereClause()
	{
		StringBuilder sb = new StringBuilder();
	
		for (String k : getKeyColumns()) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append(k).append("=?");
		}
	
		return sb.toString();
	}
}
