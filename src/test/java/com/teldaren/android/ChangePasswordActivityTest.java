/*
 * Opens ChangePasswordActivity for a user whose password has expired and checks that a mismatched
 * confirmation is caught on the device. The status line must show the expired-password text and
 * the confirmation alert must appear. No FormUploadTask may be held by the activity's task
 * manager, which is how the test shows that nothing was sent.
 */
package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.teldaren.app.common.FormUploadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    /** A new password that differs from its confirmation is refused before anything is sent. */
    @Test
    public void mismatchedConfirmationIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class)
            .putExtra("com.teldaren.android.ChangePasswordActivity.KEY_USERNAME", "tester");
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.changepassword_passwordExpired),
            ((TextView) activity.findViewById(R.id.changepassword_status)).getText().toString());

        ((EditText) activity.findViewById(R.id.changepassword_oldPassword)).setText("old");
        ((EditText) activity.findViewById(R.id.changepassword_newPassword)).setText("new-one");
        ((EditText) activity.findViewById(R.id.changepassword_confirmPassword)).setText("new-two");
        activity.findViewById(R.id.changepassword_changePassword).performClick();

        assertEquals(activity.getString(R.string.changepassword_confirmPasswordMismatch),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // reattach returning false means the task manager holds no task under that class name, so
        // the click started none.
        assertFalse(activity.taskManager.reattach(FormUploadTask.class.getCanonicalName(), null));
    }
}
