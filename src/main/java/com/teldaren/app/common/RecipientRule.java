/*
 * Maps a RecipientRule row, keyed by its own rule UUID, that ties a recipient UUID to an optional
 * form template UUID. readFromCursor and toContentValues convert the UUIDs to and from text.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public final class RecipientRule extends DatabaseRecord {
    public static final String[] KEY_COLUMNS = new String[] {"RuleKey"};

    public RecipientRule(){
    }
    @Override
    public final void readFromCursor(Cursor cursor) {
        this.ruleKey = UUID.fromString(cursor.getString(0));
        this.recipientKey = UUID.fromString(cursor.getString(1));
        // A NULL FormTemplateID column becomes a null field rather than being parsed.
        this.formTemplateId = cursor.isNull(2)?null:UUID.fromString(cursor.getString(2));
    }
    @Override
    public final String[] getKeyColumns(){
        return KEY_COLUMNS;
    }
    @Override
    public final String[] getKeyValues(){
        return new String[]{this.ruleKey.toString()};
    }
    @Override
    public final String[] getColumns(){
        return COLUMNS;
    }
    @Override
    public final String getTableName(){
        return "RecipientRule";
    }
    @Override
    public final ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        values.put("RuleKey", this.ruleKey.toString());
        values.put("RecipientKey", this.recipientKey.toString());
        // A null template is left out of the values, so an update built from them does not clear a
        // stored template.
        if(this.formTemplateId!=null){
            values.put("FormTemplateID", this.formTemplateId.toString());
        }
        return values;
    }
    public static final String[] COLUMNS = new String[] {"RuleKey","RecipientKey","FormTemplateID"};

//Table: RecipientRule
    public UUID ruleKey = new UUID(0,0);
    public UUID recipientKey = new UUID(0,0);
    /**
     * Null by default, so a rule built in code has no template until one is set.
     */
    public UUID formTemplateId = null;
}
