/*
 * Maps a Resource row to typed fields and back, keyed by one resource UUID. readFromCursor
 * converts text to UUIDs and treats integer time columns as epoch milliseconds for Dates, and
 * toContentValues reverses each conversion with getTime(). fromCursor wraps construction and
 * reading for the current cursor row. The project key, version and last access time are optional;
 * the remaining columns are always written.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;
import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public final class Resource extends DatabaseRecord {
    public static final String[] KEY_COLUMNS = new String[] {"ResourceKey"};
    public static Resource fromCursor(Cursor cursor) {
        Resource result = new Resource();
        result.readFromCursor(cursor);
        return result;
    }
    public Resource(){
    }
    @Override
    public final void readFromCursor(Cursor cursor) {
        // Reads positions 0 to 9 in COLUMNS order; the key column must hold valid UUID text.
        this.resourceKey = UUID.fromString(cursor.getString(0));
        this.cargoType = cursor.getString(1);
        this.documentName = cursor.getString(2);
        this.friendlyName = cursor.getString(3);
        this.description = cursor.getString(4);
        this.projectKey = cursor.isNull(5)?null:UUID.fromString(cursor.getString(5));
        // Timestamp is stored as milliseconds since the epoch: a stored 1500 becomes a Date whose
        // getTime() is 1500, and toContentValues writes 1500 back.
        this.timestamp = new Date(cursor.getLong(6));
        // Version is boxed so a NULL column stays null instead of reading as a number.
        this.version = cursor.isNull(7)?null:cursor.getInt(7);
        this.sequence = cursor.getInt(8);
        this.lastAccessTime = cursor.isNull(9)?null:new Date(cursor.getLong(9));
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
        return "Resource";
    }
    @Override
    public final ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("ResourceKey", this.resourceKey.toString());
        values.put("CargoType", this.cargoType);
        values.put("DocumentName", this.documentName);
        values.put("FriendlyName", this.friendlyName);
        values.put("Description", this.description);
        // Optional fields that are null are left out of the values, so an update built from them
        // keeps the stored value.
        if(this.projectKey!=null){
            values.put("ProjectKey", this.projectKey.toString());
        }
        values.put("Timestamp", this.timestamp.getTime());
        if(this.version!=null){
            values.put("Version", this.version);
        }
        values.put("Sequence", this.sequence);
        if(this.lastAccessTime!=null){
            values.put("LastAccessTime", this.lastAccessTime.getTime());
        }
        return values;
    }
    public static final String[] COLUMNS = new String[] {"ResourceKey","CargoType","DocumentName","FriendlyName","Description","ProjectKey","Timestamp","Version","Sequence","LastAccessTime"};

//Table: Resource
    public UUID resourceKey = new UUID(0,0);
    public String cargoType = "";
    public String documentName = "";
    public String friendlyName = "";
    public String description = "";
    public UUID projectKey = null;
    public Date timestamp = new Date();
    public Integer version = null;
    public int sequence = 0;
    public Date lastAccessTime = null;
}
