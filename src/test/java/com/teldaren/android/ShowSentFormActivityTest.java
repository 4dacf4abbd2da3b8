/*
 * Drives ShowSentFormActivity under Robolectric on a sent inspection built by ListScreenRows, then
 * checks what the screen does with it. Each test builds the activity from an intent that carries
 * the resource key. It then waits until sentForm is set, because setup() returns before the form
 * has loaded. One test checks that sending is refused and that saving a PDF works through the menu
 * and its confirmation dialog. The other finds a file region and checks that its media is copied
 * out and offered to another app.
 */
package com.teldaren.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.teldaren.app.common.Resource;
import com.teldaren.forms.model.FileRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;


@RunWith(RobolectricTestRunner.class)
public class ShowSentFormActivityTest {

    /** A sent form of the stand-in's site inspection template opens read-only, refuses to be sent, and saves as a PDF. */
    @Test
    public void showsSentFormAndSavesPdf() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        Resource sent = rows.sentInspection();
        // Turns on the AllowSaveForm user setting, so the save menu item has an effect for this
        // user.
        rows.data.setUserSetting(rows.user.userKey, "AllowSaveForm", "true");

        Intent intent = rows.intent(ShowSentFormActivity.class);
        // The activity reads the resource to show from this extra; without it there is nothing to
        // load.
        intent.putExtra("com.teldaren.android.ShowSentFormActivity.resourceKey", sent.resourceKey);
        ShowSentFormActivity activity = Robolectric.buildActivity(ShowSentFormActivity.class, intent).setup().get();
        ListScreenRows.idleUntil(() -> activity.sentForm != null);
        // The form opens on its first page, index 0.
        assertEquals(0, activity.formView.getCurrentPageIndex());

        // Sending a form that has already been sent ends in an error dialog. Its message is the
        // cannot-send text wrapped in the common error format.
        activity.getFormHost().sendForm();
        assertEquals(activity.getString(R.string.common_errorFmt, activity.getString(R.string.showsentform_cannotSendForm)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(activity).clickMenuItem(R.id.saveform_menuSave);
        // The positive button confirms the save. The file then appears under external storage,
        // named after the template's title.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File pdf = new File(Environment.getExternalStorageDirectory(), "Field2Base/Site_Inspection.pdf");
        // The save finishes off the main thread, so the test polls until the success dialog
        // appears. That dialog names the path relative to external storage.
        ListScreenRows.idleUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .equals(activity.getString(R.string.saveform_successFmt, "Field2Base" + File.separator + pdf.getName())));
        // A PDF begins with the bytes %PDF. ISO-8859-1 maps each byte to one char, so the prefix
        // check works on the raw bytes.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    /** Playing a region's media copies its data file out and hands the copy to a player app. */
    @Test
    public void playMediaHandsCopyToPlayer() throws Exception {
        ListScreenRows rows = new ListScreenRows();
        byte[] media = {1, 2, 3, 4};
        // The sent inspection carries these four bytes as the data of its file region.
        Resource sent = rows.sentInspection(media);
        Intent intent = rows.intent(ShowSentFormActivity.class);
        intent.putExtra("com.teldaren.android.ShowSentFormActivity.resourceKey", sent.resourceKey);
        ShowSentFormActivity activity = Robolectric.buildActivity(ShowSentFormActivity.class, intent).setup().get();
        ListScreenRows.idleUntil(() -> activity.sentForm != null);

        String regionId = null;
        // If several FileRegions exist, the last one wins; if there is none, regionId stays null.
        for (Object field : activity.sentForm.getDataSource().getAllFields())
            if (field instanceof FileRegion) regionId = ((FileRegion) field).getDisplayId();
        activity.playVideo(regionId);
        ListScreenRows.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The player gets a file URI to the exported copy, not to the stored data, and the copy's
        // bytes must match the media exactly.
        File copy = new File(play.getData().getPath());
        assertEquals("dataexport.photo.jpg", copy.getName());
        assertArrayEquals(media, Files.readAllBytes(copy.toPath()));
    }
}
