/*
 * Maps a ResourceStore row, keyed by one resource UUID, to typed fields and back. It holds when
 * the row was added, a status string, an error count, and optional sizes, times, an error text, a
 * cargo type, two byte-array keys and a related UUID. readFromCursor reads thirteen positions in
 * COLUMNS order, turning text into UUIDs, epoch-millisecond integers into Dates and blobs into
 * byte arrays, and toContentValues reverses each conversion. fromCursor wraps construction and
 * reading for the current cursor row.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;
import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public final class ResourceStore extends DatabaseRecord {
    public static final String[] KEY_COLUMNS = new String[] {"ResourceKey"};
    public static ResourceStore fromCursor(Cursor cursor) {
        ResourceStore result = new ResourceStore();
        result.readFromCursor(cursor);
        return result;
    }
    public ResourceStore(){
    }
    @Override
    public final void readFromCursor(Cursor cursor) {
        // Only ResourceKey, AddedTime, Status and ErrorCount are read without a NULL check; every
        // other column maps SQL NULL to a Java null.
        this.resourceKey = UUID.fromString(cursor.getString(0));
        // AddedTime is epoch milliseconds: a stored 2000 gives a Date whose getTime() is 2000, and
        // toContentValues writes 2000 back.
        this.addedTime = new Date(cursor.getLong(1));
        this.status = cursor.getString(2);
        this.totalSize = cursor.isNull(3)?null:cursor.getInt(3);
        this.errorCount = cursor.getInt(4);
        this.startedTime = cursor.isNull(5)?null:new Date(cursor.getLong(5));
        this.bytesTransferred = cursor.isNull(6)?null:cursor.getInt(6);
        this.lastError = cursor.isNull(7)?null:cursor.getString(7);
        this.cargoType = cursor.isNull(8)?null:cursor.getString(8);
        this.documentTimestamp = cursor.isNull(9)?null:new Date(cursor.getLong(9));
        // Blob columns come back as byte arrays and are written back with
        // ContentValues.put(String, byte[]).
        this.metadataSymmetricKey = cursor.isNull(10)?null:cursor.getBlob(10);
        this.cargoSymmetricKey = cursor.isNull(11)?null:cursor.getBlob(11);
        this.preFillResourceKey = cursor.isNull(12)?null:UUID.fromString(cursor.getString(12));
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
        return "ResourceStore";
    }
    @Override
    public final ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("ResourceKey", this.resourceKey.toString());
        values.put("AddedTime", this.addedTime.getTime());
        values.put("Status", this.status);
        // Null optional fields are omitted rather than written, so an update built from these
        // values leaves those columns as stored and cannot set them to NULL.
        if(this.totalSize!=null){
            values.put("TotalSize", this.totalSize);
        }
        // ErrorCount is a primitive int and is always written, zero included.
        values.put("ErrorCount", this.errorCount);
        if(this.startedTime!=null){
            values.put("StartedTime", this.startedTime.getTime());
        }
        if(this.bytesTransferred!=null){
            values.put("BytesTransferred", this.bytesTransferred);
        }
        if(this.lastError!=null){
            values.put("LastError", this.lastError);
        }
        if(this.cargoType!=null){
            values.put("CargoType", this.cargoType);
        }
        if(this.documentTimestamp!=null){
            values.put("DocumentTimestamp", this.documentTimestamp.getTime());
        }
        if(this.metadataSymmetricKey!=null){
            values.put("MetadataSymmetricKey", this.metadataSymmetricKey);
        }
        if(this.cargoSymmetricKey!=null){
            values.put("CargoSymmetricKey", this.cargoSymmetricKey);
        }
        if(this.preFillResourceKey!=null){
            values.put("PreFillResourceKey", this.preFillResourceKey.toString());
        }
        return values;
    }
    public static final String[] COLUMNS = new String[] {"ResourceKey","AddedTime","Status","TotalSize","ErrorCount","StartedTime","BytesTransferred","LastError","CargoType","DocumentTimestamp","MetadataSymmetricKey","CargoSymmetricKey","PreFillResourceKey"};

//Table: ResourceStore
    public UUID resourceKey = new UUID(0,0);
    public Date addedTime = new Date();
    public String status = "";
    public Integer totalSize = null;
    public int errorCount = 0;
    public Date startedTime = null;
    public Integer bytesTransferred = null;
    public String lastError = null;
    public String cargoType = null;
    public Date documentTimestamp = null;
    public byte[] metadataSymmetricKey = null;
    public byte[] cargoSymmetricKey = null;
    /**
     * Null unless a related resource UUID is set or read; it is stored as its string form.
     */
    public UUID preFillResourceKey = null;
}
