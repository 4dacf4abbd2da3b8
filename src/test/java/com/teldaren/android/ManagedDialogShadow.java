/*
 * Stands in for Activity.showDialog(int, Bundle) under Robolectric. It calls the real activity's
 * dialog callbacks by reflection and shares ShadowActivity's own per-id dialog map, so the
 * inherited showDialog later finds the dialog already built.
 */
package com.teldaren.android;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The host's managed dialogs, as android.app.Activity keeps them: showDialog(id, args) builds a dialog once per id
 * with onCreateDialog(id, args) (Robolectric's calls only onCreateDialog(id)), then prepares it with
 * onPrepareDialog(id, dialog, args) and shows it every time. Registered for every run in robolectric.properties.
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        // This reads the superclass's private field by name, so the map is the same one
        // super.showDialog consults; if that field is renamed, this fails at run time.
        Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            dialog = ReflectionHelpers.callInstanceMethod(realActivity, "onCreateDialog", from(int.class, id), from(Bundle.class, args));
            // When onCreateDialog returns null, nothing is cached, so the next call for the id
            // tries to create the dialog again.
            if (dialog == null)
                return false;
            // create() runs before caching, so the dialog's onCreate happens once per id, not once
            // per show.
            dialog.create();
            dialogs.put(id, dialog);
        }
        ReflectionHelpers.callInstanceMethod(realActivity, "onPrepareDialog", from(int.class, id), from(Dialog.class, dialog), from(Bundle.class, args));
        return super.showDialog(id, args); // finds the kept dialog: records the id and shows it
    }
}
