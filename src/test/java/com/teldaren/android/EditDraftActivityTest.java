package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;

import com.teldaren.app.common.Company;
import com.teldaren.app.common.ContactKey;
import com.teldaren.app.common.CryptoKey;
import com.teldaren.app.common.Device;
import com.teldaren.app.common.FormAttributes;
import com.teldaren.app.common.Project;
import com.teldaren.app.common.Resource;
import com.teldaren.app.common.StartDraftParams;
import com.teldaren.app.common.StartDraftResult;
import com.teldaren.app.common.StartDraftTask;
import com.teldaren.forms.model.ScalarRegion;
import com.teldaren.forms.view.FormPageFlipper;
import com.teldaren.forms.view.FormPageView;
import com.teldaren.forms.view.TextRegionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/** J6/J10: a draft of the stand-in server's delivery-note template, started and edited in EditDraftActivity. */
@RunWith(RobolectricTestRunner.class)
public class EditDraftActivityTest {
    private static final String TEMPLATE = "stubs/server/data/templates/delivery-note/";
    private ListScreenRows rows;

    /** Stores the template as a resource (a v3 envelope holding one .eform zip) and starts a draft with StartDraftTask. */
    private UUID startDraft(String script) throws Exception {
        rows = new ListScreenRows();
        Project project = rows.project("Site");
        Resource r = rows.resource("FormTemplate", "Delivery Note", project, System.currentTimeMillis());
        FormAttributes a = new FormAttributes();
        a.resourceKey = r.resourceKey;
        a.formTemplateId = UUID.fromString("1d5e3b44-0000-4000-8000-000000000002");
        rows.data.insertRecordInstance(a);
        String schema = new String(Files.readAllBytes(Paths.get(TEMPLATE + "schema.xml")), "UTF-8")
                .replace("<Script></Script>", "<Script>" + script + "</Script>")
                // The model reads MaxTextLength 0 as "no characters"; -1 is "no limit".
                .replace("<MaxTextLength>0</MaxTextLength>", "<MaxTextLength>-1</MaxTextLength>");
        byte[] eform = ListScreenRows.zip("schema.xml", schema.getBytes("UTF-8"),
                "layout.Tablet.xml", Files.readAllBytes(Paths.get(TEMPLATE + "layout.Tablet.xml")));
        byte[] envelope = ListScreenRows.zip("metadata.xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><Envelope Version=\"3.0.0\"><Postage CargoID=\""
                + r.resourceKey + "\" Postmark=\"0\" Signature=\"0\"/></Envelope>").getBytes("UTF-8"),
                "Cargo/cargo.bin", ListScreenRows.zip("delivery.eform", eform));
        FileOutputStream out = new FileOutputStream(rows.data.getResourceFile(r.resourceKey));
        out.write(envelope);
        out.close();
        StartDraftResult result = (StartDraftResult) new StartDraftTask(rows.context)
                .execute(new StartDraftParams[] { new StartDraftParams(r.resourceKey, rows.user.userKey, project.projectKey) }).get();
        assertNull(result.error);
        return result.draftId;
    }

    /** The company's keys and the device that SendFormTask needs to envelope a sent form. */
    private void sendingKeys() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        for (int type = 1; type <= 2; type++) {
            CryptoKey key = new CryptoKey();
            key.keyName = type == 1 ? "global" : "company";
            key.cryptoKeyType = type;
            key.keyData = Base64.encodeToString(rsa.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
            rows.data.insertRecordInstance(key);
        }
        Company company = new Company();
        company.name = "Example";
        company.sentFormCryptoKey = "company";
        rows.data.insertRecordInstance(company);
        Device device = new Device();
        device.deviceKey = UUID.randomUUID();
        rows.data.insertRecordInstance(device);
    }

    private ActivityController<EditDraftActivity> open(UUID draftId) throws Exception {
        Intent intent = rows.intent(EditDraftActivity.class).putExtra("draftId", draftId);
        ActivityController<EditDraftActivity> controller = Robolectric.buildActivity(EditDraftActivity.class, intent).setup();
        EditDraftActivity activity = controller.get();
        ListScreenRows.idleUntil(() -> activity.draft != null);
        return controller;
    }

    /** The view of a region on the first page (the flipper holds the page views in one container). */
    private static TextRegionView textRegion(EditDraftActivity activity, String id) {
        FormPageView page = (FormPageView) ((ViewGroup) ((FormPageFlipper) activity.formView).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof TextRegionView
                    && ((TextRegionView) page.getChildAt(i)).init() == activity.draft.getDataSource().getFieldByName(id))
                return (TextRegionView) page.getChildAt(i);
        }
        throw new AssertionError("no view for " + id);
    }

    private static String value(EditDraftActivity activity, String id) {
        return ((ScalarRegion) activity.draft.getDataSource().getFieldByName(id)).getValue().toString();
    }

    @Test
    public void editedTextIsSavedOnPauseAndShownOnReopen() throws Exception {
        UUID draftId = startDraft("");
        ActivityController<EditDraftActivity> first = open(draftId);
        textRegion(first.get(), "Page1@Customer").setText("Harbor Supplies");
        first.pause().stop().destroy();

        EditDraftActivity reopened = open(draftId).get();
        assertEquals("Harbor Supplies", value(reopened, "Page1@Customer"));
        assertEquals("Harbor Supplies", textRegion(reopened, "Page1@Customer").getText().toString());
    }

    @Test
    public void emptyMandatoryFieldBlocksSendingThenTheChosenRecipientsGetTheForm() throws Exception {
        UUID draftId = startDraft("");
        sendingKeys();
        ActivityController<EditDraftActivity> controller = open(draftId);
        EditDraftActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.editdraft_menuSend);
        ShadowAlertDialog errors = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.editdraft_validationErrors), errors.getTitle().toString());
        assertEquals(1, errors.getItems().length);
        assertNull(shadowOf(activity).getNextStartedActivity());

        textRegion(activity, "Page1@Customer").setText("Harbor Supplies");
        shadowOf(activity).clickMenuItem(R.id.editdraft_menuSend);
        // The template's OptionalRecipientRule is Always, so the recipient picker opens.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectRecipientsActivity.class.getName(), picker.getComponent().getClassName());

        // The choice comes back while the editor is paused; on resume SendFormTask packages the draft and queues
        // its upload, and the editor closes.
        controller.pause();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(
                "com.teldaren.android.SelectRecipientsActivity.selectedRecipients",
                new ArrayList<>(Arrays.asList(ContactKey.ofText("office@example.org")))));
        controller.resume();
        ListScreenRows.idleUntil(activity::isFinishing);
        assertNull(rows.data.getDraft(draftId));
        assertEquals(1, rows.data.getPendingUploads().size());
    }

    @Test
    public void scriptDialogResumesTheScriptWithTheButtonCode() throws Exception {
        EditDraftActivity activity = open(startDraft(
                "function ask() { var r = View.showDialog('Deliver now?', 4); View.openURL('http://127.0.0.1/answer/' + r); }"
                + " function onAnswer(r) { View.openURL('http://127.0.0.1/callback/' + r); }")).get();

        // Blocking message box: the script waits in a continuation until Yes (6) is pressed. Robolectric's
        // showDialog(id, args) calls only onCreateDialog(id), so the dialog is built here as Android builds it.
        activity.draft.getDataSource().getEvaluator().invokeFunction("ask", null);
        assertEquals(Integer.valueOf(3), shadowOf(activity).getLastShownDialogId());
        Bundle args = new Bundle();
        args.putString("com.teldaren.android.EditDraftActivity.scriptDialogMessage", "Deliver now?");
        args.putInt("com.teldaren.android.EditDraftActivity.scriptDialogButtons", 4);
        AlertDialog box = (AlertDialog) activity.onCreateDialog(3, args);
        box.show();
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/answer/6", shadowOf(activity).getNextStartedActivity().getDataString());

        // Asynchronous dialog: the named callback gets No (7).
        activity.scriptHost.setValueAt("Deliver now?", 4, "onAnswer");
        ListScreenRows.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("script_dialog") != null);
        ScriptDialogFragment fragment = (ScriptDialogFragment) activity.getFragmentManager().findFragmentByTag("script_dialog");
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/callback/7", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
