/*
 * Robolectric tests of the sent-forms list, run over data that ListScreenRows prepares in memory.
 * sentForm adds a sent form (a "FormDraft" resource) and, when asked, a pending Upload for it.
 * open launches the activity with the rows' intent and waits until its adapter holds the expected
 * number of rows. line reads one text view from a row the adapter builds. Each test then works the
 * list: row order and upload status, the context menu and a tap, smart fill, saving as PDF, and
 * delete all. The list and its actions finish asynchronously, so every check after an action waits
 * through ListScreenRows.idleUntil.
 */
package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.teldaren.app.common.Draft;
import com.teldaren.app.common.FileUtils;
import com.teldaren.app.common.Resource;
import com.teldaren.app.common.ResourceContentFormData;
import com.teldaren.app.common.Upload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SentFormsListActivityTest {

    /**
     * Adds a "FormDraft" resource with the given name and timestamp. When uploading is true, it
     * also adds an Upload with status "Pending" under the same resourceKey. That upload is what
     * the list shows as uploading rather than completed, and what delete all keeps.
     */
    private static Resource sentForm(ListScreenRows rows, String name, long time, boolean uploading) {
        Resource r = rows.resource("FormDraft", name, null, time);
        if (uploading) {
            Upload u = new Upload();
            u.resourceKey = r.resourceKey;
            u.status = "Pending";
            rows.data.insertRecordInstance(u);
        }
        return r;
    }

    /**
     * The adapter fills after setup, so reading rows straight away could find it empty; waiting
     * for the exact count also proves that no extra rows appeared.
     */
    private static SentFormsListActivity open(ListScreenRows rows, int count) throws Exception {
        SentFormsListActivity activity = Robolectric.buildActivity(SentFormsListActivity.class, rows.intent(SentFormsListActivity.class)).setup().get();
        ListScreenRows.idleUntil(() -> activity.getListView().getAdapter().getCount() == count);
        return activity;
    }

    /**
     * Builds the row fresh (no view to recycle, the list as parent) and reads the TextView with
     * the given id, such as android.R.id.text1 for the name or text2 for the status line.
     */
    private static String line(SentFormsListActivity activity, int position, int id) {
        ListView list = activity.getListView();
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Sent forms are listed newest first with their upload status; a tap opens the read-only view. */
    @Test
    public void listsUploadStatusAndTapShowsForm() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        Resource done = sentForm(rows, "Done", 1000, false);
        Resource going = sentForm(rows, "Going", 2000, true);
        // "Going" (time 2000) must come before "Done" (time 1000), so position 0 is the newest
        // form.
        SentFormsListActivity activity = open(rows, 2);
        assertEquals("Going", line(activity, 0, android.R.id.text1));
        // The status line is the sentFmt string filled with the relative send date and the status
        // word: uploading for the form with a pending Upload, completed for the other.
        assertEquals(activity.getString(R.string.sentformslist_sentFmt, FileUtils.formatRelativeDate(going.timestamp, activity),
                activity.getString(R.string.sentformslist_uploading)), line(activity, 0, android.R.id.text2));
        assertEquals(activity.getString(R.string.sentformslist_sentFmt, FileUtils.formatRelativeDate(done.timestamp, activity),
                activity.getString(R.string.sentformslist_completed)),
                line(activity, 1, android.R.id.text2));

        ListView list = activity.getListView();
        // "Done" has no content rows, so a long press offers no smart fill.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Position 1 in the menu info is the "Done" row; its missing smart fill item is checked
        // through findItem returning null.
        activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, 1, 1));
        assertNull(menu.findItem(R.id.sentformslist_itemMenuSmartFill));
        // Tapping row 1 starts ShowSentFormActivity with the form's resourceKey under the fully
        // qualified extra name.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowSentFormActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(done.resourceKey, started.getSerializableExtra("com.teldaren.android.ShowSentFormActivity.resourceKey"));
    }

    /** Smart fill starts a new draft from the sent form's template and opens it. */
    @Test
    public void smartFillStartsDraftFromTemplate() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        Resource template = rows.template("Inspection", null);
        Resource sent = sentForm(rows, "Inspection 1", 1000, false);
        ResourceContentFormData content = new ResourceContentFormData();
        content.resourceKey = sent.resourceKey;
        content.name = "Inspection 1.eform";
        // The content row ties the sent form to the template's formTemplateId; smart fill uses
        // this link to find the template that the new draft comes from.
        content.formTemplateId = rows.data.getFormAttributes(template.resourceKey).formTemplateId;
        rows.data.insertRecordInstance(content);
        SentFormsListActivity activity = open(rows, 1);

        // The menu item is passed in directly. Its overridden getMenuInfo names position 0, the
        // only row, as a long press would.
        activity.onContextItemSelected(new RoboMenuItem(R.id.sentformslist_itemMenuSmartFill) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        // The draft is created off the main thread, so the test waits until an activity start is
        // queued before it takes that start.
        ListScreenRows.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditDraftActivity.class.getName(), started.getComponent().getClassName());
        // The draftId extra is a UUID. The draft read back under that key must carry both the sent
        // form's key, as its smart fill source, and the template's key.
        Draft draft = rows.data.getDraft((UUID) started.getSerializableExtra("draftId"));
        assertEquals(sent.resourceKey, draft.smartFillResourceKey);
        assertEquals(template.resourceKey, draft.formTemplateResourceKey);
    }

    /** With AllowSaveForm on, Save (after confirmation) writes the sent form as a PDF and shows where. */
    @Test
    public void saveAsPdf() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        rows.sentInspection();
        // The per-user AllowSaveForm setting is what makes the Save item act; it is set before
        // open so the activity sees it.
        rows.data.setUserSetting(rows.user.userKey, "AllowSaveForm", "true");
        SentFormsListActivity activity = open(rows, 1);
        activity.onContextItemSelected(new RoboMenuItem(R.id.saveform_menuSave) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        // Save first asks for confirmation; nothing is written until the positive button is
        // clicked.
        assertEquals(activity.getString(R.string.saveform_confirmSave), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected location is relative to external storage: a FormsApp folder holding
        // Site_Inspection.pdf.
        String path = "FormsApp" + File.separator + "Site_Inspection.pdf";
        // The success dialog replaces the confirmation once the write ends, so the test waits for
        // its message, which names the same path.
        ListScreenRows.idleUntil(() -> activity.getString(R.string.saveform_successFmt, path)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // A length above zero shows that the PDF was actually written, not just named.
        assertTrue(new File(Environment.getExternalStorageDirectory(), path).length() > 0);
    }

    /** Delete all asks first, then removes the sent forms whose upload is done; pending uploads stay. */
    @Test
    public void deleteAllKeepsPendingUploads() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        sentForm(rows, "Done", 1000, false);
        sentForm(rows, "Going", 2000, true);
        SentFormsListActivity activity = open(rows, 2);
        // Delete all is an options menu item, not a per-row one, and it too asks before acting.
        shadowOf(activity).clickMenuItem(R.id.sentform_menuDelete);
        assertEquals(activity.getString(R.string.sentformlist_confirmDeleteAll),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The count falling from 2 to 1 shows that only the completed form was removed; the form
        // with a pending upload is the one left.
        ListScreenRows.idleUntil(() -> activity.getListView().getAdapter().getCount() == 1);
        assertEquals("Going", line(activity, 0, android.R.id.text1));
    }
}
