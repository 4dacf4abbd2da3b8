/*
 * Covers send cases beyond the plain one, reusing ServerJobsTest's server copy, login, sync and
 * draft helpers through an instance whose setUp and tearDown run around each test. One test
 * appends a size limit to the server's configuration, one deletes the template's resource so
 * packaging fails and the draft survives with a reopen prompt, and one copies a pre-fill so that
 * sending the first opens the second. send() plays the recipient picker by hand and returns its
 * result to the editor between stop and restart, as Android does.
 */
package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.Draft;
import com.teldaren.forms.model.FormValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.UUID;

/** The send beyond the plain one: the size limit, the "packaging failed" prompt, and the next pre-fill after a send. */
@RunWith(RobolectricTestRunner.class)
public class SendFormTest {
    /** ServerJobsTest's server, start, login, sync and draft steps, used as they are. */
    private final ServerJobsTest app = new ServerJobsTest();
    /**
     * Application context that the DataAccess singleton is looked up with.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        app.setUp();
    }

    @After
    public void tearDown() throws Exception {
        app.tearDown();
    }

    /** Appends lines to a file of the test's copy of the stand-in's data. */
    private void append(String name, String lines) throws Exception {
        // APPEND needs the file to exist already; callers start their text with a newline in case
        // the last line has none.
        Files.write(new File(app.server.dataFolder(), name).toPath(), lines.getBytes(StandardCharsets.UTF_8),
            StandardOpenOption.APPEND);
    }

    /** Sends by the menu through the picker (its first entry chosen when none is), handing the result back as Android does. */
    private void send(ActivityController<EditDraftActivity> controller) throws Exception {
        EditDraftActivity edit = controller.get();
        shadowOf(edit).clickMenuItem(R.id.editdraft_menuSend);
        // The picker is started for a result; the assertion checks that the same intent also heads
        // the list of started activities.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(pick, shadowOf(edit).getNextStartedActivity());
        // Paused and stopped while the picker covers the editor, and restarted and resumed after
        // the result, in the order Android uses.
        controller.pause().stop();
        SelectRecipientsActivity select = Robolectric.buildActivity(SelectRecipientsActivity.class, pick).setup().get();
        app.await("recipients", () -> select.displayItems != null && !select.displayItems.isEmpty());
        ListView list = select.getListView();
        // Mandatory recipients are already selected; the first row is clicked only when nothing
        // is.
        if (select.selectedRecipients.isEmpty())
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(select).clickMenuItem(R.id.selectrecipients_menuSend);
        shadowOf(edit).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        controller.restart().resume();
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aDraftOverTheCompanysSizeLimitIsRefusedWithItsSizeAndOneAtTheLimitGoesToThePicker() throws Exception {
        // Limit of 1 MB, appended before login so the sync brings it to the app.
        append("configuration.properties", "\nMaxDispatchSizeMB=1\n");
        EditDraftActivity edit = app.startDraft(app.ready(), "Delivery Note").get();
        ServerJobsTest.field(edit, "Page1@Customer").setValue(FormValue.ofText("Harbor Supplies"));
        edit.draft.saveIfDirty();
        // A photo-sized data file brings the draft to 1,000,001 bytes: one byte over 1 MB (decimal).
        File photo = new File(edit.draft.getDataFolder(), "photo.jpg");
        photo.getParentFile().mkdirs();
        photo.createNewFile();
        // Pads the draft to exactly 1,000,001 bytes: for a 40,000-byte draft the photo gets
        // 960,001 bytes.
        long rest = 1000001 - edit.draft.getDraftSize();
        try (RandomAccessFile f = new RandomAccessFile(photo, "rw")) {
            f.setLength(rest);
        }
        shadowOf(edit).clickMenuItem(R.id.editdraft_menuSend);
        ServerJobsTest.idle();
        // The message gives the size as 1.000001 MB against a limit of 1, so megabytes here are
        // decimal, and no picker is started.
        assertEquals(edit.getString(R.string.editdraft_dispatchTooLarge, 1.000001, 1), latestMessage());
        assertNull(shadowOf(edit).getNextStartedActivity());

        try (RandomAccessFile f = new RandomAccessFile(photo, "rw")) {
            // One byte smaller gives exactly 1,000,000 bytes, which is at the limit and accepted.
            f.setLength(rest - 1);
        }
        shadowOf(edit).clickMenuItem(R.id.editdraft_menuSend);
        assertEquals(SelectRecipientsActivity.class.getName(),
            shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFormThatCannotBePackagedKeepsItsDraftAndThePromptsYesReopensIt() throws Exception {
        ActivityController<EditDraftActivity> controller = app.startDraft(app.ready(), "Delivery Note");
        EditDraftActivity edit = controller.get();
        UUID draftId = edit.draftId;
        ServerJobsTest.field(edit, "Page1@Customer").setValue(FormValue.ofText("Harbor Supplies"));
        // The template's resource is gone, so the packaged form cannot be opened again to verify it.
        DataAccess data = DataAccess.getInstance(context);
        // assertTrue makes sure the file existed, so the failure that follows really comes from
        // the missing resource.
        assertTrue(data.getResourceFile(ServerJobsTest.DELIVERY_NOTE).delete());
        send(controller);
        ServerJobsTest.idle();

        // The editor closes, but the draft is kept and nothing is queued for upload.
        assertTrue(edit.isFinishing());
        assertNotNull(data.getDraft(draftId));
        assertTrue(data.getPendingUploads().isEmpty());
        assertEquals(edit.getString(R.string.common_formSendingFailed, "Delivery Note"), latestMessage());
        // Yes on the prompt starts the editor again with the kept draft's id.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerJobsTest.idle();
        Intent reopen = shadowOf(edit).getNextStartedActivity();
        assertEquals(EditDraftActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals(draftId, reopen.getSerializableExtra("draftId"));
        ActivityController<EditDraftActivity> again = Robolectric.buildActivity(EditDraftActivity.class, reopen).setup();
        app.await("draft load", () -> again.get().draft != null);
        // The reopened draft still holds the value set before sending.
        assertEquals("Harbor Supplies", ServerJobsTest.field(again.get(), "Page1@Customer").getValue().toString());
    }

    /** PreFillAutoOpen is NextLater: the later pre-fill's draft follows the earlier one's send; after the last the editor closes. */
    @Test
    public void sendingAPreFillOpensTheNextLaterPreFillAndTheLastOneClosesTheEditor() throws Exception {
        File preFills = new File(app.server.dataFolder(), "prefills");
        // Copies the first pre-fill's files with a different key suffix, customer and a later
        // date, so the server offers a second pre-fill.
        Files.write(new File(preFills, "delivery-101.properties").toPath(), new String(Files.readAllBytes(
            new File(preFills, "delivery-100.properties").toPath()), StandardCharsets.UTF_8)
            .replace("-000000000001", "-000000000002").replace("Harbor Supplies", "Hilltop Farms")
            .replace("2026-11-03", "2026-11-05").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(preFills, "delivery-101.xml").toPath(), new String(Files.readAllBytes(
            new File(preFills, "delivery-100.xml").toPath()), StandardCharsets.UTF_8)
            .replace("Harbor Supplies", "Hilltop Farms").getBytes(StandardCharsets.UTF_8));
        // The key produced by the suffix replacement above.
        UUID later = UUID.fromString("3f7a5d66-0000-4000-8000-000000000002");
        MainActivity home = app.ready();
        app.await("second pre-fill", () -> ServerJobsTest.available(later));

        home.findViewById(R.id.main_preFills).performClick();
        PreFillListActivity list = ServerJobsTest.next(home, PreFillListActivity.class);
        ListView rows = list.getListView();
        app.await("pre-fills list", () -> rows.getAdapter().getCount() == 2);
        // Sorted by name: Harbor Supplies (3 November) before Hilltop Farms (5 November).
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        app.await("draft start", () -> shadowOf(list).peekNextStartedActivity() != null);
        ActivityController<EditDraftActivity> first =
            Robolectric.buildActivity(EditDraftActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        app.await("draft load", () -> first.get().draft != null);
        assertEquals("Harbor Supplies", ServerJobsTest.field(first.get(), "Page1@Customer").getValue().toString());

        send(first);
        // After the first send the editor finishes itself and starts the next pre-fill's draft.
        app.await("next pre-fill", () -> shadowOf(first.get()).peekNextStartedActivity() != null);
        assertTrue(first.get().isFinishing());
        Intent next = shadowOf(first.get()).getNextStartedActivity();
        // The draft is looked up by the intent's draftId; its pre-fill key must be the copied one.
        Draft nextDraft = DataAccess.getInstance(context).getDraft((UUID) next.getSerializableExtra("draftId"));
        assertEquals(later, nextDraft.preFillResourceKey);
        ActivityController<EditDraftActivity> second = Robolectric.buildActivity(EditDraftActivity.class, next).setup();
        app.await("draft load", () -> second.get().draft != null);
        assertEquals("Hilltop Farms", ServerJobsTest.field(second.get(), "Page1@Customer").getValue().toString());

        send(second);
        ServerJobsTest.idle();
        assertTrue(second.get().isFinishing());
        // After the last pre-fill nothing is started, and the editor just closes.
        assertNull(shadowOf(second.get()).getNextStartedActivity());
    }
}
