/*
 * Covers the draft list screen over drafts made by ListScreenRows: opening a draft, deleting one
 * through the context menu after confirmation, and deleting only checked drafts from the options
 * menu. Each test opens the activity with the user's intent and waits until the adapter shows the
 * expected number of rows before it acts.
 */
package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaren.app.common.Draft;
import com.teldaren.app.common.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DraftListActivityTest {

    /**
     * Returns only once the list shows count rows, so callers can read rows at once.
     */
    private DraftListActivity open(ListScreenRows rows, int count) throws Exception {
        DraftListActivity activity = Robolectric.buildActivity(DraftListActivity.class, rows.intent(DraftListActivity.class)).setup().get();
        ListScreenRows.idleUntil(() -> activity.getListView().getAdapter().getCount() == count);
        return activity;
    }

    /** The user's drafts are listed; a tap opens the draft in EditDraftActivity. */
    @Test
    public void listsDraftsAndTapOpensEditor() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        Draft draft = rows.draft("Site visit");
        DraftListActivity activity = open(rows, 1);
        ListView list = activity.getListView();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Site visit", ((TextView) row.findViewById(R.id.list_item_text1)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditDraftActivity.class.getName(), started.getComponent().getClassName());
        // The started intent carries the draft key under "draftId" along with the user's session,
        // which UserSession.fromIntent reads back.
        assertEquals(draft.draftKey, started.getSerializableExtra("draftId"));
        assertEquals(rows.user.userKey, UserSession.fromIntent(started).getUserKey());
    }

    /** Long-press Delete asks first: No keeps the draft, Yes deletes it. */
    @Test
    public void deleteOneAsksForConfirmation() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        Draft draft = rows.draft("Old");
        DraftListActivity activity = open(rows, 1);
        // Calls onContextItemSelected directly with a menu item whose menu info points at row 0,
        // the same info a long press on the first row would supply.
        activity.onContextItemSelected(new RoboMenuItem(R.id.draftlist_itemMenuDelete) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.draftlist_confirmDelete), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button leaves the draft in the database.
        assertNotNull(rows.data.getDraft(draft.draftKey));

        // A second request is needed because the first dialog was dismissed by No.
        activity.onContextItemSelected(new RoboMenuItem(R.id.draftlist_itemMenuDelete) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list reloads after the delete, so the test waits for it to empty before it checks
        // the database.
        ListScreenRows.idleUntil(() -> activity.getListView().getAdapter().getCount() == 0);
        assertNull(rows.data.getDraft(draft.draftKey));
    }

    /** Checking rows swaps "Delete all" for "Delete selected", which deletes only the checked drafts. */
    @Test
    public void deleteSelectedDeletesOnlyCheckedDrafts() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        Draft a = rows.draft("A");
        Draft b = rows.draft("B");
        DraftListActivity activity = open(rows, 2);
        Menu menu = new RoboMenu(activity);
        // The menu is built once. onPrepareOptionsMenu is called again after each change, as
        // happens before the menu is shown.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.draftlist_menuDeleteAll).isVisible());
        assertFalse(menu.findItem(R.id.draftlist_menuDeleteSelected).isVisible());

        ListView list = activity.getListView();
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_check)).setChecked(true);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.draftlist_menuDeleteAll).isVisible());
        assertTrue(menu.findItem(R.id.draftlist_menuDeleteSelected).isVisible());

        shadowOf(activity).clickMenuItem(R.id.draftlist_menuDeleteSelected);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One row remains, holding B, the draft that was not checked.
        ListScreenRows.idleUntil(() -> activity.getListView().getAdapter().getCount() == 1);
        assertNull(rows.data.getDraft(a.draftKey));
        assertNotNull(rows.data.getDraft(b.draftKey));
    }
}
