/*
 * Drives whole user paths from a real login against a forms server started for each test: settings
 * screens, log mailing, importing old drafts, the update prompt and crash reporting. The login
 * helper and the next and idle helpers come from ServerJobsTest. Tests read and change the
 * server's data folder directly: they copy templates from it, delete its update package and count
 * its diagnostics files. setUp and tearDown bracket every test with a server start and stop and
 * with a save and restore of the default uncaught exception handler.
 */
package com.teldaren.android;

import static com.teldaren.android.ServerJobsTest.idle;
import static com.teldaren.android.ServerJobsTest.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.CheckBox;

import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.Device;
import com.teldaren.app.common.Draft;
import com.teldaren.app.common.XmlFormReader;
import com.teldaren.app.common.XmlFormWriter;
import com.teldaren.forms.model.Form;

import formsserver.FormsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

/** About, log viewer, data migration, application update and crash reports, each reached from the start. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private FormsServer server;
    private Thread.UncaughtExceptionHandler originalHandler;

    @Before
    public void setUp() throws Exception {
        // The process-wide handler is saved here and restored in tearDown, so a handler set during
        // one test does not carry into the next.
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        server = ServerJobsTest.startServerCopy();
    }

    @After
    public void tearDown() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
    }

    /** Start -> activation (ACT-1001) -> login (alice) against the stand-in -> the ready home screen. */
    private MainActivity loggedIn() {
        // A fresh ServerJobsTest instance is used only for its login flow, which returns the ready
        // home screen.
        return new ServerJobsTest().login("alice", "secret1");
    }

    /** Home menu Settings -> the user settings screen. */
    private UserSettingsActivity settings(MainActivity home) {
        assertTrue(shadowOf(home).clickMenuItem(R.id.main_menuSettings));
        return next(home, UserSettingsActivity.class);
    }

    /** Clicks a preference as its list row would. */
    static void click(PreferenceActivity activity, String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        int position = 0;
        // This is a linear search by key over the screen's top-level preferences. An unknown key
        // runs past the end, and getPreference then fails instead of the loop ending.
        while (!key.equals(screen.getPreference(position).getKey()))
            position++;
        // A null parent and view with the found position act as a tap on that row; the idle then
        // lets the started screen and any posted work run.
        screen.onItemClick(null, null, position, 0);
        idle();
    }

    @Test
    public void aboutShowsVersionDeviceCompanyAndUser() throws Exception {
        UserSettingsActivity settings = settings(loggedIn());
        click(settings, "usersettings_about");
        AboutActivity about = next(settings, AboutActivity.class);
        Device device = DataAccess.getInstance(context).getDevice();
        // The company id is checked as the string "12", because summaries are text.
        assertEquals("1.0", about.findPreference("about_software_version").getSummary());
        assertEquals(device.serial, about.findPreference("about_device").getSummary());
        assertEquals("Example Services", about.findPreference("about_companyName").getSummary());
        assertEquals("12", about.findPreference("about_companyId").getSummary());
        assertEquals("alice", about.findPreference("about_username").getSummary());
    }

    @Test
    public void logViewerShowsTheCollectedLogAndMailsIt() throws Exception {
        UserSettingsActivity settings = settings(loggedIn());
        click(settings, "usersettings_log");
        LogActivity log = next(settings, LogActivity.class);
        String text = log.logView.getText().toString();
        // The header starts with the device key from DataAccess and contains the signed-in user
        // name.
        assertTrue(text, text.startsWith("DeviceKey: " + DataAccess.getInstance(context).getDevice().deviceKey));
        assertTrue(text, text.contains("UserName: alice"));
        // After the header, the device log (the logcat stand-in): the app's own lines.
        String logcat = text.substring(text.indexOf("UserName: alice"));
        assertTrue(text, logcat.contains("D/DownloadService: startWaitingDownloads"));

        assertTrue(shadowOf(log).clickMenuItem(R.id.log_menuSend));
        Intent mail = shadowOf(log).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(log.getString(R.string.log_messageRecipient), mail.getData().getSchemeSpecificPart());
        assertEquals(log.getString(R.string.log_messageSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body must equal the whole visible text, header included.
        assertEquals(text, mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void migrationImportsTheOldFoldersDrafts() throws Exception {
        UserSettingsActivity settings = settings(loggedIn());
        UUID userKey = DataAccess.getInstance(context).getCurrentUser().userKey;
        UUID draftKey = UUID.randomUUID();
        // This fixed key is written into the saved data below, so the imported draft's
        // formTemplateResourceKey can be checked against it.
        UUID templateKey = UUID.fromString("2e6f4c55-0000-4000-8000-000000000002");
        // The old app's data folder: drafts/<user>/<draft>/eform/{schema.xml,data.xml}.
        File eform = new File(Environment.getExternalStorageDirectory(),
            "Field2Base/drafts/" + userKey + "/" + draftKey + "/eform");
        // mkdirs returns true only when it creates the folder, so a folder left over from an
        // earlier run fails here.
        assertTrue(eform.mkdirs());
        File schema = new File(eform, "schema.xml");
        Files.copy(new File(server.dataFolder(), "templates/delivery-note/schema.xml").toPath(), schema.toPath());
        XmlFormReader reader = new XmlFormReader(schema);
        Form form = Form.load(reader, null);
        reader.close();
        // The draft title is later expected to be the form's name, and its template key to be this
        // one.
        form.setTemplateResourceId(templateKey);
        XmlFormWriter writer = new XmlFormWriter(new File(eform, "data.xml"));
        form.saveData(writer);
        writer.close();

        click(settings, "usersettings_migratedata");
        MigrateDataActivity migrate = next(settings, MigrateDataActivity.class);
        ((CheckBox) migrate.findViewById(R.id.migratedata_updateDatabase)).setChecked(true);
        migrate.findViewById(R.id.migratedata_importDrafts).performClick();
        idle();

        assertEquals(migrate.getString(R.string.migratedata_done),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The draft files are expected in the app's files folder under the same
        // drafts/user/draft/eform layout.
        assertTrue(new File(context.getFilesDir(), "drafts/" + userKey + "/" + draftKey + "/eform/data.xml").exists());
        Draft draft = DataAccess.getInstance(context).getDraft(draftKey);
        assertEquals(userKey, draft.userKey);
        assertEquals(form.getName(), draft.title);
        assertEquals(templateKey, draft.formTemplateResourceKey);
        // Exactly one draft for the user shows the import added this draft once and nothing else.
        assertEquals(1, DataAccess.getInstance(context).getUserDrafts(userKey, "Title").size());
    }

    @Test
    public void updateOfferedAfterSyncIsDownloadedAndOpenedForInstall() throws Exception {
        MainActivity home = loggedIn();
        // The update prompt is expected to be the latest alert right after login, with no other
        // step in between.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.main_updateAvailable), shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install is a VIEW intent with the APK MIME type, and the downloaded file must match
        // the server's package byte for byte.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertArrayEquals(Files.readAllBytes(new File(server.dataFolder(), "downloads/forms-update.apk").toPath()),
            Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void updateIsOfferedOnceADayAndAFailedDownloadIsShown() throws Exception {
        MainActivity home = loggedIn();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Removing the package from the server's folder before accepting makes the download fail;
        // the error text expected is common_errorFmt with "Not Found".
        assertTrue(new File(server.dataFolder(), "downloads/forms-update.apk").delete());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(home.getString(R.string.common_errorFmt, "Not Found"),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failed download, no install screen is started.
        assertNull(shadowOf(home).getNextStartedActivity());

        // The reset clears the record of shown dialogs, so the null check below sees only dialogs
        // from the second launch.
        ShadowAlertDialog.reset();
        // A second home screen on the same day must not offer the update again.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void crashIsReportedToTheServer() throws Exception {
        loggedIn();
        // An exception thrown on a separate thread is uncaught there, so it reaches the default
        // handler in place during the test.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        // join waits for the thread to end, and idle then lets any work posted to the main looper
        // finish before the server's files are counted.
        crashing.join();
        idle();

        File[] reports = new File(server.dataFolder(), "state/diagnostics").listFiles();
        assertNotNull(reports);
        // Exactly one non-empty report is expected for the single crash.
        assertEquals(1, reports.length);
        assertTrue(reports[0].length() > 0);
    }
}
