/*
 * Checks that the default pen chosen on the user settings screen is stored through DataAccess. The
 * test resets the shared DataAccess, inserts a fresh user and opens UserSettingsActivity with the
 * device's session in its intent. It then opens the pen dialog through the setting, picks a colour
 * and an eraser size, closes the dialog and reads the stored default pen back.
 */
package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;

import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.SyncImportTest;
import com.teldaren.app.common.User;
import com.teldaren.app.common.UserSession;
import com.teldaren.forms.view.PenOptions;
import com.teldaren.forms.view.PenOptionsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsActivityTest {

    /** The pen picked in the dialog of the screen's Default pen is, once the dialog is closed, the user's default pen. */
    @Test
    public void defaultPenPickedInTheScreensDialogIsSavedForTheUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // DataAccess is a shared instance; resetting it keeps rows left by other tests out of this
        // one.
        SyncImportTest.resetDataAccess();
        DataAccess data = DataAccess.getInstance(context);
        User user = new User();
        user.userKey = UUID.randomUUID();
        data.insertRecordInstance(user);

        Intent intent = new Intent(context, UserSettingsActivity.class);
        // The activity reads the user session from its intent, so the session is written in before
        // the activity is built.
        UserSession.fromDevice(context).writeToIntent(intent);
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class, intent).setup().get();
        OtherScreensTest.click(activity, "usersettings_defaultpen");
        PenOptionsDialog dialog = (PenOptionsDialog) ShadowDialog.getLatestDialog();
        // Red (the third colour) and the largest eraser, then Close.
        ((ViewGroup) dialog.findViewById(R.id.libformview_penoptions_penColorOptionsPanel)).getChildAt(2).performClick();
        ViewGroup erasers = dialog.findViewById(R.id.libformview_penoptions_eraserSizeOptionsPanel);
        // The eraser panel's last child is the largest size, which matches the last entry of
        // DEFAULT_ERASER_SIZES asserted below.
        erasers.getChildAt(erasers.getChildCount() - 1).performClick();
        dialog.findViewById(R.id.libformview_penoptions_close).performClick();
        // Idling lets any work posted by closing the dialog run before the pen is read back.
        ServerJobsTest.idle();

        PenOptions read = data.getDefaultPenOptions();
        assertEquals(Color.RED, read.color);
        assertEquals(PenOptions.DEFAULT_ERASER_SIZES[PenOptions.DEFAULT_ERASER_SIZES.length - 1], read.size);
        // Picking an eraser size leaves the pen in eraser mode, so the saved pen has eraser set
        // along with the red colour.
        assertTrue(read.eraser);
    }
}
