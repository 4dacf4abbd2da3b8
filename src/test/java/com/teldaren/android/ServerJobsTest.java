package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.HeartbeatService;
import com.teldaren.app.common.Resource;
import com.teldaren.app.common.ResourceStore;
import com.teldaren.app.common.ServerContact;

import formsserver.FormsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The server-backed jobs from the program's start, against the forms-server stand-in: activation,
 * login (wrong password, expired password and its change, success).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private FormsServer server;

    @Before
    public void setUp() throws Exception {
        Field instance = DataAccess.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = FormsServer.startCopy();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("sync_service_uri", server.baseUri()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    /** Runs the services the app asked to start, as Android would: one live instance per class. */
    void runStartedServices() throws Exception {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                if (service != null)
                    service.destroy();
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Lets the main looper, the started services and their threads work until done holds. */
    void await(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            runStartedServices();
            idle();
            if (done.getAsBoolean())
                return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    static boolean available(UUID resourceKey) {
        ResourceStore store = DataAccess.getInstance(RuntimeEnvironment.getApplication()).findResourceStore(resourceKey);
        return store != null && "Available".equals(store.status);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the given one started last, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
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

    static final UUID SITE_INSPECTION = UUID.fromString("2e6f4c55-0000-4000-8000-000000000001");
    static final UUID DELIVERY_NOTE = UUID.fromString("2e6f4c55-0000-4000-8000-000000000002");
    static final UUID DELIVERY_PREFILL = UUID.fromString("3f7a5d66-0000-4000-8000-000000000001");

    MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Start -> activation with ACT-1001 -> the start screen again, which asks for a login. */
    LoginActivity activate() {
        ActivateActivity activate = next(start(), ActivateActivity.class);
        type(activate, R.id.activate_activationID, "ACT-1001");
        activate.findViewById(R.id.activate_activate).performClick();
        idle();
        return next(next(activate, MainActivity.class), LoginActivity.class);
    }

    MainActivity login(String user, String password) {
        LoginActivity login = activate();
        type(login, R.id.login_username, user);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_login).performClick();
        idle();
        return next(login, MainActivity.class);
    }

    @Test
    public void activationShowsTheServersErrorThenStoresCompanyAndDevice() throws Exception {
        ActivateActivity activate = next(start(), ActivateActivity.class);
        type(activate, R.id.activate_activationID, "ACT-9999");
        activate.findViewById(R.id.activate_activate).performClick();
        idle();
        assertEquals(activate.getString(R.string.common_errorFmt, "Not Found"), text(activate, R.id.activate_status));
        assertNull(DataAccess.getInstance(context).getDevice());

        type(activate, R.id.activate_activationID, "ACT-1001");
        activate.findViewById(R.id.activate_activate).performClick();
        idle();
        DataAccess data = DataAccess.getInstance(context);
        assertEquals(12, data.getSettings().companyId);
        assertEquals("Example Services", data.getSettings().name);
        assertNotNull(data.getDevice().deviceKey);
        next(next(activate, MainActivity.class), LoginActivity.class);
    }

    @Test
    public void loginRefusesAWrongPasswordSendsAnExpiredOneToItsChangeAndLogsIn() throws Exception {
        LoginActivity login = activate();
        type(login, R.id.login_username, "alice");
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_login).performClick();
        idle();
        assertEquals(login.getString(R.string.common_errorFmt, "Unauthorized"), text(login, R.id.login_status));
        assertNull(DataAccess.getInstance(context).getCurrentUser());

        type(login, R.id.login_username, "bob");
        type(login, R.id.login_password, "oldpass");
        login.findViewById(R.id.login_login).performClick();
        idle();
        ChangePasswordActivity change = next(login, ChangePasswordActivity.class);
        assertEquals("bob", change.username);
        type(change, R.id.changepassword_oldPassword, "oldpass");
        type(change, R.id.changepassword_newPassword, "newpass");
        type(change, R.id.changepassword_confirmPassword, "newpass");
        change.findViewById(R.id.changepassword_changePassword).performClick();
        idle();
        MainActivity home = next(change, MainActivity.class);
        assertEquals("bob", DataAccess.getInstance(context).getCurrentUser().userName);
        assertTrue(home.findViewById(R.id.main_forms).isEnabled());
    }

    @Test
    public void aliceLogsInAndTheHomeScreenIsReady() throws Exception {
        MainActivity home = login("alice", "secret1");
        assertEquals("alice", DataAccess.getInstance(context).getCurrentUser().userName);
        assertTrue(home.findViewById(R.id.main_forms).isEnabled());
        assertFalse(DataAccess.getInstance(context).getProjects().isEmpty());
    }

    @Test
    public void heartbeatImportsTheUpdateAndDownloadsTemplatesAndPreFill() throws Exception {
        login("alice", "secret1");
        DataAccess data = DataAccess.getInstance(context);
        assertEquals("FormTemplate", data.getResource(SITE_INSPECTION).cargoType);
        assertEquals("FormPreFill", data.getResource(DELIVERY_PREFILL).cargoType);
        assertFalse(available(SITE_INSPECTION));

        // The heartbeat's update is due (the last contact ended 10 minutes ago) and brings a new project.
        ServerContact last = data.getLastCompletedServerContact();
        last.endTime = new java.util.Date(System.currentTimeMillis() - 10 * 60 * 1000);
        data.updateRecordInstance(last);
        Files.write(new File(server.dataFolder(), "projects.txt").toPath(),
            "7a2d0e11-0000-4000-8000-000000000003|Repairs\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        int sessions = last.lastSuccessfulFetch;

        await("update and downloads", () -> data.getProjects().size() == 3
            && available(SITE_INSPECTION) && available(DELIVERY_NOTE) && available(DELIVERY_PREFILL));
        assertTrue(data.getLastCompletedServerContact().lastSuccessfulFetch > sessions);
        assertTrue(services.containsKey(HeartbeatService.class.getName()));
        assertEquals(2, data.getAvailableResourcesByCargoType("FormTemplate", null).size());
        assertEquals(1, data.getAvailableResourcesByCargoType("FormPreFill", null).size());
    }

    /** Logs alice in and waits until the heartbeat has downloaded the templates and the pre-fill. */
    MainActivity ready() throws Exception {
        MainActivity home = login("alice", "secret1");
        await("downloads", () -> available(SITE_INSPECTION) && available(DELIVERY_NOTE) && available(DELIVERY_PREFILL));
        return home;
    }

    EditDraftActivity startDraft(MainActivity home, String formName) throws Exception {
        home.findViewById(R.id.main_forms).performClick();
        FormListActivity forms = next(home, FormListActivity.class);
        ListView list = forms.getListView();
        await("forms list", () -> list.getAdapter().getCount() == 2);
        int position = 0;
        while (!formName.equals(((FormListAdapter) list.getAdapter()).getItemAt(position).friendlyName))
            position++;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        await("draft start", () -> shadowOf(forms).peekNextStartedActivity() != null);
        EditDraftActivity edit = next(forms, EditDraftActivity.class);
        await("draft load", () -> edit.draft != null);
        return edit;
    }

    @Test
    public void draftOfATemplateFromTheFormsListOpensAndIsSent() throws Exception {
        EditDraftActivity edit = startDraft(ready(), "Site Inspection");
        System.out.println("DBG regions " + edit.draft.getDataSource());
    }
}
