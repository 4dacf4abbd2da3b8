/*
 * Exercises the background work that follows a login against the server run through
 * ServerJobsTest's helpers: the GPS log and its upload, the purge of old sent forms, the launcher
 * badge count, and the home screen's refresh on local broadcasts. Each test resets SyncScheduler's
 * singleton and borrows a ServerJobsTest for its server, login and wait helpers. Small helpers
 * force work to happen. serverSetting edits the server's configuration file. lastContact backdates
 * the last completed server contact so the next heartbeat runs an update. heartbeatAlarm fires the
 * next scheduled alarm and runs the services it started.
 */
package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.Spinner;

import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.GPSService;
import com.teldaren.app.common.Resource;
import com.teldaren.app.common.ResourceStore;
import com.teldaren.app.common.ServerContact;
import com.teldaren.app.common.SyncScheduler;
import com.teldaren.app.common.Upload;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The heartbeat's other background work, from the program's start against the server stand-in
 * (through ServerJobsTest's helpers): GPS tracking, the purge of old sent forms, the shortcut
 * badge, and the home screen refreshing on the sync's broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    /**
     * Every helper reaches DataAccess.getInstance and the system services through this context, so
     * they all see the same database and shadows.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ServerJobsTest jobs;

    @Before
    public void setUp() throws Exception {
        // SyncScheduler keeps its context (and purge thread) across tests in one class loader.
        Field instance = SyncScheduler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The ServerJobsTest instance serves as a helper, and its set-up and tear-down are called
        // by hand. Its server therefore starts after the scheduler reset above and stops in
        // tearDown.
        jobs = new ServerJobsTest();
        jobs.setUp();
    }

    @After
    public void tearDown() throws Exception {
        jobs.tearDown();
    }

    /**
     * Rewrites the server's configuration.properties in UTF-8. The assertion fails the test if the
     * text to replace is absent, so a replace that changes nothing cannot pass silently.
     */
    private void serverSetting(String from, String to) throws Exception {
        File config = new File(jobs.server.dataFolder(), "configuration.properties");
        String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains(from));
        Files.write(config.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /** Makes the next heartbeat's update due (the last contact ended the given minutes ago). */
    private void lastContact(long minutesAgo) {
        DataAccess data = DataAccess.getInstance(context);
        ServerContact last = data.getLastCompletedServerContact();
        // minutesAgo is a long, so the product cannot overflow. For example, 20 gives an end time
        // 1,200,000 ms ago, and 3 * 24 * 60 = 4,320 gives 259,200,000 ms ago.
        last.endTime = new Date(System.currentTimeMillis() - minutesAgo * 60 * 1000);
        data.updateRecordInstance(last);
    }

    private void heartbeatAlarm() throws Exception {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Fires only the earliest scheduled alarm, which these tests treat as the heartbeat.
        // runStartedServices then runs whatever that alarm started.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        jobs.runStartedServices();
    }

    /**
     * The fixed altitude of 12.5 is what the CSV assertions look for. Both the wall-clock time and
     * the elapsed-realtime stamp are set to now, so the fix counts as current.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(12.5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static List<String> lines(File file) {
        try {
            // A missing file reads as no lines, so await conditions can poll before the file is
            // created or after it has been sent away.
            return file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<>();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test
    public void gpsTrackingLogsFixesSendsTheFileAQuarterHourLaterAndStopsWhenTurnedOff() throws Exception {
        // Tracking is off in the server's default configuration, so it is turned on before the
        // login brings the settings to the device.
        serverSetting("GpsTrackingEnabled=false", "GpsTrackingEnabled=true");
        jobs.login("alice", "secret1");
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        jobs.await("gps listener", () -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());

        File csv = new File(context.getFilesDir(), "GPS/gpsdata.csv");
        shadowOf(locations).simulateLocation(fix(51.5, -0.125));
        // Two lines means a header row plus the first fix; the sent file's row 0 is that header,
        // starting with "DeviceUUID".
        jobs.await("first fix", () -> lines(csv).size() == 2);
        String device = DataAccess.getInstance(context).getDevice().deviceKey.toString();
        // Each data row begins with the device key and then the quoted altitude, with latitude and
        // longitude later in the row.
        assertTrue(lines(csv).get(1).startsWith(device + ",\"12.5\","));
        assertTrue(lines(csv).get(1).contains(",\"51.5\",\"-0.125\","));

        // A fix a quarter of an hour later sends the file (sendgps.ashx) and starts a new one.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        shadowOf(locations).simulateLocation(fix(51.6, -0.2));
        File sent = new File(jobs.server.dataFolder(), "state/gps");
        // The upload counts as done only when the server's state/gps folder holds exactly one file
        // and the local CSV has been removed.
        jobs.await("gps upload", () -> sent.isDirectory() && sent.list().length == 1 && !csv.exists());
        List<String> rows = Files.readAllLines(sent.listFiles()[0].toPath());
        // Three rows are the header, the first fix and the second fix, so the fix that triggered
        // the send is included in the sent file.
        assertEquals(3, rows.size());
        assertTrue(rows.get(0).startsWith("\"DeviceUUID\""));
        assertTrue(rows.get(2).contains(",\"51.6\",\"-0.2\","));

        // Turned off on the server: the heartbeat after the update that brings it stops the service.
        serverSetting("GpsTrackingEnabled=true", "GpsTrackingEnabled=false");
        // Drains the record of stopped services, so the later getNextStoppedService sees only the
        // stop caused by this change.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null)
            ;
        // Two heartbeats are needed. The first runs the update that downloads the changed setting,
        // and the second, once the setting is stored, is the one that stops GPSService.
        lastContact(20);
        heartbeatAlarm();
        jobs.await("setting", () -> Boolean.FALSE.equals(DataAccess.getInstance(context).getBooleanSetting("GpsTrackingEnabled")));
        heartbeatAlarm();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(GPSService.class.getName(), stopped.getComponent().getClassName());
    }

    /** A sent form (a FormDraft resource) sent the given days ago, still queued for upload or not. */
    private UUID sentForm(int daysAgo, boolean queued) {
        DataAccess data = DataAccess.getInstance(context);
        // 24L keeps the arithmetic in long: 40 days is 3,456,000,000 ms, which is beyond the int
        // range.
        Date time = new Date(System.currentTimeMillis() - daysAgo * 24L * 60 * 60 * 1000);
        Resource resource = new Resource();
        resource.resourceKey = UUID.randomUUID();
        resource.cargoType = "FormDraft";
        resource.friendlyName = "Sent " + daysAgo;
        resource.documentName = resource.friendlyName + ".eform";
        resource.timestamp = time;
        data.insertRecordInstance(resource);
        ResourceStore store = new ResourceStore();
        store.resourceKey = resource.resourceKey;
        store.status = "Available";
        store.cargoType = "FormDraft";
        store.documentTimestamp = time;
        data.insertRecordInstance(store);
        // A Failed upload row marks the form as still queued, and the purge keeps such forms.
        if (queued) {
            Upload upload = new Upload();
            upload.resourceKey = resource.resourceKey;
            upload.status = "Failed";
            data.insertRecordInstance(upload);
        }
        return resource.resourceKey;
    }

    private void awaitPurge() throws Exception {
        Field instance = SyncScheduler.class.getDeclaredField("instance");
        Field thread = SyncScheduler.class.getDeclaredField("syncThread");
        instance.setAccessible(true);
        thread.setAccessible(true);
        ((Thread) thread.get(instance.get(null))).join(10000);
    }

    private boolean exists(UUID key) {
        // Both the store row and the resource row must remain, so a half-deleted form counts as
        // gone.
        return DataAccess.getInstance(context).findResourceStore(key) != null
            && DataAccess.getInstance(context).getResource(key) != null;
    }

    @Test
    public void purgeDeletesOldSentFormsWithoutUploadAtMostEveryTwelveHours() throws Exception {
        jobs.login("alice", "secret1");
        UUID old = sentForm(40, false);
        UUID queued = sentForm(40, true);
        UUID recent = sentForm(10, false);
        // The services started by the login run the first purge.
        jobs.runStartedServices();
        awaitPurge();
        // Of the three forms, only the 40-day one without an upload is deleted; the queued one and
        // the 10-day one stay.
        assertFalse(exists(old));
        assertTrue(exists(queued));
        assertTrue(exists(recent));

        UUID later = sentForm(40, false);
        heartbeatAlarm();
        awaitPurge();
        // A purge this soon after the last one is skipped, so this fresh 40-day form survives.
        assertTrue(exists(later));

        DataAccess data = DataAccess.getInstance(context);
        // Moving LastPurgeTime back 13 hours (46,800,000 ms) puts it past the twelve-hour
        // interval, so the next heartbeat purges again.
        data.setLongSetting("LastPurgeTime", data.getLongSetting("LastPurgeTime") - 13 * 60 * 60 * 1000L);
        heartbeatAlarm();
        awaitPurge();
        assertFalse(exists(later));
        assertTrue(exists(queued));
    }

    @Test
    public void theShortcutBadgeShowsThePreFillCountAfterTheSync() throws Exception {
        // Registers a receiver for the badge action so the package manager can resolve one. The
        // badge broadcasts are then read back from the application's recorded broadcast intents.
        ComponentName launcher = new ComponentName("org.example.launcher", "org.example.launcher.BadgeReceiver");
        shadowOf(context.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(context.getPackageManager()).addIntentFilterForReceiver(launcher,
            new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        jobs.ready();
        // the login's import knows the pre-fill but has not downloaded it; its download counts it
        assertEquals(Integer.valueOf(0), badges().get(0));
        // The last badge count must reach 1 once the pre-fill's download has finished.
        jobs.await("badge", () -> badges().get(badges().size() - 1) == 1);
    }

    private static List<Integer> badges() {
        List<Integer> counts = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                // Every badge broadcast must name MainActivity as its class. A missing count reads
                // as -1, which never matches an expected value.
                assertEquals(MainActivity.class.getName(), intent.getStringExtra("badge_count_class_name"));
                counts.add(intent.getIntExtra("badge_count", -1));
            }
        return counts;
    }

    @Test
    public void phoneHomeStatusLineShowsTheLastContactOfTheHeartbeatsUpdate() throws Exception {
        jobs.login("alice", "secret1");
        // Four thousand three hundred twenty minutes back puts the last contact three days ago, so
        // the status line cannot say today until the later update records a new contact.
        lastContact(3 * 24 * 60);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServerJobsTest.idle();
        String today = home.getString(R.string.libf2butilities_common_today);
        assertFalse(ServerJobsTest.text(home, R.id.main_status).contains(today));
        jobs.await("status refresh", () -> ServerJobsTest.text(home, R.id.main_status).contains(today));
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletHomeListsRefreshOnTheSyncsBroadcasts() throws Exception {
        MainActivity home = jobs.ready();
        ListView preFills = home.findViewById(R.id.main_preFillsList);
        ListView drafts = home.findViewById(R.id.main_draftsList);
        ListView sentForms = home.findViewById(R.id.main_sentFormsList);
        Spinner projects = home.findViewById(R.id.resource_filter);
        // Waits for the pre-fill from the login's sync, so later counts start from a settled
        // screen.
        jobs.await("pre-fill", () -> preFills.getAdapter().getCount() == 1);

        // DATA_UPDATE_COMPLETE: the heartbeat's update brings a new project to the filter.
        int projectCount = projects.getAdapter().getCount();
        // Appends one project row to the server's projects.txt, so the filter must grow by exactly
        // one after the update.
        Files.write(new File(jobs.server.dataFolder(), "projects.txt").toPath(),
            "7a2d0e11-0000-4000-8000-000000000003|Repairs\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        lastContact(20);
        heartbeatAlarm();
        jobs.await("update", () -> projects.getAdapter().getCount() == projectCount + 1);

        // DRAFTS_CHANGED: a draft started from the forms list.
        ListView forms = home.findViewById(R.id.main_formsList);
        jobs.await("forms", () -> forms.getAdapter().getCount() > 0);
        assertEquals(0, drafts.getAdapter().getCount());
        // Clicking the first form starts a draft, and the DRAFTS_CHANGED broadcast makes the
        // drafts list show it.
        forms.performItemClick(forms.getAdapter().getView(0, null, forms), 0, 0);
        jobs.await("draft", () -> drafts.getAdapter().getCount() == 1);

        // SENT_FORMS_CHANGED, as the upload queue sends it after an upload.
        assertEquals(0, sentForms.getAdapter().getCount());
        sentForm(0, false);
        // Sent by hand because no upload runs here. The sent-forms list reloads on it and finds
        // the form that sentForm(0, false) just stored.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
            new Intent("com.teldaren.android.intent.action.SENT_FORMS_CHANGED"));
        jobs.await("sent form", () -> sentForms.getAdapter().getCount() == 1);
    }
}
