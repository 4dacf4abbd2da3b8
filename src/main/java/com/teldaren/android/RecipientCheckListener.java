/*
 * Checkbox handler shared by DraftListAdapter rows. It reaches the activity through the adapter
 * and updates that activity's selection set. It rebuilds the options menu only when the selection
 * becomes non-empty or empty.
 */
package com.teldaren.android;

import android.widget.CompoundButton;

import java.util.UUID;

/**
 * Keeps selectedDrafts in step with the checked boxes, using each box's UUID tag.
 */
final class RecipientCheckListener implements CompoundButton.OnCheckedChangeListener {
    final DraftListAdapter owner;

    RecipientCheckListener(DraftListAdapter draftlistadapter)
    {
        owner = draftlistadapter;
    }

    /**
     * The box's tag must be a UUID, or the casts below fail.
     */
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        if(flag)
        {
            owner.activity.selectedDrafts.add((UUID)compoundbutton.getTag());
            // Only the change from 0 to 1 rebuilds the menu. Checking a third box, which moves the
            // size from 2 to 3, does not.
            if(owner.activity.selectedDrafts.size() == 1)
                owner.activity.invalidateOptionsMenu();
        } else
        {
            owner.activity.selectedDrafts.remove((UUID)compoundbutton.getTag());
            // Unchecking the last selected box empties the set and rebuilds the menu once.
            if(owner.activity.selectedDrafts.size() == 0)
                owner.activity.invalidateOptionsMenu();
        }
    }
}
