/*
 * Maps a Recipient row, keyed by a UUID with first name, last name and email, to fields and back.
 * fromCursor creates and fills an instance from the current cursor row. toContentValues writes all
 * four columns with no null checks, so a null field is put as a null value.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public final class Recipient extends DatabaseRecord {
    public static final String[] KEY_COLUMNS = new String[] {"RecipientKey"};
    public static Recipient fromCursor(Cursor cursor) {
        Recipient result = new Recipient();
        result.readFromCursor(cursor);
        return result;
    }
    public Recipient(){
    }
    @Override
    public final void readFromCursor(Cursor cursor) {
        // Reads positions 0 to 3 in COLUMNS order; the key text must parse as a UUID or
        // UUID.fromString throws.
        this.recipientKey = UUID.fromString(cursor.getString(0));
        this.firstName = cursor.getString(1);
        this.lastName = cursor.getString(2);
        this.email = cursor.getString(3);
    }
    @Override
    public final String[] getKeyColumns(){
        return KEY_COLUMNS;
    }
    @Override
    public final String[] getKeyValues(){
        return new String[]{this.recipientKey.toString()};
    }
    @Override
    public final String[] getColumns(){
        return COLUMNS;
    }
    @Override
    public final String getTableName(){
        return "Recipient";
    }
    @Override
    public final ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("RecipientKey", this.recipientKey.toString());
        values.put("FirstName", this.firstName);
        values.put("LastName", this.lastName);
        values.put("Email", this.email);
        return values;
    }
    public static final String[] COLUMNS = new String[] {"RecipientKey","FirstName","LastName","Email"};

//Table: Recipient
    public UUID recipientKey = new UUID(0,0);
    /**
     * Name and email fields start empty, not null, for a record built in code.
     */
    public String firstName = "";
    public String lastName = "";
    public String email = "";
}
