/*
 * Tests logout from the home screen under Robolectric, against a freshly reset database with
 * AsyncTasks run inline. Each test inserts its Device, Company and User rows before start(), so
 * the screen sees them when it is created. The tests then check that the current user is cleared
 * and that the login screen is the next activity started.
 */
package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.teldaren.app.common.Company;
import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.Device;
import com.teldaren.app.common.SyncImportTest;
import com.teldaren.app.common.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.UUID;

/** Logout from the home screen: by its menu and after the inactivity timeout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DataAccess data;

    @Before
    public void setUp() throws Exception {
        // The reset comes before getInstance so each test starts from an empty database.
        SyncImportTest.resetDataAccess();
        data = DataAccess.getInstance(context);
        // AsyncTask background work runs on the calling thread, so work started during setup is
        // finished by the idle in start().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This runs what setup posted to the main looper, such as AsyncTask results, before the
        // test inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void activate() {
        // A Device row with a random key and a Company row with id 7 are inserted; both tests add
        // them before logging in.
        Device device = new Device();
        device.deviceKey = UUID.randomUUID();
        data.insertRecordInstance(device);
        Company company = new Company();
        company.companyId = 7;
        data.insertRecordInstance(company);
    }

    private void login() {
        User user = new User();
        user.userKey = UUID.randomUUID();
        user.userName = "tester";
        data.insertRecordInstance(user);
    }

    private static String startedClass(Activity activity) {
        // getNextStartedActivity returns null when nothing was started, and this line then throws
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void logoutByMenuClearsUserAndGoesToLogin() throws Exception {
        activate();
        login();
        MainActivity activity = start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.main_menuLogout));
        assertNull(data.getCurrentUser());
        assertEquals(LoginActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void inactivityTimeoutLogsOut() throws Exception {
        activate();
        login();
        data.setLongSetting("InactivityTimeoutMinutes", 5L);
        // The stored activity time is six minutes old, one minute past the five-minute timeout set
        // just above, so the timer has already expired when the screen starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putLong("com.teldaren.app.common.DataAccess.InactivityTimer.PREF_ACTIVITY_TIMESTAMP",
                System.currentTimeMillis() - 6L * 60L * 1000L).commit();
        MainActivity activity = start();
        assertNull(data.getCurrentUser());
        assertEquals(LoginActivity.class.getName(), startedClass(activity));
    }
}
