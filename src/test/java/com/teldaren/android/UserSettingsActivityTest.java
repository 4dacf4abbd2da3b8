package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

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

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsActivityTest {

    /** The default pen chosen in the settings is what a new draft's pen options read back for the user. */
    @Test
    public void defaultPenIsSavedForTheUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SyncImportTest.resetDataAccess();
        DataAccess data = DataAccess.getInstance(context);
        User user = new User();
        user.userKey = UUID.randomUUID();
        data.insertRecordInstance(user);

        Intent intent = new Intent(context, UserSettingsActivity.class);
        UserSession.fromDevice(context).writeToIntent(intent);
        UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class, intent).setup().get();
        PenOptions pen = new PenOptions();
        pen.color = 0xFF112233;
        pen.size = 99;
        pen.eraser = true;
        PenOptionsDialog dialog = new PenOptionsDialog(activity);
        dialog.setSelectedPen(pen);
        activity.saveDefaultPen(dialog);

        PenOptions read = data.getDefaultPenOptions();
        assertEquals(0xFF112233, read.color);
        assertEquals(99, read.size);
        assertTrue(read.eraser);
    }
}
