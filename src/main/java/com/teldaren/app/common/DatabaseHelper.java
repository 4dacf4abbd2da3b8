/*
 * Opens the app's SQLite database at schema version 14. It creates the database from a script held
 * in a string-array resource, or upgrades older versions by running per-version scripts in
 * sequence. Each script is an array of SQL statements executed one by one.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teldaren.android.R;

public final class DatabaseHelper extends SQLiteOpenHelper
{
	private Context context;

	public DatabaseHelper(Context context)
	{
		super(context, "Field2BaseDB", null, 14);
		this.context = context;
	}
	
	/**
	 * Runs each statement of the string-array resource in order; a failing statement throws
	 * SQLException and stops the remaining ones.
	 */
	private void executeScript(SQLiteDatabase db, int id)
	{
		String[] statements = context.getResources().getStringArray(id);
		for (String s : statements) {
			db.execSQL(s);
		}
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		executeScript(db, R.array.libf2butilities_db_create);
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		//Cannot upgrade to intermediate db schema versions.
		if (newVersion != 14) {
			throw new RuntimeException("Cannot upgrade to intermediate db schema version.");
		}
		
		//Cannot downgrade db schema.
		if (oldVersion > newVersion) {
			throw new RuntimeException("Cannot downgrade db schema version.");
		}
		
		// Together with the checks above, only old versions 1 to 14 reach the switch, and 14 goes
		// straight to default.
		if (oldVersion <= 0) {
			throw new RuntimeException("Unrecognized old version number.");
		}
		
		//Execute any db update scripts.
		switch (oldVersion) {
		// Cases have no break, so execution falls through. Starting at oldVersion 11 runs the
		// 11-to-12, 12-to-13 and 13-to-14 scripts in turn, so any version from 1 to 13 ends up at
		// 14.
		case 1:
			executeScript(db, R.array.libf2butilities_db_upgrade_1_to_2);
		case 2:
			executeScript(db, R.array.libf2butilities_db_upgrade_2_to_3);
		case 3:
			executeScript(db, R.array.libf2butilities_db_upgrade_3_to_4);
		case 4:
			executeScript(db, R.array.libf2butilities_db_upgrade_4_to_5);
		case 5:
			executeScript(db, R.array.libf2butilities_db_upgrade_5_to_6);
		case 6:
			executeScript(db, R.array.libf2butilities_db_upgrade_6_to_7);
		case 7:
			executeScript(db, R.array.libf2butilities_db_upgrade_7_to_8);
		case 8:
			executeScript(db, R.array.libf2butilities_db_upgrade_8_to_9);
		case 9:
			executeScript(db, R.array.libf2butilities_db_upgrade_9_to_10);
		case 10:
			executeScript(db, R.array.libf2butilities_db_upgrade_10_to_11);
		case 11:
			executeScript(db, R.array.libf2butilities_db_upgrade_11_to_12);
		case 12:
			executeScript(db, R.array.libf2butilities_db_upgrade_12_to_13);
		case 13:
			executeScript(db, R.array.libf2butilities_db_upgrade_13_to_14);
		default:
			break;
		}
	}
}
