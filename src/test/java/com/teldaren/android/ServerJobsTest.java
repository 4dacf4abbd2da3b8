/*
 * End-to-end tests that drive the app's screens and services under Robolectric against a
 * FormsServer. setUp copies a fresh server for each test and stores its base URI in the default
 * shared preferences as sync_service_uri. The helpers build on one another. start, activate, login
 * and ready walk through the screens, each time taking the intent an activity started and building
 * the next one (next). startDraft, sendSiteInspection and syncedDraft work through the form flows.
 * await keeps running the started services and the main looper until a condition holds or 60
 * seconds pass. The fields services and startId carry state across await calls. tearDown destroys
 * the services, stops the server and deletes its data folder. Server-side results are checked by
 * reading files under the server's data folder, and a second device is imitated with plain HTTP
 * posts.
 */
package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.Draft;
import com.teldaren.app.common.HeartbeatService;
import com.teldaren.app.common.ProjectAdapter;
import com.teldaren.app.common.ResourceStore;
import com.teldaren.app.common.ServerContact;
import com.teldaren.app.common.SyncImportTest;
import com.teldaren.app.common.UserSession;
import com.teldaren.forms.model.FormValue;
import com.teldaren.forms.model.ScalarRegion;

import formsserver.FormsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The server-backed jobs from the program's start, against the forms-server stand-in: activation,
 * login (wrong password, expired password and its change), the heartbeat's sync (update, resource
 * downloads), the home screen's project chooser and list buttons, a draft started from the forms
 * list, filled in and sent (recipients, upload), and draft sync both ways. Services the app starts
 * are run as Android would run them (see await).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * The Robolectric application, used for DataAccess, the database path and system services.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reassigned when missAnUpload restarts the server, so tearDown always stops the current one.
     */
    FormsServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so no test sees another's server files, database or preferences.
        server = startServerCopy();
    }

    /** A fresh database (DataAccess starts again), AsyncTasks inline, and a fresh copy of the stand-in as the app's server. */
    public static FormsServer startServerCopy() throws Exception {
        // Resets DataAccess first, so that no device, user or server contact from an earlier test
        // survives into this one.
        SyncImportTest.resetDataAccess();
        // AsyncTasks run on the calling thread. The work a click starts is therefore done when
        // performClick and idle return, which lets the tests read status text at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A copy of the server data, so tests that edit projects.txt, templates or
        // configuration.properties change only their own copy.
        FormsServer server = FormsServer.startCopy();
        // commit writes synchronously, so the app reads this server's URI on its first contact.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("sync_service_uri", server.baseUri()).commit();
        return server;
    }

    @After
    public void tearDown() throws Exception {
        // Destroys every service this test built, ending their work before the server stops and
        // its folder is removed.
        for (ServiceController<? extends Service> service : services.values())
            service.destroy();
        server.stop();
        // Files.walk lists a directory before its contents. Sorting in reverse deletes the
        // children first, so each directory is empty when its turn comes. Try-with-resources
        // closes the stream.
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(server.dataFolder().toPath())) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    /**
     * One controller per service class name, kept across await calls so a running service gets
     * later starts, as on a device.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Shared start id, raised on every start made here and in the sticky-restart test, so each
     * onStartCommand gets a new, higher id.
     */
    private int startId;

    /** Runs the services the app asked to start, as Android would: one live instance per class. */
    void runStartedServices() throws Exception {
        // getNextStartedService removes each intent it returns, so the loop runs every requested
        // start exactly once and ends when the queue is empty.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            // A service that stopped itself is gone on a device, so the next start destroys the
            // old controller and creates a new instance. A live one is reused and only gets
            // onStartCommand.
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                if (service != null)
                    service.destroy();
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            // withIntent hands the service this start's intent; the flags are 0 and the start id
            // is the next in sequence.
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Lets the main looper, the started services and their threads work until done holds. */
    void await(String what, BooleanSupplier done) throws Exception {
        // A deadline of 60 seconds from now, for the whole wait.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Services run first, so that starts queued during the last idle are handled. Idling
            // the main looper then delivers what their threads posted.
            runStartedServices();
            idle();
            if (done.getAsBoolean())
                return;
            // The condition is checked before the deadline, so a condition that becomes true on
            // the last pass still passes. A timeout names what was awaited.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // The pause lets the services' own background threads make progress between passes.
            Thread.sleep(50);
        }
    }

    /**
     * False both while no resource store exists yet for the key and while its status is anything
     * other than "Available", for example "Canceled".
     */
    static boolean available(UUID resourceKey) {
        ResourceStore store = DataAccess.getInstance(RuntimeEnvironment.getApplication()).findResourceStore(resourceKey);
        return store != null && "Available".equals(store.status);
    }

    static void idle() {
        // Runs every task already posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the given one started last, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent. Calling next twice on the same activity
        // therefore checks its two starts in order, and a missing start fails with the screen's
        // name.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the new activity through create, start and resume, and the idle then lets
        // its first posted work run.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Resource keys from the server's data: two form templates and a pre-fill, checked through
     * their cargo types.
     */
    static final UUID SITE_INSPECTION = UUID.fromString("2e6f4c55-0000-4000-8000-000000000001");
    static final UUID DELIVERY_NOTE = UUID.fromString("2e6f4c55-0000-4000-8000-000000000002");
    static final UUID DELIVERY_PREFILL = UUID.fromString("3f7a5d66-0000-4000-8000-000000000001");

    /**
     * Built without an intent, as a launcher start.
     */
    MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Start -> activation with ACT-1001 -> the start screen again, which asks for a login. */
    LoginActivity activate() {
        // With no device stored yet, the start screen starts activation.
        ActivateActivity activate = next(start(), ActivateActivity.class);
        type(activate, R.id.activate_activationID, "ACT-1001");
        activate.findViewById(R.id.activate_activate).performClick();
        idle();
        // After a successful activation, the activation screen starts MainActivity, and that
        // screen, having no logged-in user, starts LoginActivity.
        return next(next(activate, MainActivity.class), LoginActivity.class);
    }

    MainActivity login(String user, String password) {
        LoginActivity login = activate();
        enter(login, user, password);
        // A successful login goes straight on to the home screen.
        return next(login, MainActivity.class);
    }

    /** Types the user and password into the login screen and taps Log in. */
    void enter(LoginActivity login, String user, String password) {
        type(login, R.id.login_username, user);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_login).performClick();
        idle();
    }

    @Test
    public void activationShowsTheServersErrorThenStoresCompanyAndDevice() throws Exception {
        ActivateActivity activate = next(start(), ActivateActivity.class);
        // An activation ID the server does not know is refused with "Not Found", which the screen
        // shows in its status line.
        type(activate, R.id.activate_activationID, "ACT-9999");
        activate.findViewById(R.id.activate_activate).performClick();
        idle();
        assertEquals(activate.getString(R.string.common_errorFmt, "Not Found"), text(activate, R.id.activate_status));
        // The refused attempt leaves no device stored, so the second attempt starts from a clean
        // state.
        assertNull(DataAccess.getInstance(context).getDevice());

        type(activate, R.id.activate_activationID, "ACT-1001");
        activate.findViewById(R.id.activate_activate).performClick();
        idle();
        DataAccess data = DataAccess.getInstance(context);
        // Company id and name come from the server's answer and are checked through DataAccess.
        assertEquals(12, data.getCompany().companyId);
        assertEquals("Example Services", data.getCompany().name);
        // The device key is whatever the server assigned, so only its presence is checked.
        assertNotNull(data.getDevice().deviceKey);
        next(next(activate, MainActivity.class), LoginActivity.class);
    }

    @Test
    public void loginRefusesAWrongPasswordSendsAnExpiredOneToItsChangeAndLogsIn() throws Exception {
        LoginActivity login = activate();
        enter(login, "alice", "wrong");
        assertEquals(login.getString(R.string.common_errorFmt, "Unauthorized"), text(login, R.id.login_status));
        // No user is stored after a refused login.
        assertNull(DataAccess.getInstance(context).getCurrentUser());
        // The refused login handed back its session number (1): only the activation's completed session 0 is left.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("Field2BaseDB").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals("0:1", DatabaseUtils.stringForQuery(db,
            "SELECT group_concat(LastSuccessfulFetch || ':' || (EndTime IS NOT NULL)) FROM ServerContact", null));
        db.close();

        // This user's password has expired, so the login goes to ChangePasswordActivity carrying
        // the user name rather than to the home screen.
        enter(login, "bob", "oldpass");
        ChangePasswordActivity change = next(login, ChangePasswordActivity.class);
        assertEquals("bob", change.username);
        type(change, R.id.changepassword_oldPassword, "oldpass");
        type(change, R.id.changepassword_newPassword, "newpass");
        type(change, R.id.changepassword_confirmPassword, "newpass");
        change.findViewById(R.id.changepassword_changePassword).performClick();
        idle();
        // After the change, the change screen opens the home screen itself, logged in, with the
        // forms button enabled.
        MainActivity home = next(change, MainActivity.class);
        assertEquals("bob", DataAccess.getInstance(context).getCurrentUser().userName);
        assertTrue(home.findViewById(R.id.main_forms).isEnabled());
    }

    /** On a tablet the change's answer comes while its screen is away; on return the home screen opens. */
    @Test
    @Config(qualifiers = "large")
    public void aPasswordChangeAnsweredWhileItsScreenIsAwayOpensTheHomeScreenOnReturn() throws Exception {
        LoginActivity login = activate();
        enter(login, "bob", "oldpass");
        ActivityController<ChangePasswordActivity> screen = Robolectric.buildActivity(ChangePasswordActivity.class,
            shadowOf(login).getNextStartedActivity()).setup();
        ChangePasswordActivity change = screen.get();
        type(change, R.id.changepassword_oldPassword, "oldpass");
        type(change, R.id.changepassword_newPassword, "newpass");
        type(change, R.id.changepassword_confirmPassword, "newpass");
        change.findViewById(R.id.changepassword_changePassword).performClick();
        // The screen is paused and stopped before idle delivers the change's answer, so the answer
        // arrives while the screen is in the background.
        screen.pause().stop();
        idle();
        // The home screen must start only after the screen comes back to the foreground, which
        // next checks.
        screen.restart().resume();
        idle();
        next(change, MainActivity.class);
        assertEquals("bob", DataAccess.getInstance(context).getCurrentUser().userName);
    }

    @Test
    public void aliceLogsInAndTheHeartbeatImportsTheUpdateAndDownloadsTemplatesAndPreFill() throws Exception {
        MainActivity home = login("alice", "secret1");
        DataAccess data = DataAccess.getInstance(context);
        assertEquals("alice", data.getCurrentUser().userName);
        assertTrue(home.findViewById(R.id.main_forms).isEnabled());
        // Baseline count, before the update adds one project.
        int projects = data.getProjects().size();
        assertTrue(projects > 0);
        assertEquals("FormTemplate", data.getResource(SITE_INSPECTION).cargoType);
        assertEquals("FormPreFill", data.getResource(DELIVERY_PREFILL).cargoType);
        // Login imports the resource records, but the template download has not finished yet.
        assertFalse(available(SITE_INSPECTION));

        // The heartbeat's update is due (the last contact ended 10 minutes ago) and brings a new project.
        ServerContact last = data.getLastCompletedServerContact();
        last.endTime = new java.util.Date(System.currentTimeMillis() - 10 * 60 * 1000);
        // Persisting the backdated end time is what makes the heartbeat treat the update as due on
        // its next pass.
        data.updateRecordInstance(last);
        // Appends a line in key|name form to the server's projects list; the update should import
        // it as one more project.
        Files.write(new File(server.dataFolder(), "projects.txt").toPath(),
            "7a2d0e11-0000-4000-8000-000000000003|Repairs\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        // Session number before the update; a completed update must record a higher one.
        int sessions = last.lastSuccessfulFetch;

        // The number of entries in the server's templates folder is the number of templates the
        // device should end up with as available.
        int templates = new File(server.dataFolder(), "templates").list().length;
        // await runs the HeartbeatService the app started; the update and all the downloads must
        // finish within its 60 seconds.
        await("update and downloads", () -> data.getProjects().size() == projects + 1 && available(DELIVERY_PREFILL)
            && data.getAvailableResourcesByCargoType("FormTemplate", null).size() == templates);
        assertTrue(data.getLastCompletedServerContact().lastSuccessfulFetch > sessions);
        // Shows that the heartbeat ran as a service started by the app, not by the test.
        assertTrue(services.containsKey(HeartbeatService.class.getName()));
    }

    /** Logs alice in and waits until the heartbeat has downloaded the templates and the pre-fill. */
    MainActivity ready() throws Exception {
        MainActivity home = login("alice", "secret1");
        // Every later test that uses ready can count on both templates and the pre-fill being
        // available.
        await("downloads", () -> available(SITE_INSPECTION) && available(DELIVERY_NOTE) && available(DELIVERY_PREFILL));
        return home;
    }

    /** The names in a home screen's (tablet) forms list. */
    static List<String> names(ListView forms) {
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < forms.getAdapter().getCount(); i++)
            names.add(((com.teldaren.app.common.Resource) forms.getAdapter().getItem(i)).friendlyName);
        return names;
    }

    /** On a tablet the home screen's project chooser narrows its forms and drafts; Drafts and Sent Forms open with the user's session. */
    @Test
    @Config(qualifiers = "large")
    public void theHomeScreensProjectNarrowsItsListsAndItsButtonsOpenTheDraftsAndSentForms() throws Exception {
        MainActivity home = ready();
        ListView forms = home.findViewById(R.id.main_formsList);
        ListView drafts = home.findViewById(R.id.main_draftsList);
        for (String name : new String[] { "Site Inspection", "Delivery Note" }) {
            // Drafts count before the tap, so the wait can check for exactly one new draft.
            int count = drafts.getAdapter().getCount();
            await(name, () -> names(forms).contains(name));
            // On a tablet, tapping a form in the home screen's list starts a draft of it there.
            forms.performItemClick(null, names(forms).indexOf(name), 0);
            await("draft of " + name, () -> drafts.getAdapter().getCount() == count + 1);
        }

        Spinner chooser = home.findViewById(R.id.resource_filter);
        ProjectAdapter projects = (ProjectAdapter) chooser.getAdapter();
        int deliveries = 0;
        // Linear search for the project named "Deliveries" in the chooser's adapter.
        while (!"Deliveries".equals(projects.getProject(deliveries).getName()))
            deliveries++;
        chooser.setSelection(deliveries);
        // Choosing the project must narrow the forms to Delivery Note and the drafts to the one
        // started from it.
        await("Deliveries only", () -> names(forms).equals(java.util.Arrays.asList("Delivery Note")) && drafts.getAdapter().getCount() == 1);
        // The remaining draft belongs to the chosen project.
        assertEquals(projects.getProject(deliveries).getId(), ((Draft) drafts.getAdapter().getItem(0)).projectKey);

        // Clears the starts left by the form taps, so next reads only the starts from the Drafts
        // and Sent Forms buttons.
        shadowOf(home).clearNextStartedActivities();
        UUID user = DataAccess.getInstance(context).getCurrentUser().userKey;
        home.findViewById(R.id.main_drafts).performClick();
        // The started screen's intent must carry a UserSession for the logged-in user.
        assertEquals(user, UserSession.fromIntent(next(home, DraftListActivity.class).getIntent()).getUserKey());
        home.findViewById(R.id.main_sentForms).performClick();
        assertEquals(user, UserSession.fromIntent(next(home, SentFormsListActivity.class).getIntent()).getUserKey());
    }

    ActivityController<EditDraftActivity> startDraft(MainActivity home, String formName) throws Exception {
        home.findViewById(R.id.main_forms).performClick();
        FormListActivity forms = next(home, FormListActivity.class);
        ListView list = forms.getListView();
        FormListAdapter adapter = (FormListAdapter) list.getAdapter();
        // One-element array so the lambda can write the position it finds.
        int[] position = { -1 };
        // Loads asynchronously; the scan repeats until an item with the given name appears and
        // keeps the last match.
        await("forms list", () -> {
            for (int i = 0; i < adapter.getCount(); i++)
                if (formName.equals(adapter.getItemAt(i).friendlyName))
                    position[0] = i;
            return position[0] >= 0;
        });
        // Tapping the form starts a draft asynchronously; the list then starts EditDraftActivity.
        list.performItemClick(adapter.getView(position[0], null, list), position[0], 0);
        await("draft start", () -> shadowOf(forms).peekNextStartedActivity() != null);
        Intent intent = shadowOf(forms).getNextStartedActivity();
        assertEquals(EditDraftActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<EditDraftActivity> edit = Robolectric.buildActivity(EditDraftActivity.class, intent).setup();
        // The draft field is set only once the draft has loaded; until then fields cannot be read.
        await("draft load", () -> edit.get().draft != null);
        return edit;
    }

    static ScalarRegion field(EditDraftActivity edit, String name) {
        // Field names take the form page@field; the cast assumes a scalar field.
        return (ScalarRegion) edit.draft.getDataSource().getFieldByName(name);
    }

    /** Fills a Site Inspection draft from the forms list and sends it to the recipients the picker offers. */
    EditDraftActivity sendSiteInspection() throws Exception {
        ActivityController<EditDraftActivity> controller = startDraft(ready(), "Site Inspection");
        EditDraftActivity edit = controller.get();
        // The unique-id field is filled after load, so the test waits for it; the first number
        // issued reads "INS-00001".
        await("unique id", () -> field(edit, "Page2@InspectionNumber").getValue() != null);
        assertEquals("INS-00001", field(edit, "Page2@InspectionNumber").getValue().toString());
        field(edit, "Page1@Inspector").setValue(FormValue.ofText("Ann Inspector"));
        field(edit, "Page1@Quantity").setValue(FormValue.of(3));
        field(edit, "Page1@UnitPrice").setValue(FormValue.of(2.5));
        idle();
        // 3 × 2.5 gives 7.5. The total, like the inspector copy below, is filled by the form
        // itself once idle has run.
        assertEquals(7.5, Double.parseDouble(field(edit, "Page1@Total").getValue().toString()), 0.001);
        assertEquals("Ann Inspector", field(edit, "Page2@InspectorCopy").getValue().toString());

        // Send: the recipient picker (the template's rule makes Olivia mandatory), then the upload.
        shadowOf(edit).clickMenuItem(R.id.editdraft_menuSend);
        // Send starts the recipient picker for a result, and the editor waits for that result.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The editor is paused and stopped, as when the picker covers it.
        controller.pause().stop();
        SelectRecipientsActivity select = Robolectric.buildActivity(SelectRecipientsActivity.class, pick).setup().get();
        // Loaded asynchronously; until displayItems fills, the picker has nothing to show.
        await("recipients", () -> select.displayItems != null && !select.displayItems.isEmpty());
        // Exactly one recipient is preselected before the user chooses anything.
        assertEquals(java.util.Collections.singletonList(com.teldaren.app.common.ContactKey.ofUuid(
            UUID.fromString("8b3e1f22-0000-4000-8000-000000000001"))), select.selectedRecipients);
        shadowOf(select).clickMenuItem(R.id.selectrecipients_menuSend);
        // The picker's result code and intent go back to the editor's onActivityResult, and the
        // editor then resumes, which is when the send goes ahead.
        shadowOf(edit).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        controller.restart().resume();
        return edit;
    }

    @Test
    public void draftOfATemplateFromTheFormsListOpensAndIsSent() throws Exception {
        EditDraftActivity edit = sendSiteInspection();
        // A sent draft closes its editor.
        assertTrue(edit.isFinishing());
        File received = new File(server.dataFolder(), "state/received");
        DataAccess data = DataAccess.getInstance(context);
        // Each upload leaves two files on the server, a .zip and a .properties, so a count of two
        // and an empty queue mean the single upload arrived.
        await("upload", () -> received.isDirectory() && received.list().length == 2 && data.getPendingUploads().isEmpty());
        // Either file name gives the upload key once its extension is stripped.
        String key = received.list()[0].replaceAll("\\.(zip|properties)$", "");
        assertTrue(new String(Files.readAllBytes(new File(received, key + ".properties").toPath()), StandardCharsets.UTF_8)
            .contains("filename=alice.Site Inspection." + key + ".zip"));
        // Reads the received zip and checks that its data.xml names the template and holds the
        // typed and the generated values.
        String formData = new String(entry(server.receivedForm(key), "data.xml"), StandardCharsets.UTF_8);
        assertTrue(formData.contains("<TemplateResourceId>" + SITE_INSPECTION + "</TemplateResourceId>"));
        assertTrue(formData.contains("<Value>Ann Inspector</Value>"));
        assertTrue(formData.contains("<Value>INS-00001</Value>"));
    }

    /**
     * Scans the zip's entries in order. readAllBytes reads the current entry only. A missing entry
     * fails the test.
     */
    static byte[] entry(byte[] zip, String name) throws Exception {
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        for (ZipEntry e; (e = in.getNextEntry()) != null;)
            if (e.getName().equals(name))
                return in.readAllBytes();
        throw new AssertionError("no " + name);
    }

    /** Starts a Delivery Note draft, fills the customer and synchronizes it by the menu (saveNewDraft). */
    ActivityController<EditDraftActivity> syncedDraft() throws Exception {
        ActivityController<EditDraftActivity> controller = startDraft(ready(), "Delivery Note");
        EditDraftActivity edit = controller.get();
        field(edit, "Page1@Customer").setValue(FormValue.ofText("Harbor Supplies"));
        shadowOf(edit).clickMenuItem(R.id.editdraft_menuSynchronize);
        // serverVersion is set only after the server accepts the new draft, so it marks that the
        // sync finished.
        await("new draft", () -> draft(edit.draftId).serverVersion != null);
        return controller;
    }

    Draft draft(UUID key) {
        return DataAccess.getInstance(context).getDraft(key);
    }

    /**
     * The server keeps each draft version as state/drafts/id/version/data.xml.
     */
    String serverDraftData(int id, int version) throws Exception {
        return new String(Files.readAllBytes(new File(server.dataFolder(),
            "state/drafts/" + id + "/" + version + "/data.xml").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void draftSynchronizeUploadsTheNewDraftItsUpdateAndItsDeletion() throws Exception {
        EditDraftActivity edit = syncedDraft().get();
        // The first draft on a fresh server gets id 1, and its first version holds the typed
        // customer.
        assertEquals(Integer.valueOf(1), draft(edit.draftId).serverDraftId);
        assertTrue(serverDraftData(1, 1).contains("<Value>Harbor Supplies</Value>"));

        field(edit, "Page1@Address").setValue(FormValue.ofText("1 Quay Street"));
        shadowOf(edit).clickMenuItem(R.id.editdraft_menuSynchronize);
        // A second sync sends an update, and the server version and the client version both become
        // 2.
        await("draft update", () -> draft(edit.draftId).serverVersion == 2);
        assertEquals(Integer.valueOf(2), draft(edit.draftId).clientVersion);
        assertTrue(serverDraftData(1, 2).contains("<Value>1 Quay Street</Value>"));

        shadowOf(edit).clickMenuItem(R.id.editdraft_menuDelete);
        // Deleting asks first; the positive button confirms.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        UUID key = edit.draftId;
        await("draft deletion", () -> draft(key) == null);
        // The server keeps the draft's folder but marks it inactive.
        assertTrue(new String(Files.readAllBytes(new File(server.dataFolder(), "state/drafts/1/draft.properties").toPath()),
            StandardCharsets.UTF_8).contains("active=false"));
    }

    /** With the company's PromptForDraftCreation on, Back on a new draft asks to keep it: Yes keeps it, No discards it. */
    @Test
    public void backOnANewDraftAsksToKeepItAsADraft() throws Exception {
        // The server's configuration is edited before ready logs in, so the setting is already on
        // when the draft opens.
        File configuration = new File(server.dataFolder(), "configuration.properties");
        Files.write(configuration.toPath(), new String(Files.readAllBytes(configuration.toPath()), StandardCharsets.UTF_8)
            .replace("PromptForDraftCreation=false", "PromptForDraftCreation=true").getBytes(StandardCharsets.UTF_8));
        MainActivity home = ready();
        // Each pass starts a new draft: Yes on the first, No on the second.
        for (int answer : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
            EditDraftActivity edit = startDraft(home, "Delivery Note").get();
            UUID key = edit.draftId;
            field(edit, "Page1@Customer").setValue(FormValue.ofText("Harbor Supplies"));
            // Back is sent as a full press, down then up.
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Keep this form as a draft?", shadowOf(ask).getMessage().toString());
            ask.getButton(answer).performClick();
            idle();
            assertTrue(edit.isFinishing());
            // Yes keeps the draft with a second save; No removes it from the database.
            if (answer == DialogInterface.BUTTON_POSITIVE)
                assertEquals(Integer.valueOf(2), draft(key).headSaveId); // the start's save, then Yes's
            else
                assertNull(draft(key));
        }
    }

    /** A request of another device (activated with ACT-1002) to the stand-in. */
    byte[] otherDevice(String handler, String query, byte[] body) throws Exception {
        // Plain POST to a server handler, outside the app. The response must be 200, and its body
        // is returned.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUri() + handler + "?" + query).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body);
        assertEquals(200, c.getResponseCode());
        return c.getInputStream().readAllBytes();
    }

    /** Activates another device of the company (ACT-1002); returns its "deviceKey=..." query part. */
    String otherDeviceKey() throws Exception {
        // The activation response is gzip-compressed XML; the device key is taken from the Device
        // element's DeviceKey attribute.
        String activation = new String(new java.util.zip.GZIPInputStream(new ByteArrayInputStream(
            otherDevice("activate.ashx", "activationID=ACT-1002", new byte[0]))).readAllBytes(), StandardCharsets.UTF_8);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<Device DeviceKey=\"([^\"]+)\"").matcher(activation);
        assertTrue(m.find());
        return "deviceKey=" + m.group(1);
    }

    /**
     * A single-entry zip in memory. Closing the stream writes the zip's end records, so the bytes
     * are complete only after close.
     */
    static byte[] zip(String name, byte[] content) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(bytes);
        out.putNextEntry(new ZipEntry(name));
        out.write(content);
        out.close();
        return bytes.toByteArray();
    }

    @Test
    public void heartbeatBringsDraftChangesAndNewDraftsFromAnotherDevice() throws Exception {
        ActivityController<EditDraftActivity> controller = syncedDraft();
        UUID first = controller.get().draftId;
        // The editor is closed, so only the heartbeat can bring the other device's changes in.
        controller.pause().stop().destroy();

        // Another device of alice's edits draft 1 and starts draft 2.
        String other = otherDeviceKey();
        String data = serverDraftData(1, 1);
        // An update based on version 1 becomes version 2 on the server.
        otherDevice("saveDraftUpdate.ashx", "draftId=1&baseVersion=1&" + other,
            zip("data.xml", data.replace("Harbor Supplies", "Harbor Supplies Ltd").getBytes(StandardCharsets.UTF_8)));
        // A new draft for the same user and template, sent with its own title and a different
        // customer.
        otherDevice("saveNewDraft.ashx", "UserKey=" + draft(first).userKey + "&FormTemplateResourceKey=" + DELIVERY_NOTE
            + "&FormTemplateID=1d5e3b44-0000-4000-8000-000000000002&Title=Second%20delivery&CreateTime=2026-12-01T10:00:00.0000000Z"
            + "&LastSaveTime=2026-12-01T10:00:00.0000000Z&" + other,
            zip("data.xml", data.replace("Harbor Supplies", "Hilltop Farms").getBytes(StandardCharsets.UTF_8)));

        // The next heartbeat (its alarm fires, the last contact is 15 minutes old) imports the update...
        DataAccess access = DataAccess.getInstance(context);
        // Backdating the last contact by 15 minutes and firing the next scheduled alarm makes the
        // heartbeat run its update.
        ServerContact last = access.getLastCompletedServerContact();
        last.endTime = new java.util.Date(System.currentTimeMillis() - 15 * 60 * 1000);
        access.updateRecordInstance(last);
        android.app.AlarmManager alarms = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        Draft[] second = { null };
        await("update", () -> {
            // The new draft can be among the drafts not yet available or already among the user's
            // drafts, so both lists are searched.
            List<Object> drafts = new java.util.ArrayList<>(access.getUnavailableDrafts());
            drafts.addAll(access.getUserDrafts(draft(first).userKey, "Title"));
            for (Object d : drafts)
                if (!((Draft) d).draftKey.equals(first))
                    second[0] = (Draft) d;
            // The update brings only metadata: serverVersion 2 and the new draft's record, before
            // any draft data.
            return draft(first).serverVersion == 2 && second[0] != null;
        });
        assertEquals("Second delivery", second[0].title);

        // ...and its draft sync (or the next heartbeat's) fetches the changes (getdraftupdate) and the
        // new draft (getdraft).
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        // clientVersion 2 means the changed data was fetched; the second draft becomes available.
        await("draft sync", () -> draft(first).clientVersion == 2 && "Available".equals(draft(second[0].draftKey).status));
        String[] customers = { "Harbor Supplies Ltd", "Hilltop Farms" };
        UUID[] keys = { first, second[0].draftKey };
        for (int i = 0; i < 2; i++) {
            UUID key = keys[i];
            Intent intent = new Intent(context, EditDraftActivity.class).putExtra("draftId", key);
            // Reopens each draft with the same session the first editor had.
            controller.get().session.writeToIntent(intent);
            ActivityController<EditDraftActivity> reopened = Robolectric.buildActivity(EditDraftActivity.class, intent).setup();
            await("draft load", () -> reopened.get().draft != null);
            assertEquals(customers[i], field(reopened.get(), "Page1@Customer").getValue().toString());
            reopened.pause().stop().destroy();
        }
    }

    @Test
    public void localChangesToADraftChangedElsewhereAreAConflict() throws Exception {
        EditDraftActivity edit = syncedDraft().get();
        // The other device saves version 2 first, so the local copy's base is now out of date.
        otherDevice("saveDraftUpdate.ashx", "draftId=1&baseVersion=1&" + otherDeviceKey(),
            zip("data.xml", serverDraftData(1, 1).replace("Harbor Supplies", "Harbor Supplies Ltd").getBytes(StandardCharsets.UTF_8)));
        field(edit, "Page1@Address").setValue(FormValue.ofText("1 Quay Street"));
        shadowOf(edit).clickMenuItem(R.id.editdraft_menuSynchronize);
        // The local sync, still based on version 1, becomes a conflict: the client version stays
        // 1, and the server writes no version 3.
        await("conflict", () -> "Conflict".equals(draft(edit.draftId).status));
        assertEquals(Integer.valueOf(1), draft(edit.draftId).clientVersion);
        assertFalse(new File(server.dataFolder(), "state/drafts/1/3").exists());
    }

    @Test
    public void aTemplateGoneFromTheServerIsCanceledAndTheOthersDownload() throws Exception {
        login("alice", "secret1");
        // Deletes one template from the server after login, while its download is still pending.
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(new File(server.dataFolder(), "templates/site-inspection").toPath())) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        // The missing template is canceled while the other resources still download.
        await("downloads", () -> available(DELIVERY_NOTE)
            && "Canceled".equals(DataAccess.getInstance(context).findResourceStore(SITE_INSPECTION).status));
    }

    /** Sends a Site Inspection while the server is down, waits for the failed upload, then starts the server again. */
    private File missAnUpload() throws Exception {
        sendSiteInspection();
        File folder = server.dataFolder();
        int port = server.port();
        // Stopping the server right after the send makes the upload fail once.
        server.stop();
        DataAccess data = DataAccess.getInstance(context);
        await("failed upload", () -> data.getPendingUploads().size() == 1
            && ((com.teldaren.app.common.Upload) data.getPendingUploads().get(0)).errorCount == 1);
        // Restarts on the same folder and port, so the stored URI still reaches the server.
        server = FormsServer.start(folder, port);
        return folder;
    }

    @Test
    public void anUploadTheServerMissedStaysQueuedForTheNextHeartbeat() throws Exception {
        File folder = missAnUpload();
        DataAccess data = DataAccess.getInstance(context);
        android.app.AlarmManager alarms = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Firing the heartbeat's alarm retries the upload still in the queue.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        File received = new File(folder, "state/received");
        await("upload", () -> data.getPendingUploads().isEmpty() && received.isDirectory() && received.list().length == 2);
    }

    /** Android restarts the sticky upload service without an intent; the queued upload then goes up. */
    @Test
    public void theUploadServiceRestartedWithoutAnIntentSendsTheQueuedUpload() throws Exception {
        File folder = missAnUpload();
        DataAccess data = DataAccess.getInstance(context);
        // A null intent is how Android restarts a sticky service. This instance is built outside
        // the services map and takes the next start id.
        Robolectric.buildService(com.teldaren.app.common.UploadService.class).create().get().onStartCommand(null, 0, ++startId);
        File received = new File(folder, "state/received");
        await("upload", () -> data.getPendingUploads().isEmpty() && received.isDirectory() && received.list().length == 2);
    }
}
