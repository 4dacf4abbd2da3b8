/*
 * Maps an Upload row, keyed by one resource UUID, to typed fields and back; added time, status,
 * total size and error count are always present, while start time, bytes transferred and last
 * error are optional. fromCursor builds an instance from the current cursor row, readFromCursor
 * reads columns by position in COLUMNS order, and toContentValues writes times as epoch
 * milliseconds.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;
import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public final class Upload extends DatabaseRecord {
    public static final String[] KEY_COLUMNS = new String[] {"ResourceKey"};
    public static Upload fromCursor(Cursor cursor) {
        Upload result = new Upload();
        result.readFromCursor(cursor);
        return result;
    }
    public Upload(){
    }
    @Override
    public final void readFromCursor(Cursor cursor) {
        this.resourceKey = UUID.fromString(cursor.getString(0));
        this.addedTime = new Date(cursor.getLong(1));
        this.status = cursor.getString(2);
        // TotalSize is a primitive int read without a NULL check, unlike BytesTransferred, which
        // stays null when the column is NULL.
        this.totalSize = cursor.getInt(3);
        this.errorCount = cursor.getInt(4);
        // A NULL StartedTime stays null; otherwise the stored milliseconds, say 3000, become a
        // Date whose getTime() is 3000.
        this.startedTime = cursor.isNull(5)?null:new Date(cursor.getLong(5));
        this.bytesTransferred = cursor.isNull(6)?null:cursor.getInt(6);
        this.lastError = cursor.isNull(7)?null:cursor.getString(7);
    }
    @Override
    public final String[] getKeyColumns(){
        return KEY_COLUMNS;
    }
    @Override
    public final String[] getKeyValues(){
        return new String[]{this.resourceKey.toString()};
    }
    @Override
    public final String[] getColumns(){
        return COLUMNS;
    }
    @Override
    public final String getTableName(){
        return "Upload";
    }
    @Override
    public final ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("ResourceKey", this.resourceKey.toString());
        values.put("AddedTime", this.addedTime.getTime());
        values.put("Status", this.status);
        values.put("TotalSize", this.totalSize);
        values.put("ErrorCount", this.errorCount);
        // Null optional fields are omitted, so an update built from these values keeps the stored
        // column.
        if(this.startedTime!=null){
            values.put("StartedTime", this.startedTime.getTime());
        }
        if(this.bytesTransferred!=null){
            values.put("BytesTransferred", this.bytesTransferred);
        }
        if(this.lastError!=null){
            values.put("LastError", this.lastError);
        }
        return values;
    }
    public static final String[] COLUMNS = new String[] {"ResourceKey","AddedTime","Status","TotalSize","ErrorCount","StartedTime","BytesTransferred","LastError"};

//Table: Upload
    public UUID resourceKey = new UUID(0,0);
    public Date addedTime = new Date();
    public String status = "";
    public int totalSize = 0;
    public int errorCount = 0;
    public Date startedTime = null;
    public Integer bytesTransferred = null;
    public String lastError = null;
}
