/*
 * Maps a RecipientProject row, a link between a recipient UUID and a project UUID. Both columns
 * together form the key, so getKeyValues returns the two values in the same order as KEY_COLUMNS,
 * and toContentValues writes both.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public final class RecipientProject extends DatabaseRecord {
    public static final String[] KEY_COLUMNS = new String[] {"RecipientKey","ProjectKey"};

    public RecipientProject(){
    }
    @Override
    public final void readFromCursor(Cursor cursor) {
        // Column 0 is the recipient key and column 1 the project key; both must be valid UUID
        // text.
        this.recipientKey = UUID.fromString(cursor.getString(0));
        this.projectKey = UUID.fromString(cursor.getString(1));
    }
    @Override
    public final String[] getKeyColumns(){
        return KEY_COLUMNS;
    }
    @Override
    public final String[] getKeyValues(){
        // Order must match KEY_COLUMNS: recipient first, then project.
        return new String[]{this.recipientKey.toString(),this.projectKey.toString()};
    }
    @Override
    public final String[] getColumns(){
        return COLUMNS;
    }
    @Override
    public final String getTableName(){
        return "RecipientProject";
    }
    @Override
    public final ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("RecipientKey", this.recipientKey.toString());
        values.put("ProjectKey", this.projectKey.toString());
        return values;
    }
    public static final String[] COLUMNS = new String[] {"RecipientKey","ProjectKey"};

//Table: RecipientProject
    public UUID recipientKey = new UUID(0,0);
    public UUID projectKey = new UUID(0,0);
}
