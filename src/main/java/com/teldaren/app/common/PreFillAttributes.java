/*
 * Maps one PreFillAttributes row, keyed by a resource UUID, to typed fields and back.
 * readFromCursor converts text columns to UUIDs and numeric columns to boxed numbers, and
 * toContentValues converts them back, storing UUIDs as their string form. The getters report the
 * table, its single key column and the key value used to find the row. Three UUIDs are required;
 * the rest may be null.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public final class PreFillAttributes extends DatabaseRecord {
    public static final String[] KEY_COLUMNS = new String[] {"ResourceKey"};

    public PreFillAttributes(){
    }
    @Override
    public final void readFromCursor(Cursor cursor) {
        // Reads by position in COLUMNS order; the three required UUID columns go through
        // UUID.fromString without a NULL check, so each must hold valid UUID text.
        this.resourceKey = UUID.fromString(cursor.getString(0));
        this.preFillId = UUID.fromString(cursor.getString(1));
        this.formTemplateId = UUID.fromString(cursor.getString(2));
        this.priorityType = cursor.isNull(3)?null:cursor.getString(3);
        // Priority and PaymentAccountID are boxed so that a NULL column becomes null rather than a
        // number.
        this.priority = cursor.isNull(4)?null:cursor.getLong(4);
        this.returnDocumentName = cursor.getString(5);
        this.paymentAccountId = cursor.isNull(6)?null:cursor.getInt(6);
        this.formTemplateResourceKey = cursor.isNull(7)?null:UUID.fromString(cursor.getString(7));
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
        return "PreFillAttributes";
    }
    @Override
    public final ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("ResourceKey", this.resourceKey.toString());
        values.put("PreFillID", this.preFillId.toString());
        values.put("FormTemplateID", this.formTemplateId.toString());
        // Optional fields that are null are omitted from the values, so an update built from them
        // keeps the stored column value.
        if(this.priorityType!=null){
            values.put("PriorityType", this.priorityType);
        }
        if(this.priority!=null){
            values.put("Priority", this.priority);
        }
        if(this.returnDocumentName!=null){
            values.put("ReturnDocumentName", this.returnDocumentName);
        }
        if(this.paymentAccountId!=null){
            values.put("PaymentAccountID", this.paymentAccountId);
        }
        if(this.formTemplateResourceKey!=null){
            values.put("FormTemplateResourceKey", this.formTemplateResourceKey.toString());
        }
        return values;
    }
    public static final String[] COLUMNS = new String[] {"ResourceKey","PreFillID","FormTemplateID","PriorityType","Priority","ReturnDocumentName","PaymentAccountID","FormTemplateResourceKey"};

//Table: PreFillAttributes
    public UUID resourceKey = new UUID(0,0);
    public UUID preFillId = new UUID(0,0);
    public UUID formTemplateId = new UUID(0,0);
    public String priorityType = null;
    public Long priority = null;
    public String returnDocumentName = null;
    public Integer paymentAccountId = null;
    public UUID formTemplateResourceKey = null;
}
