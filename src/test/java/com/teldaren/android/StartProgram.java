/*
 * Walks the app from its first screen to a ready home screen against a running forms server,
 * printing each screen's visible text along the way. It reuses ServerJobsTest's helpers to start
 * MainActivity, follow each next started activity, type into fields and idle the loopers. This
 * lets server calls finish before the next screen is read. The activation code, user name and
 * password come from system properties, with defaults. Printing walks the view tree depth first
 * and lists each adapter view's rows by building them from its adapter.
 */
package com.teldaren.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.teldaren.app.common.DataAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The program's start under Robolectric, against the forms server stand-in already running at the
 * app's default address (the string libf2butilities_dataservice_defaultUri): activation, login and
 * the ready home screen (the tablet layout, with its lists), printing what each screen shows. Run by name only (see README):
 * mvn -B test -Dtest=StartProgram [-Dactivation=ACT-1002 -Duser=alice -Dpassword=secret1]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class StartProgram {

    @Test
    public void start() throws Exception {
        // Runs AsyncTask background work on the calling thread instead of a separate pool. The
        // idle calls then deliver any results posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ServerJobsTest steps = new ServerJobsTest();
        MainActivity main = steps.start();
        show(main);
        ActivateActivity activate = ServerJobsTest.next(main, ActivateActivity.class);
        ServerJobsTest.type(activate, R.id.activate_activationID, System.getProperty("activation", "ACT-1002"));
        show(activate);
        activate.findViewById(R.id.activate_activate).performClick();
        ServerJobsTest.idle();
        show(activate);
        // A successful activation returns to MainActivity, which in turn starts the login screen;
        // the nested next calls follow both steps.
        LoginActivity login = ServerJobsTest.next(ServerJobsTest.next(activate, MainActivity.class), LoginActivity.class);
        ServerJobsTest.type(login, R.id.login_username, System.getProperty("user", "alice"));
        ServerJobsTest.type(login, R.id.login_password, System.getProperty("password", "secret1"));
        show(login);
        login.findViewById(R.id.login_login).performClick();
        ServerJobsTest.idle();
        show(login);
        MainActivity home = ServerJobsTest.next(login, MainActivity.class);
        DataAccess data = DataAccess.getInstance(RuntimeEnvironment.getApplication());
        // Templates arrive after login, so the test polls the local data until at least one
        // FormTemplate resource is stored. Only then is the forms button expected to be enabled.
        steps.await("the templates", () -> !data.getAvailableResourcesByCargoType("FormTemplate", null).isEmpty());
        ServerJobsTest.idle();
        show(home);
        assertTrue(home.findViewById(R.id.main_forms).isEnabled());
    }

    /** Prints the screen's texts, buttons and list sizes. */
    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Hidden and gone views are skipped along with everything below them, so the output
        // matches what a user sees.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            System.out.println(indent + "[list: " + list.getCount() + " items]");
            for (int i = 0; i < list.getCount(); i++)
                print(list.getAdapter().getView(i, null, list), indent + "  - ");
            // Returns here so the list's own child views are not printed a second time.
            return;
        }
        // Empty texts are left out, and disabled views are marked so that a greyed-out button
        // shows in the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
