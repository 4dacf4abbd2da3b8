/*
 * Sets up a fresh database for the list and draft screen tests, with a signed-in user, and builds
 * the rows and stored files those screens read. The constructor must run first: it resets
 * DataAccess, makes AsyncTasks run inline and inserts the User row that later rows point to
 * through user.userKey. Resource rows are stored as files made of nested zips. The outer envelope
 * zip holds a cargo zip, which holds one .eform zip, and that holds the form files. The static
 * helpers build zips and pump the main looper for screens that load asynchronously.
 */
package com.teldaren.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.teldaren.app.common.AppException;
import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.Draft;
import com.teldaren.app.common.FormAttributes;
import com.teldaren.app.common.Project;
import com.teldaren.app.common.Resource;
import com.teldaren.app.common.ResourceStore;
import com.teldaren.app.common.StartDraftParams;
import com.teldaren.app.common.StartDraftResult;
import com.teldaren.app.common.StartDraftTask;
import com.teldaren.app.common.SyncImportTest;
import com.teldaren.app.common.User;
import com.teldaren.app.common.UserSession;
import com.teldaren.app.common.XmlFormReader;
import com.teldaren.app.common.XmlFormWriter;
import com.teldaren.forms.model.FileRegion;
import com.teldaren.forms.model.Form;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Database rows and files for the list screen tests, inserted through DataAccess. */
final class ListScreenRows {
    final Context context = RuntimeEnvironment.getApplication();
    final DataAccess data;
    /**
     * The signed-in user; its userKey is copied into drafts and into start-draft requests.
     */
    final User user = new User();

    /** Signs a user in (the User row) and runs AsyncTasks inline; DataAccess starts on this test's database. */
    ListScreenRows() throws Exception {
        // The reset must come before getInstance, so that the instance is opened on this test's
        // database.
        SyncImportTest.resetDataAccess();
        data = DataAccess.getInstance(context);
        // AsyncTask background work then runs on the calling thread, so the get() in startDraft
        // has its result without another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        user.userKey = UUID.randomUUID();
        user.userName = "tester";
        data.insertRecordInstance(user);
    }

    /** An intent for the screen carrying the signed-in user's session. */
    Intent intent(Class<?> screen) {
        Intent intent = new Intent(context, screen);
        try {
            // The session is read from whatever DataAccess holds at this moment, so rows deleted
            // earlier (such as the user) affect what it carries.
            UserSession.fromDevice(context).writeToIntent(intent);
        } catch (AppException e) {
            // The checked AppException is wrapped so that callers need not declare it.
            throw new RuntimeException(e);
        }
        return intent;
    }

    UserSession session() {
        // The intent's target class does not matter here; the intent only carries the session from
        // writeToIntent to fromIntent.
        return UserSession.fromIntent(intent(Object.class));
    }

    Project project(String name) {
        Project p = new Project();
        p.projectKey = UUID.randomUUID();
        p.name = name;
        data.insertRecordInstance(p);
        return p;
    }

    /** An available resource row (Resource + ResourceStore). */
    Resource resource(String cargoType, String name, Project project, long timestamp) {
        Resource r = new Resource();
        r.resourceKey = UUID.randomUUID();
        r.cargoType = cargoType;
        r.documentName = name + ".xml";
        r.friendlyName = name;
        // Passing a null project leaves projectKey null.
        r.projectKey = project == null ? null : project.projectKey;
        // The timestamp is in epoch milliseconds: templates use the current time, and the sent
        // form uses 1000.
        r.timestamp = new Date(timestamp);
        data.insertRecordInstance(r);
        ResourceStore s = new ResourceStore();
        s.resourceKey = r.resourceKey;
        s.status = "Available";
        s.cargoType = cargoType;
        data.insertRecordInstance(s);
        return r;
    }

    /** A form template with its attributes and a stored v3 envelope holding one .eform zip. */
    Resource template(String name, Project project) throws IOException {
        // The default .eform is a zip with one entry, form.xml, holding an empty FormSchema
        // element.
        return template(name, project, zip("form.xml", "<FormSchema/>".getBytes("UTF-8")));
    }

    Resource template(String name, Project project, byte[] eform) throws IOException {
        // A template is a FormTemplate resource stamped with the current time. Its FormAttributes
        // row shares the resourceKey and gets a fresh formTemplateId.
        Resource r = resource("FormTemplate", name, project, System.currentTimeMillis());
        FormAttributes a = new FormAttributes();
        a.resourceKey = r.resourceKey;
        a.formTemplateId = UUID.randomUUID();
        data.insertRecordInstance(a);
        store(r, eform);
        return r;
    }

    /** Starts a draft of the stored template with StartDraftTask, as the forms list does; returns its id. */
    UUID startDraft(Resource template) throws Exception {
        // The request names the template, the signed-in user and the template's project, which may
        // be null.
        StartDraftResult result = (StartDraftResult) new StartDraftTask(context)
                .execute(new StartDraftParams[] { new StartDraftParams(template.resourceKey, user.userKey, template.projectKey) }).get();
        // A failure inside the task comes back in result.error rather than being thrown, so it is
        // rethrown here to fail the test.
        if (result.error != null)
            throw result.error;
        return result.draftId;
    }

    /** The draft screen on the draft, once it has loaded it. */
    ActivityController<EditDraftActivity> openDraft(UUID draftId) throws Exception {
        ActivityController<EditDraftActivity> controller = Robolectric.buildActivity(EditDraftActivity.class,
                intent(EditDraftActivity.class).putExtra("draftId", draftId)).setup();
        // setup() can return before the draft is loaded, so the looper is pumped until the draft
        // field is set or the wait runs out.
        idleUntil(() -> controller.get().draft != null);
        return controller;
    }

    /** Stores the resource's file: a v3 envelope (no cipher) whose cargo holds the one .eform zip. */
    void store(Resource r, byte[] eform) throws IOException {
        String name = r.friendlyName;
        // For example, with friendly name "Inspection" the envelope holds metadata.xml naming the
        // resource key as CargoID, and Cargo/cargo.bin holds a zip whose only entry,
        // Inspection.eform, contains the given bytes.
        byte[] envelope = zip("metadata.xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><Envelope Version=\"3.0.0\"><Postage CargoID=\""
                + r.resourceKey + "\" Postmark=\"0\" Signature=\"0\"/></Envelope>").getBytes("UTF-8"),
                "Cargo/cargo.bin", zip(name + ".eform", eform));
        // This overwrites the file at the path DataAccess gives for the resource key; the key must
        // already be set.
        FileOutputStream out = new FileOutputStream(data.getResourceFile(r.resourceKey));
        out.write(envelope);
        out.close();
    }

    /** A sent form (CargoType FormDraft) of the stand-in's site inspection template, with the template resource it needs. */
    Resource sentInspection() throws Exception {
        return sentInspection(null);
    }

    /** The same; with photo bytes, the Photo region holds them as its data file "photo.jpg". */
    Resource sentInspection(byte[] photo) throws Exception {
        // The path is relative, so it resolves against the working directory of the test run.
        File folder = new File("stubs/server/data/templates/site-inspection");
        File schema = new File(folder, "schema.xml");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 80 by 100 RGB image, all pixels zero, is encoded as PNG and used for both layout
        // backgrounds.
        ImageIO.write(new BufferedImage(80, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        Resource template = template("site-inspection", null, zip(
                "schema.xml", Files.readAllBytes(schema.toPath()),
                "layout.Tablet.xml", Files.readAllBytes(new File(folder, "layout.Tablet.xml").toPath()),
                "layout.Tablet/background1", png.toByteArray(), "layout.Tablet/background2", png.toByteArray()));
        XmlFormReader reader = new XmlFormReader(schema);
        Form form = Form.load(reader, null);
        reader.close();
        // This ties the saved data to the template resource created just above.
        form.setTemplateResourceId(template.resourceKey);
        // With a photo, every FileRegion in the form gets the data file name, not only one region;
        // without a photo, none is touched.
        for (Object field : form.getAllFields())
            if (photo != null && field instanceof FileRegion) ((FileRegion) field).setDataFile("photo.jpg");
        // Within this method, data names this temporary file, which hides the DataAccess field.
        File data = File.createTempFile("data", ".xml");
        XmlFormWriter writer = new XmlFormWriter(data);
        form.saveData(writer);
        writer.close();
        // The sent form has no project and timestamp 1000. Its .eform holds data.xml, plus
        // data/photo.jpg when photo bytes are given.
        Resource sent = resource("FormDraft", "Inspection 7", null, 1000);
        store(sent, photo == null ? zip("data.xml", Files.readAllBytes(data.toPath()))
                : zip("data.xml", Files.readAllBytes(data.toPath()), "data/photo.jpg", photo));
        return sent;
    }

    /**
     * A draft row owned by the signed-in user, added through addDraft. Its template keys are fresh
     * random UUIDs, it is marked Available, and its headSaveId is 1.
     */
    Draft draft(String title) {
        Draft d = new Draft();
        d.draftKey = UUID.randomUUID();
        d.userKey = user.userKey;
        d.formTemplateResourceKey = UUID.randomUUID();
        d.formTemplateId = UUID.randomUUID();
        d.title = title;
        d.createTime = new Date();
        d.lastSaveTime = new Date();
        d.status = "Available";
        d.headSaveId = 1;
        data.addDraft(d);
        return d;
    }

    /**
     * Arguments alternate name and bytes. For example, zip("a", x, "b", y) writes entries a then
     * b. An odd count throws ArrayIndexOutOfBoundsException on the last name, and a wrong type
     * throws ClassCastException.
     */
    static byte[] zip(Object... namesAndBytes) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < namesAndBytes.length; i += 2) {
            zip.putNextEntry(new ZipEntry((String) namesAndBytes[i]));
            zip.write((byte[]) namesAndBytes[i + 1]);
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** Runs the main looper until the condition holds (background work runs inline or on its own threads). */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // There are at most 200 rounds of idling plus a 10 ms sleep, so roughly two seconds of
        // sleeping before the failure. The condition is checked after each idle, so one that
        // already holds returns after a single round.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        // An AssertionError fails the test like any assert does.
        throw new AssertionError("condition not reached");
    }
}
