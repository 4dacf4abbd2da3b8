/*
 * Runs a form draft against a copy of the forms server, started fresh for each test, to check that
 * a unique-id field is filled in from the server. The test activates the device, logs in,
 * downloads the template, then creates and opens a draft. It starts the draft with a proxy
 * FormHost that passes every requestUniqueId call to the draft's submitTask, as the draft screen
 * does. It then checks the number filled in, and that a request to an unknown queue ends without
 * leaving pending tasks.
 */
package com.teldaren.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.teldaren.android.ServerJobsTest;
import com.teldaren.forms.model.FormHost;
import com.teldaren.forms.model.UniqueIdRegion;

import formsserver.FormsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FormDraftTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private FormsServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server copy, stopped in tearDown, so server-side changes from one
        // test do not reach another.
        server = ServerJobsTest.startServerCopy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uniqueIdFieldGetsTheServersNextId() throws Exception {
        // Calling doInBackground directly runs the task on the test thread, so its result can be
        // checked at once.
        ErrorHolder activation = (ErrorHolder) new FileDownloadTask(context).doInBackground(new String[] {"ACT-1001"});
        assertNull(activation.error);
        assertNull(((DownloadResult) new ContactDownloadTask(context).doInBackground(new String[] {"alice", "secret1"})).error);
        UUID templateKey = UUID.fromString("2e6f4c55-0000-4000-8000-000000000001");
        DataAccess data = DataAccess.getInstance(context);
        // The template file must be on the device before a draft can be built from it; the
        // progress callback is ignored.
        new SyncServiceClient(context).downloadResource(templateKey, data.getDevice().deviceKey, data.getResourceFile(templateKey), (done, total) -> { });
        Draft entity = FormDraft.createDraftEntity(context, templateKey, UUID.fromString("1d5e3b44-0000-4000-8000-000000000001"),
                data.getCurrentUser().userKey, null, null);
        // restoreDraft is called before openDraft, which then loads the draft by its key.
        FormDraft.restoreDraft(context, entity);
        final FormDraft draft = FormDraft.openDraft(context, entity.draftKey);
        // as the draft screen does: a unique-id field's request goes to the draft
        FormHost view = (FormHost) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {FormHost.class},
                (p, m, a) -> {
                    // Every other host call does nothing and returns null.
                    if (m.getName().equals("requestUniqueId")) draft.submitTask((String) a[0], (UniqueIdRegion) a[1]);
                    return null;
                });
        draft.start(view);
        UniqueIdRegion field = (UniqueIdRegion) draft.getDataSource().getFieldByName("Page2@InspectionNumber");
        // Idling the main looper lets the posted answer reach the field before its value is read;
        // the first id handed out is INS-00001.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("INS-00001", String.valueOf(field.getValue()));
        assertFalse(draft.hasPendingTasks());

        // A queue name unknown to the server makes this request fail, yet the task must still
        // leave the pending ones.
        draft.submitTask("NoSuchQueue", field);
        shadowOf(Looper.getMainLooper()).idle();
        // After the failure, notifyPageChanged must return a non-null value; that value also
        // serves as the assertion's message.
        assertTrue(String.valueOf(field.notifyPageChanged()), field.notifyPageChanged() != null);
        assertFalse(draft.hasPendingTasks());
    }
}
