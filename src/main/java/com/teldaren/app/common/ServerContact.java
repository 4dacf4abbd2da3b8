/*
 * Maps a ServerContact row whose key column, LastSuccessfulFetch, is an integer rather than a
 * UUID, along with a required start time and an optional end time. fromCursor builds an instance
 * from the current cursor row, and toContentValues stores the times as epoch milliseconds.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

@SuppressWarnings("WeakerAccess")
public final class ServerContact extends DatabaseRecord {
    public static final String[] KEY_COLUMNS = new String[] {"LastSuccessfulFetch"};
    public static ServerContact fromCursor(Cursor cursor) {
        ServerContact result = new ServerContact();
        result.readFromCursor(cursor);
        return result;
    }
    public ServerContact(){
    }
    @Override
    public final void readFromCursor(Cursor cursor) {
        // Reads by position in COLUMNS order; the start time must be present, while a NULL end
        // time stays null.
        this.lastSuccessfulFetch = cursor.getInt(0);
        this.startTime = new Date(cursor.getLong(1));
        this.endTime = cursor.isNull(2)?null:new Date(cursor.getLong(2));
    }
    @Override
    public final String[] getKeyColumns(){
        return KEY_COLUMNS;
    }
    @Override
    public final String[] getKeyValues(){
        // The integer key is turned into text because key values are returned as strings: 42
        // becomes "42".
        return new String[]{Integer.toString(this.lastSuccessfulFetch)};
    }
    @Override
    public final String[] getColumns(){
        return COLUMNS;
    }
    @Override
    public final String getTableName(){
        return "ServerContact";
    }
    @Override
    public final ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("LastSuccessfulFetch", this.lastSuccessfulFetch);
        values.put("StartTime", this.startTime.getTime());
        if(this.endTime!=null){
            values.put("EndTime", this.endTime.getTime());
        }
        return values;
    }
    public static final String[] COLUMNS = new String[] {"LastSuccessfulFetch","StartTime","EndTime"};

//Table: ServerContact
    public int lastSuccessfulFetch = 0;
    public Date startTime = new Date();
    public Date endTime = null;
}
