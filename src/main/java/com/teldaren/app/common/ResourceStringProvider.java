package com.teldaren.app.common;

import android.content.res.Resources;

import com.teldaren.forms.model.MessageLookup;

/**
 * Looks up the form model's messages in the application resources. A key such as
 * "EmailRegion.invalidEmailAddress" is the string (or plurals) resource
 * "EmailRegion_invalidEmailAddress". An unknown key gives null.
 */
public final class ResourceStringProvider implements MessageLookup {
    private final Resources resources;
    private final String packageName;

    public ResourceStringProvider(Resources resources) {
        this.resources = resources;
        this.packageName = resources.getResourcePackageName(com.teldaren.android.R.string.app_name);
    }

    @Override
    public String lookup(String key) {
        int id = resources.getIdentifier(key.replace('.', '_'), "string", packageName);
        if (id != 0)
            return resources.getString(id);
        // A key with count-dependent wording is a plurals resource; its general form is "other".
        id = resources.getIdentifier(key.replace('.', '_'), "plurals", packageName);
        return (id != 0) ? resources.getQuantityString(id, 0) : null;
    }

    @Override
    public String lookupForCount(String key, int count) {
        int id = resources.getIdentifier(key.replace('.', '_'), "plurals", packageName);
        return (id != 0) ? resources.getQuantityString(id, count) : lookup(key);
    }
}
