/*
 * Maps a UserConfiguration row, a per-user name and value pair keyed by the user UUID together
 * with the name. All three columns are read by position and always written back.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public final class UserConfiguration extends DatabaseRecord {
    public static final String[] KEY_COLUMNS = new String[] {"UserKey","Name"};

    public UserConfiguration(){
    }
    @Override
    public final void readFromCursor(Cursor cursor) {
        // Column 0 must hold valid UUID text; columns 1 and 2 are the name and value, in COLUMNS
        // order.
        this.userKey = UUID.fromString(cursor.getString(0));
        this.name = cursor.getString(1);
        this.value = cursor.getString(2);
    }
    @Override
    public final String[] getKeyColumns(){
        return KEY_COLUMNS;
    }
    @Override
    public final String[] getKeyValues(){
        // Composite key values follow KEY_COLUMNS order: user key, then name.
        return new String[]{this.userKey.toString(),this.name};
    }
    @Override
    public final String[] getColumns(){
        return COLUMNS;
    }
    @Override
    public final String getTableName(){
        return "UserConfiguration";
    }
    @Override
    public final ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("UserKey", this.userKey.toString());
        values.put("Name", this.name);
        values.put("Value", this.value);
        return values;
    }
    public static final String[] COLUMNS = new String[] {"UserKey","Name","Value"};

//Table: UserConfiguration
    public UUID userKey = new UUID(0,0);
    public String name = "";
    public String value = "";
}
