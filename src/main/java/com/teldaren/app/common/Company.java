/*
 * Maps a Company table row to fields and ContentValues for the DatabaseRecord contract, holding
 * the integer CompanyKey column in companyId. ActivePaymentAccount is nullable and is handled as
 * such in both directions.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public final class Company extends DatabaseRecord
{
	public static final String[] keyColumns =
	{
		"CompanyKey",
	};
	
	public static final String[] columns =
	{
		"CompanyKey",
		"Name",
		"SentFormCryptoKey",
		"ActivePaymentAccount",
	};
	
	public int companyId;
	public String name;
	public String sentFormCryptoKey;
	/**
	 * Null means the column is SQL NULL; readFromCursor and toContentValues both preserve that.
	 */
	public Integer activePaymentAccount;
	
	public Company()
	{
		companyId = 0;
		name = "";
		sentFormCryptoKey = "";
		activePaymentAccount = null;
	}
	
	@Override
	public final void readFromCursor(Cursor cursor)
	{
		int idx = 0;
		companyId = cursor.getInt(idx++);
		name = cursor.getString(idx++);
		sentFormCryptoKey = cursor.getString(idx++);
		// isNull is checked first because what getInt returns for a NULL column is left to the
		// cursor implementation.
		activePaymentAccount = cursor.isNull(idx) ? null : cursor.getInt(idx);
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
		ret.add(Integer.toString(companyId));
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
		return "Company";
	}
	
	@Override
	public final ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();
		
		values.put("CompanyKey", companyId);
		values.put("Name", name);
		values.put("SentFormCryptoKey", sentFormCryptoKey);
		// Leaving the key out instead of putting null means an update keeps the stored value and
		// an insert gets the column default.
		if (activePaymentAccount != null) {
			values.put("ActivePaymentAccount", activePaymentAccount);
		}
		
		return values;
	}
}
