/*
 * Maps a ResourceContent row, identified by the pair of a resource UUID and a name, to fields and
 * back; the two columns are the whole row and form its composite key.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public final class ResourceContent extends DatabaseRecord {
    public static final String[] KEY_COLUMNS = new String[] {"ResourceKey","Name"};

    public ResourceContent(){
    }
    @Override
    public final void readFromCursor(Cursor cursor) {
        // Reads column 0 as UUID text and column 1 as the name, in COLUMNS order.
        this.resourceKey = UUID.fromString(cursor.getString(0));
        this.name = cursor.getString(1);
    }
    @Override
    public final String[] getKeyColumns(){
        return KEY_COLUMNS;
    }
    @Override
    public final String[] getKeyValues(){
        // Values follow KEY_COLUMNS order: resource key, then name.
        return new String[]{this.resourceKey.toString(),this.name};
    }
    @Override
    public final String[] getColumns(){
        return COLUMNS;
    }
    @Override
    public final String getTableName(){
        return "ResourceContent";
    }
    @Override
    public final ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("ResourceKey", this.resourceKey.toString());
        values.put("Name", this.name);
        return values;
    }
    public static final String[] COLUMNS = new String[] {"ResourceKey","Name"};

//Table: ResourceContent
    public UUID resourceKey = new UUID(0,0);
    /**
     * Starts empty rather than null for a record built in code.
     */
    public String name = "";
}
