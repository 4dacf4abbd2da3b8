/*
 * Maps a User row, keyed by a user UUID, with a user name, three name parts and optional email and
 * phone, to fields and back. fromCursor builds an instance from the current cursor row,
 * readFromCursor reads by position in COLUMNS order, and toContentValues writes the name fields
 * every time and the contact fields only when set.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public final class User extends DatabaseRecord {
    public static final String[] KEY_COLUMNS = new String[] {"UserKey"};
    public static User fromCursor(Cursor cursor) {
        User result = new User();
        result.readFromCursor(cursor);
        return result;
    }
    public User(){
    }
    @Override
    public final void readFromCursor(Cursor cursor) {
        // The key column must hold valid UUID text; only Email and Phone are checked for NULL.
        this.userKey = UUID.fromString(cursor.getString(0));
        this.userName = cursor.getString(1);
        this.firstName = cursor.getString(2);
        this.middleName = cursor.getString(3);
        this.lastName = cursor.getString(4);
        this.email = cursor.isNull(5)?null:cursor.getString(5);
        this.phone = cursor.isNull(6)?null:cursor.getString(6);
    }
    @Override
    public final String[] getKeyColumns(){
        return KEY_COLUMNS;
    }
    @Override
    public final String[] getKeyValues(){
        return new String[]{this.userKey.toString()};
    }
    @Override
    public final String[] getColumns(){
        return COLUMNS;
    }
    @Override
    public final String getTableName(){
        return "User";
    }
    @Override
    public final ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("UserKey", this.userKey.toString());
        values.put("UserName", this.userName);
        values.put("FirstName", this.firstName);
        // Name fields are written unconditionally, so a null here is put as a null value rather
        // than omitted.
        values.put("MiddleName", this.middleName);
        values.put("LastName", this.lastName);
        // A missing email or phone is left out, so an update built from these values keeps the
        // stored contact detail.
        if(this.email!=null){
            values.put("Email", this.email);
        }
        if(this.phone!=null){
            values.put("Phone", this.phone);
        }
        return values;
    }
    public static final String[] COLUMNS = new String[] {"UserKey","UserName","FirstName","MiddleName","LastName","Email","Phone"};

//Table: User
    public UUID userKey = new UUID(0,0);
    public String userName = "";
    public String firstName = "";
    public String middleName = "";
    public String lastName = "";
    public String email = null;
    public String phone = null;
}
