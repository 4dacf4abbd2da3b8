/*
 * Maps a Project row, a UUID key plus a name, to fields and back. fromCursor builds a new instance
 * and fills it through readFromCursor, and toContentValues writes both columns every time.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public final class Project extends DatabaseRecord {
    public static final String[] KEY_COLUMNS = new String[] {"ProjectKey"};
    /**
     * Convenience factory; the cursor must already be positioned on the row to read.
     */
    public static Project fromCursor(Cursor cursor) {
        Project result = new Project();
        result.readFromCursor(cursor);
        return result;
    }
    public Project(){
    }
    @Override
    public final void readFromCursor(Cursor cursor) {
        // Column 0 must hold valid UUID text and column 1 the name, matching COLUMNS order.
        this.projectKey = UUID.fromString(cursor.getString(0));
        this.name = cursor.getString(1);
    }
    @Override
    public final String[] getKeyColumns(){
        return KEY_COLUMNS;
    }
    @Override
    public final String[] getKeyValues(){
        return new String[]{this.projectKey.toString()};
    }
    @Override
    public final String[] getColumns(){
        return COLUMNS;
    }
    @Override
    public final String getTableName(){
        return "Project";
    }
    @Override
    public final ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("ProjectKey", this.projectKey.toString());
        values.put("Name", this.name);
        return values;
    }
    public static final String[] COLUMNS = new String[] {"ProjectKey","Name"};

//Table: Project
    public UUID projectKey = new UUID(0,0);
    public String name = "";
}
