/*
 * Exercises the regions of EditDraftActivity that get their data from outside the form: scanner,
 * recorder, video and gallery results, the in-app audio recorder, GPS fixes, e-mail recipients,
 * the date/time dialog and pen options. Each test retypes Text regions of the delivery-note
 * template by rewriting its schema text, stores the template under a project and opens a draft of
 * it. Region views are found by matching each view's region against the data-source field. Other
 * apps' results arrive in the pause, result, resume order, and MediaProvider resolves the content
 * URIs they return to temporary files.
 */
package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.zxing.integration.android.IntentIntegrator;
import com.teldaren.app.common.Project;
import com.teldaren.forms.model.InkDocument;
import com.teldaren.forms.model.Region2;
import com.teldaren.forms.model.ScalarRegion;
import com.teldaren.forms.model.Stroke;
import com.teldaren.forms.view.DateRegionView;
import com.teldaren.forms.view.DateTimePickerDialog;
import com.teldaren.forms.view.FormViewContract;
import com.teldaren.forms.view.PenOptions;
import com.teldaren.forms.view.PenOptionsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The regions filled through other apps, the recorder dialog, location, pickers and pen options in EditDraftActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegionCaptureTest {
    /**
     * A relative path, so the tests must run from the directory that holds stubs.
     */
    private static final String TEMPLATE = "stubs/server/data/templates/delivery-note/";
    private ListScreenRows rows;
    private Project project;

    @Before
    public void signIn() throws Exception {
        // A new store and project for each test, so templates and drafts never carry over between
        // tests.
        rows = new ListScreenRows();
        project = rows.project("Site");
    }

    /**
     * Starts a draft of the delivery-note template, its Text regions retyped by quadruples of region name, type,
     * date/time format and schema keys to add; mobile stores the layout as the mobile one.
     */
    private UUID startDraft(boolean mobile, String... retype) throws Exception {
        // Each quadruple rewrites the first region with that RegionName. Its Text type becomes the
        // given type, the format goes into its DateTimeFormat, which must be empty, and the fourth
        // value is inserted just before EventValueChanged. For example, Address, GPS, empty, empty
        // turns only the Type into GPS. The name is read as a pattern, and only the fourth value
        // is quoted, so the type and format must not contain a dollar sign or a backslash. If
        // nothing matches, the schema is left as it was.
        String schema = new String(Files.readAllBytes(Paths.get(TEMPLATE + "schema.xml")), "UTF-8");
        for (int i = 0; i < retype.length; i += 4)
            schema = Pattern.compile("(<RegionName>" + retype[i] + "</RegionName><Type>)Text(</Type>.*?<DateTimeFormat>)"
                    + "(</DateTimeFormat>.*?)(<EventValueChanged>)", Pattern.DOTALL).matcher(schema)
                    .replaceFirst("$1" + retype[i + 1] + "$2" + retype[i + 2] + "$3" + Matcher.quoteReplacement(retype[i + 3]) + "$4");
        // Both variants start from the tablet layout; for mobile only the LayoutKind changes, and
        // the file is stored as layout.Mobile.xml.
        String layout = new String(Files.readAllBytes(Paths.get(TEMPLATE + "layout.Tablet.xml")), "UTF-8");
        if (mobile)
            layout = layout.replace("<LayoutKind>Tablet</LayoutKind>", "<LayoutKind>Mobile</LayoutKind>");
        // The template is a zip holding the schema and one layout, created under the project, and
        // the draft is started from it.
        return rows.startDraft(rows.template("Delivery Note", project, ListScreenRows.zip("schema.xml", schema.getBytes("UTF-8"),
                mobile ? "layout.Mobile.xml" : "layout.Tablet.xml", layout.getBytes("UTF-8"))));
    }

    private static Region2 region(EditDraftActivity activity, String id) {
        return activity.draft.getDataSource().getFieldByName("Page1@" + id);
    }

    /** The view of a region on the first page. */
    static View view(EditDraftActivity activity, String id) {
        // Takes the first child of formView's first child as page one and searches only its direct
        // children, so a region view nested deeper would not be found.
        ViewGroup page = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.formView).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < page.getChildCount(); i++)
            if (page.getChildAt(i) instanceof FormViewContract && ((FormViewContract) page.getChildAt(i)).init() == region(activity, id))
                return page.getChildAt(i);
        // Makes a missing region fail the test with its id.
        throw new AssertionError("no view for " + id);
    }

    /** Opens the region view's context menu and picks an item. */
    private static void pickFromMenu(View view, int itemId) {
        // Builds the menu a long press would build and asserts that the item is present before
        // running it, so a missing item fails clearly.
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        assertNotNull(menu.findItem(itemId));
        menu.performIdentifierAction(itemId, 0);
    }

    /** What Android does when the other app returns: the screen pauses, gets the result, resumes and reopens the draft. */
    private static void returnResult(ActivityController<EditDraftActivity> controller, Intent request, Intent data) throws Exception {
        EditDraftActivity activity = controller.get();
        controller.pause();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        controller.resume();
        // Waits until pendingDataFileImport is null, so the file named by the result has been
        // imported before any assertion reads the region.
        ListScreenRows.idleUntil(() -> activity.pendingDataFileImport == null);
    }

    /** The platform's media store: content URIs of captured or picked media and the files they stand for (_data). */
    public static class MediaProvider extends ContentProvider {
        /**
         * Maps each content URI handed out by result() to the path of its temp file; query knows
         * only these URIs.
         */
        final Map<Uri, String> files = new HashMap<>();

        /** Writes a media file and returns the result Intent of an app that made or picked it. */
        Intent result(String uri, String name, int length) throws Exception {
            // Each call makes a new temp directory, so files with the same name never collide.
            File file = new File(Files.createTempDirectory("media").toFile(), name);
            // The file holds length zero bytes, so copies are compared by length.
            Files.write(file.toPath(), new byte[length]);
            files.put(Uri.parse(uri), file.getPath());
            return new Intent().setData(Uri.parse(uri));
        }

        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The cursor has the requested columns and, for a known URI, one row holding the path.
            // That row has a single value, so the projection must have exactly one column, such as
            // _data, or addRow throws. An unknown URI gives an empty cursor.
            MatrixCursor cursor = new MatrixCursor(p);
            if (files.containsKey(u)) cursor.addRow(new Object[] { files.get(u) });
            return cursor;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The region's data file is a copy (named <uuid><extension>) of the media file, which stays in place. */
    private static void assertCopied(EditDraftActivity activity, String id, MediaProvider media, String uri) {
        // The copy must keep the source's extension (clip.amr gives .amr), have the same length in
        // the draft's data folder, and leave the source in place.
        String dataFile = region(activity, id).getDataFile();
        File source = new File(media.files.get(Uri.parse(uri)));
        assertTrue(dataFile, dataFile.endsWith(source.getName().substring(source.getName().lastIndexOf('.'))));
        assertEquals(source.length(), new File(activity.draft.getDataFolder(), dataFile).length());
        assertTrue(source.exists());
    }

    @Test
    public void scannerRecorderVideoAndGalleryResultsAreWrittenIntoTheirRegions() throws Exception {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // IntentIntegrator sends its SCAN intent only to an installed scanner app.
        String scanner = IntentIntegrator.TARGET_BARCODE_SCANNER_ONLY.get(0);
        ComponentName scanActivity = new ComponentName(scanner, scanner + ".CaptureActivity");
        ShadowPackageManager packages = shadowOf(rows.context.getPackageManager());
        // The scanner activity gets a SCAN filter with the default category, so intent resolution
        // finds an installed app.
        packages.addActivityIfNotPresent(scanActivity);
        IntentFilter scan = new IntentFilter(scanner + ".SCAN");
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(scanActivity, scan);
        // Address becomes Barcode, Description Audio, TransactionId Video and CardLast4 Camera,
        // none with a date format or extra schema.
        ActivityController<EditDraftActivity> controller = rows.openDraft(startDraft(false, "Address", "Barcode", "", "",
                "Description", "Audio", "", "", "TransactionId", "Video", "", "", "CardLast4", "Camera", "", ""));
        EditDraftActivity activity = controller.get();

        view(activity, "Address").performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(scanner + ".SCAN", request.getAction());
        assertEquals(scanner, request.getPackage());
        // The scanner's SCAN_RESULT text is written into the region and shown in its view.
        returnResult(controller, request, new Intent().putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        assertEquals("4006381333931", ((ScalarRegion) region(activity, "Address")).getValue().toString());
        assertEquals("4006381333931", ((TextView) view(activity, "Address")).getText().toString());

        // Audio goes to a recorder app, with the size limit (MediaCaptureMaxFileSizeBytes, default 5 MB).
        view(activity, "Description").performClick();
        request = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, request.getAction());
        assertEquals(5000000L, request.getLongExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 0));
        // The recorder's content URI is resolved through MediaProvider to its file, which is then
        // copied into the draft.
        returnResult(controller, request, media.result("content://media/external/audio/media/7", "clip.amr", 40));
        assertCopied(activity, "Description", media, "content://media/external/audio/media/7");

        // Video: the capture app with size and length limits at low quality.
        view(activity, "TransactionId").performClick();
        request = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, request.getAction());
        assertEquals(5000000L, request.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0));
        assertEquals(30, request.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        assertEquals(0, request.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
        returnResult(controller, request, media.result("content://media/external/video/media/8", "walk.mp4", 60));
        assertCopied(activity, "TransactionId", media, "content://media/external/video/media/8");

        // An image from the gallery, chosen in the photo region's menu.
        pickFromMenu(view(activity, "CardLast4"), R.id.libformview_imagePick);
        request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, request.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.getData());
        returnResult(controller, request, media.result("content://media/external/images/media/9", "site.png", 80));
        assertCopied(activity, "CardLast4", media, "content://media/external/images/media/9");
        // With its picture the region offers Erase, and no View (which opened photos as video).
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        view(activity, "CardLast4").createContextMenu(menu);
        assertNotNull(menu.findItem(R.id.libformview_mediaErase));
        assertNull(menu.findItem(R.id.libformview_mediaPlay));
    }

    @Test
    public void withoutARecorderAppTheInAppRecorderFillsTheAudioRegion() throws Exception {
        // Strict checking makes a start with no resolving app fail. With no recorder app
        // installed, the click therefore ends in the activity's own recorder dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Every source reports a duration of 3000 ms and no preparation delay, so playback in the
        // dialog has a length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        EditDraftActivity activity = rows.openDraft(startDraft(false, "Description", "Audio", "", "")).get();
        view(activity, "Description").performClick();
        // The recorder fragment appears some time after the click, in the platform fragment
        // manager under the tag capture_audio.
        ListScreenRows.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("capture_audio") != null);
        MediaDialogFragment recorder = (MediaDialogFragment) activity.getFragmentManager().findFragmentByTag("capture_audio");
        Dialog dialog = recorder.getDialog();
        // The recording is written directly into the draft's data folder with a .3gp extension.
        assertEquals(activity.draft.getDataFolder(), new File(recorder.filePath).getParentFile());
        assertTrue(recorder.filePath.endsWith(".3gp"));

        dialog.findViewById(R.id.mediadlg_record).performClick();
        Files.write(Paths.get(recorder.filePath), new byte[32]); // what the microphone gave
        // Stopping once the file has bytes enables the Done button in the title.
        dialog.findViewById(R.id.mediadlg_stop).performClick();
        View done = dialog.findViewById(R.id.mediadlg_title_done);
        assertTrue(done.isEnabled());
        done.performClick();
        // The region keeps only the file name, relative to the draft's data folder, and now counts
        // as complete.
        assertEquals(new File(recorder.filePath).getName(), region(activity, "Description").getDataFile());
        assertTrue(region(activity, "Description").isComplete());
    }

    @Test
    public void locationFillsTheGpsRegionAndAnEmailRegionAddsItsRecipient() throws Exception {
        // Address becomes a GPS region; Description becomes an Email region, and the extra schema
        // element makes it a recipient.
        ActivityController<EditDraftActivity> controller = rows.openDraft(startDraft(false, "Address", "GPS", "", "",
                "Description", "Email", "", "<EmailRegionIsRecipient>true</EmailRegionIsRecipient>"));
        EditDraftActivity activity = controller.get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.8198);
        fix.setLongitude(-1.088);
        fix.setTime(System.currentTimeMillis());
        // The fix is fed to the location service, and idling the main looper delivers it to the
        // region.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The region shows latitude and longitude as plain decimals joined by a comma, while the
        // map URI pads both to five decimals (1.5 becomes 1.50000) and labels the query with the
        // region name.
        assertEquals("50.8198,-1.088", ((TextView) view(activity, "Address")).getText().toString());
        // Its menu shows the place in a maps app.
        pickFromMenu(view(activity, "Address"), R.id.libformview_mapLocation);
        assertEquals("geo:50.81980,-1.08800?q=50.81980,-1.08800(Address)", shadowOf(activity).getNextStartedActivity().getData().toString());

        ((TextView) view(activity, "Customer")).setText("Harbor Supplies");
        ((TextView) view(activity, "Description")).setText("ops at harbor");
        // With an invalid address in the recipient region, Send shows an alert listing the
        // validation error instead of going on.
        shadowOf(activity).clickMenuItem(R.id.editdraft_menuSend);
        ShadowAlertDialog errors = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("The value is not a valid e-mail address"), Arrays.asList(errors.getItems()));
        ((TextView) view(activity, "Description")).setText(" ops@harbor.example ");
        // The surrounding spaces are trimmed, and the address is passed to
        // SelectRecipientsActivity in its emailRegionRecipients list.
        shadowOf(activity).clickMenuItem(R.id.editdraft_menuSend);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectRecipientsActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(Arrays.asList("ops@harbor.example"),
                picker.getStringArrayListExtra("com.teldaren.android.SelectRecipientsActivity.emailRegionRecipients"));
    }

    @Test
    public void dateTimeDialogSetsTheDateAndThePenOptionsDrawTheInk() throws Exception {
        // true selects the mobile layout; Address becomes a Date region with hours and minutes in
        // its format, and Description becomes a Pen region.
        EditDraftActivity activity = rows.openDraft(startDraft(true, "Address", "Date", "M/d/yyyy HH:mm", "",
                "Description", "Pen", "", "")).get();
        // In the mobile layout a date region with hours in its format is picked in the date/time dialog.
        DateRegionView date = (DateRegionView) view(activity, "Address");
        date.performClick();
        DateTimePickerDialog picker = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        picker.setDateTime(2026, 11, 15, 14, 30);
        // Setting the dialog's fields leaves the region unchanged until the positive button is
        // pressed.
        assertFalse(region(activity, "Address").isComplete());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected instant is built in UTC after clear(), so seconds and milliseconds are
        // zero; the region stores the picked wall time as UTC. Calendar months count from 0, so
        // month 11 is shown as 12 in the text.
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(2026, 11, 15, 14, 30);
        assertEquals(utc.getTime(), date.getDate());
        assertEquals("12/15/2026 14:30", date.getText().toString());
        // Reopened, the dialog starts from the region's value: Set keeps it.
        date.performClick();
        ((DateTimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(utc.getTime(), date.getDate());

        // The pen region's menu opens the pen options; a red pen of the fourth size then draws.
        View pen = view(activity, "Description");
        pickFromMenu(pen, R.id.libformview_penAndEraserOptions);
        PenOptionsDialog options = (PenOptionsDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) options.findViewById(R.id.libformview_penoptions_penColorOptionsPanel)).getChildAt(2).performClick();
        ((ViewGroup) options.findViewById(R.id.libformview_penoptions_penSizeOptionsPanel)).getChildAt(3).performClick();
        // Colour child 2 and size child 3 were clicked; closing the dialog applies them to the
        // form view's pen options.
        options.findViewById(R.id.libformview_penoptions_close).performClick();
        assertEquals(Color.RED, activity.formView.getPenOptions().color);
        long t = SystemClock.uptimeMillis();
        // Down, move and up events at increasing times and x positions draw a single stroke across
        // the pen view.
        pen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 8, 0));
        pen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 10, 0));
        // The stroke is read back from the region's stored mobile ink data, so this checks what
        // was saved, not only what was drawn.
        Stroke[] strokes = InkDocument.deserialize(region(activity, "Description").getMobileInkData()).getStrokes();
        assertEquals(1, strokes.length);
        assertEquals(Color.RED, strokes[0].getColor());
        // Size child 3 maps to DEFAULT_PEN_SIZES[3], the fourth size.
        assertEquals(PenOptions.DEFAULT_PEN_SIZES[3], strokes[0].getThickness());
    }
}
