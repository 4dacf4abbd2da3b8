/*
 * Maps one row of the PreFillAddress table to fields and back. readFromCursor fills the fields
 * from a cursor row by position, toContentValues turns them into column values for writing, and
 * the key and column getters give the table name, the key column and its value for locating the
 * row. The row is keyed by one UUID stored as text, and every address part is optional.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public final class PreFillAddress extends DatabaseRecord {
    public static final String[] KEY_COLUMNS = new String[] {"ResourceKey"};

    public PreFillAddress(){
    }
    @Override
    public final void readFromCursor(Cursor cursor) {
        // Columns are read by position, so the cursor must be projected in COLUMNS order; key text
        // that is not a valid UUID makes UUID.fromString throw IllegalArgumentException.
        this.resourceKey = UUID.fromString(cursor.getString(0));
        this.addressLine1 = cursor.isNull(1)?null:cursor.getString(1);
        this.addressLine2 = cursor.isNull(2)?null:cursor.getString(2);
        this.city = cursor.isNull(3)?null:cursor.getString(3);
        this.state = cursor.isNull(4)?null:cursor.getString(4);
        this.postalCode = cursor.isNull(5)?null:cursor.getString(5);
        this.country = cursor.isNull(6)?null:cursor.getString(6);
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
        return "PreFillAddress";
    }
    @Override
    public final ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("ResourceKey", this.resourceKey.toString());
        // Null parts are left out of the values entirely, so an update built from them leaves
        // those columns unchanged rather than clearing them.
        if(this.addressLine1!=null){
            values.put("AddressLine1", this.addressLine1);
        }
        if(this.addressLine2!=null){
            values.put("AddressLine2", this.addressLine2);
        }
        if(this.city!=null){
            values.put("City", this.city);
        }
        if(this.state!=null){
            values.put("State", this.state);
        }
        if(this.postalCode!=null){
            values.put("PostalCode", this.postalCode);
        }
        if(this.country!=null){
            values.put("Country", this.country);
        }
        return values;
    }
    public static final String[] COLUMNS = new String[] {"ResourceKey","AddressLine1","AddressLine2","City","State","PostalCode","Country"};

//Table: PreFillAddress
    public UUID resourceKey = new UUID(0,0);
    public String addressLine1 = null;
    public String addressLine2 = null;
    public String city = null;
    public String state = null;
    public String postalCode = null;
    public String country = null;
}
