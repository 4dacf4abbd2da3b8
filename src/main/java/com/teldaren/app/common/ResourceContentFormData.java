/*
 * Maps a ResourceContentFormData row, keyed by a resource UUID and a name, that carries a form
 * template UUID, a form data UUID, a resend mode string and an optional ResendOfFormDataID UUID.
 * fromCursor builds and fills an instance from the current cursor row, and toContentValues writes
 * the fields back with UUIDs as text.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public final class ResourceContentFormData extends DatabaseRecord {
    public static final String[] KEY_COLUMNS = new String[] {"ResourceKey","Name"};
    public static ResourceContentFormData fromCursor(Cursor cursor) {
        ResourceContentFormData result = new ResourceContentFormData();
        result.readFromCursor(cursor);
        return result;
    }
    public ResourceContentFormData(){
    }
    @Override
    public final void readFromCursor(Cursor cursor) {
        // Reads positions 0 to 5, which match the first six entries of COLUMNS; FormTemplateID and
        // FormDataID must hold valid UUID text.
        this.resourceKey = UUID.fromString(cursor.getString(0));
        this.name = cursor.getString(1);
        this.formTemplateId = UUID.fromString(cursor.getString(2));
        this.formDataId = UUID.fromString(cursor.getString(3));
        this.resendMode = cursor.getString(4);
        // A NULL ResendOfFormDataID column becomes null rather than being parsed.
        this.resendOfFormDataId = cursor.isNull(5)?null:UUID.fromString(cursor.getString(5));
    }
    @Override
    public final String[] getKeyColumns(){
        return KEY_COLUMNS;
    }
    @Override
    public final String[] getKeyValues(){
        return new String[]{this.resourceKey.toString(),this.name};
    }
    @Override
    public final String[] getColumns(){
        return COLUMNS;
    }
    @Override
    public final String getTableName(){
        return "ResourceContentFormData";
    }
    @Override
    public final ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("ResourceKey", this.resourceKey.toString());
        values.put("Name", this.name);
        values.put("FormTemplateID", this.formTemplateId.toString());
        values.put("FormDataID", this.formDataId.toString());
        values.put("ResendMode", this.resendMode);
        // When there is no resend source the column is left out, so an update built from these
        // values keeps what is stored.
        if(this.resendOfFormDataId!=null){
            values.put("ResendOfFormDataID", this.resendOfFormDataId.toString());
        }
        return values;
    }
    public static final String[] COLUMNS = new String[] {"ResourceKey","Name","FormTemplateID","FormDataID","ResendMode","ResendOfFormDataID","PreFillResourceKey"};

//Table: ResourceContentFormData
    public UUID resourceKey = new UUID(0,0);
    public String name = "";
    public UUID formTemplateId = new UUID(0,0);
    public UUID formDataId = new UUID(0,0);
    public String resendMode = "";
    public UUID resendOfFormDataId = null;
}
