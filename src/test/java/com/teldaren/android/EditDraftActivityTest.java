/*
 * Tests the draft editor with the delivery-note template from the server data folder under stubs.
 * startDraft packs the template into a project's template resource and starts a draft through
 * ListScreenRows. Before packing, a test may retype Text regions in the schema or add page
 * controls to the layout. It then opens the draft, acts on region views, menu items or page
 * buttons, and checks the draft's data source, started intents or shown dialogs. Sketch and camera
 * results come back through pause, receiveResult and resume, in the order used when the activity
 * returns to the front.
 */
package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.teldaren.app.common.Project;
import com.teldaren.app.common.StartDraftTask;
import com.teldaren.forms.model.InkDocument;
import com.teldaren.forms.model.ScalarRegion;
import com.teldaren.forms.view.TextRegionView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

/** A draft of the stand-in server's delivery-note template, started and edited in EditDraftActivity. */
@RunWith(RobolectricTestRunner.class)
public class EditDraftActivityTest {
    /**
     * A relative path, resolved against the directory the tests run in.
     */
    private static final String TEMPLATE = "stubs/server/data/templates/delivery-note/";
    private ListScreenRows rows;
    private Project project;
    /** Page controls added to the template's page layout. */
    private String controls = "";

    @Before
    public void signIn() throws Exception {
        // Each test gets fresh rows and a project named Site to file drafts under. A test wanting
        // a draft without a project passes null instead.
        rows = new ListScreenRows();
        project = rows.project("Site");
    }

    /**
     * Stores the template as a resource of the project (a v3 envelope holding one .eform zip) and starts a draft of it
     * with StartDraftTask. regionAndType turns named Text regions into other types.
     */
    private UUID startDraft(Project project, String... regionAndType) throws Exception {
        String schema = new String(Files.readAllBytes(Paths.get(TEMPLATE + "schema.xml")), "UTF-8");
        // Works on pairs: {"Description", "Pen"} turns the schema's Description region from Text
        // into Pen. Only the exact Text-typed element is replaced, and a name not found in that
        // form leaves the schema unchanged.
        for (int i = 0; i < regionAndType.length; i += 2)
            schema = schema.replace("<RegionName>" + regionAndType[i] + "</RegionName><Type>Text</Type>",
                    "<RegionName>" + regionAndType[i] + "</RegionName><Type>" + regionAndType[i + 1] + "</Type>");
        // The zip holds the edited schema and the tablet layout, with the controls inserted before
        // every </Page>.
        byte[] eform = ListScreenRows.zip("schema.xml", schema.getBytes("UTF-8"),
                "layout.Tablet.xml", new String(Files.readAllBytes(Paths.get(TEMPLATE + "layout.Tablet.xml")), "UTF-8")
                        .replace("</Page>", controls + "</Page>").getBytes("UTF-8"));
        return rows.startDraft(rows.template("Delivery Note", project, eform));
    }

    /** The Text region's view on the first page. */
    private static TextRegionView textRegion(EditDraftActivity activity, String id) {
        return (TextRegionView) RegionCaptureTest.view(activity, id);
    }

    private static String value(EditDraftActivity activity, String id) {
        // Field names are qualified by page, such as "Page1@Customer", while region views are
        // found by the bare name.
        return ((ScalarRegion) activity.draft.getDataSource().getFieldByName(id)).getValue().toString();
    }

    @Test
    public void editedTextIsSavedOnPauseAndShownOnReopen() throws Exception {
        UUID draftId = startDraft(project);
        ActivityController<EditDraftActivity> first = rows.openDraft(draftId);
        textRegion(first.get(), "Customer").setText("Harbor Supplies");
        // Pausing saves the text. The full stop and destroy make the reopened activity read the
        // draft back from storage.
        first.pause().stop().destroy();

        EditDraftActivity reopened = rows.openDraft(draftId).get();
        assertEquals("Harbor Supplies", value(reopened, "Page1@Customer"));
        assertEquals("Harbor Supplies", textRegion(reopened, "Customer").getText().toString());
    }

    @Test
    public void emptyMandatoryFieldBlocksSendingUntilFilledIn() throws Exception {
        EditDraftActivity activity = rows.openDraft(startDraft(project)).get();
        shadowOf(activity).clickMenuItem(R.id.editdraft_menuSend);
        ShadowAlertDialog errors = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.editdraft_validationErrors), errors.getTitle().toString());
        // The only error is the empty mandatory Customer region, reported together with its page.
        assertEquals(1, errors.getItems().length);
        assertEquals("Enter a value for Customer on page 1.", errors.getItems()[0].toString());
        // Nothing is started while errors remain.
        assertNull(shadowOf(activity).getNextStartedActivity());

        textRegion(activity, "Customer").setText("Harbor Supplies");
        shadowOf(activity).clickMenuItem(R.id.editdraft_menuSend);
        // The template's OptionalRecipientRule is Always, so the recipient picker opens.
        assertEquals(SelectRecipientsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void draftWithoutProjectAsksForOneAndDeleteRemovesTheDraft() throws Exception {
        UUID draftId = startDraft(null);
        EditDraftActivity activity = rows.openDraft(draftId).get();
        // The project picker appears as a dialog fragment after set-up, so the test waits for its
        // tag.
        ListScreenRows.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("select_project_new_draft") != null);
        AlertDialog picker = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("select_project_new_draft")).getDialog();
        // Item 0 is the only project, Site, and picking it files the draft under it at once.
        shadowOf(picker).clickOnItem(0);
        assertEquals(project.projectKey, rows.data.getDraft(draftId).projectKey);

        shadowOf(activity).clickMenuItem(R.id.editdraft_menuDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Delete finishes the activity once the draft is removed.
        ListScreenRows.idleUntil(activity::isFinishing);
        assertNull(rows.data.getDraft(draftId));
    }

    @Test
    public void sketchStrokesComeBackIntoThePenRegion() throws Exception {
        ActivityController<EditDraftActivity> controller = rows.openDraft(startDraft(project, "Description", "Pen"));
        EditDraftActivity activity = controller.get();
        activity.openSketch("Page1@Description");
        Intent sketchIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SketchActivity.class.getName(), sketchIntent.getComponent().getClassName());

        SketchActivity sketch = Robolectric.buildActivity(SketchActivity.class, sketchIntent).setup().get();
        View canvas = sketch.findViewById(R.id.sketch_sketchview);
        // Down at (10,10), a move to (60,40) and up at (90,80), all within 20 ms, draw a single
        // stroke.
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 80, 0));
        sketch.findViewById(R.id.sketch_btnSave).performClick();

        // The result is delivered between pause and resume. The test then waits until
        // activity.draft is set before it reads the ink.
        controller.pause();
        shadowOf(activity).receiveResult(sketchIntent, shadowOf(sketch).getResultCode(), shadowOf(sketch).getResultIntent());
        controller.resume();
        ListScreenRows.idleUntil(() -> activity.draft != null);
        byte[] ink = activity.draft.getDataSource().getFieldByName("Page1@Description").getMobileInkData();
        // The three touch events are stored as one stroke in the Pen region's ink.
        assertEquals(1, InkDocument.deserialize(ink).getStrokeCount());
    }

    private static String button(String text, String action) {
        // Each action string closes its own ActionName so it can append elements such as URL or
        // Destination, and the helper then closes the Action element.
        return "<PageControl><Type>Button</Type><Bounds>300;560;100;50</Bounds><Text>" + text + "</Text>"
                + "<Action><ActionName>" + action + "</Action></PageControl>";
    }

    @Test
    public void pageButtonsOpenTheAddressAndTheResourceAndWarnOnTheLastPage() throws Exception {
        controls = button("Web", "GoToURL</ActionName><URL>example.org/help</URL>")
                + button("Map", "ViewResource</ActionName><ResourceName>map.png</ResourceName>")
                + button("Next", "ChangePage</ActionName><Destination>NextPage</Destination>");
        EditDraftActivity activity = rows.openDraft(startDraft(project)).get();
        View page = (View) activity.formView;

        ScriptJobsTest.find(page, "Web").performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://example.org/help", web.getDataString());

        ScriptJobsTest.find(page, "Map").performClick();
        // The Map button shows dialog id 0 through the activity instead of starting another
        // activity.
        assertEquals(Integer.valueOf(0), shadowOf(activity).getLastShownDialogId());

        // The template has one page: the host shows the form's warning.
        ScriptJobsTest.find(page, "Next").performClick();
        // The warning arrives as an "error_message" dialog fragment after the click, so the test
        // waits for it.
        ListScreenRows.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("error_message") != null);
        DialogFragment shown = (DialogFragment) activity.getFragmentManager().findFragmentByTag("error_message");
        assertEquals("This is the last visible form page.", shadowOf((AlertDialog) shown.getDialog()).getMessage().toString());
    }

    /** The platform's media provider, which Android asks to scan the camera's file:// output (targetSdk 23); it keeps the file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Puts a file Uri for the path in arg under EXTRA_STREAM. Every other operation returns an
         * empty result.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraPhotoIsCopiedIntoTheDraftAndSetOnItsRegion() throws Exception {
        // Registered under the media store authority so the scan request that follows the camera
        // result has a provider to reach.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ActivityController<EditDraftActivity> controller = rows.openDraft(startDraft(project, "Description", "Camera"));
        EditDraftActivity activity = controller.get();
        activity.capturePhoto("Page1@Description");
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Writes three bytes to the path the camera intent named, as a camera app would.
        Files.write(photo.toPath(), new byte[] { 1, 2, 3 });

        controller.pause();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        controller.resume();
        // pendingDataFileImport is cleared when the import ends. A 3-byte file in the draft's data
        // folder and a missing original then show that the photo was moved into the draft.
        ListScreenRows.idleUntil(() -> activity.pendingDataFileImport == null);
        String dataFile = activity.draft.getDataSource().getFieldByName("Page1@Description").getDataFile();
        assertEquals(3, new File(activity.draft.getDataFolder(), dataFile).length());
        assertFalse(photo.exists());
    }
}
