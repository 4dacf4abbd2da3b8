package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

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
    public void emptyMandatoryFieldBlocksSendingUntilFilledIn() throws Exception {
        EditDraftActivity activity = open(startDraft("")).get();
        shadowOf(activity).clickMenuItem(R.id.editdraft_menuSend);
        ShadowAlertDialog errors = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.editdraft_validationErrors), errors.getTitle().toString());
        assertEquals(1, errors.getItems().length);
        assertNull(shadowOf(activity).getNextStartedActivity());

        textRegion(activity, "Page1@Customer").setText("Harbor Supplies");
        shadowOf(activity).clickMenuItem(R.id.editdraft_menuSend);
        // The template's OptionalRecipientRule is Always, so the recipient picker opens.
        assertEquals(SelectRecipientsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scriptDialogResumesTheScriptWithTheButtonCode() throws Exception {
        EditDraftActivity activity = open(startDraft(
                "function ask() { var r = View.showDialog('Deliver now?', 4); Form.getRegion('Page1@Address').setValue('answer ' + r); }"
                + " function onAnswer(r) { Form.getRegion('Page1@Description').setValue('callback ' + r); }")).get();

        // Blocking message box: the script waits in a continuation until Yes (6) is pressed.
        activity.draft.getDataSource().getEvaluator().invokeFunction("ask", null);
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.os.Bundle b = new android.os.Bundle(); b.putString("com.teldaren.android.EditDraftActivity.scriptDialogMessage", "m"); b.putInt("com.teldaren.android.EditDraftActivity.scriptDialogButtons", 4);
        System.out.println("DBG direct=" + activity.showDialog(3, b) + " shown=" + org.robolectric.shadows.ShadowDialog.getShownDialogs());
        System.out.println("DBG shown=" + org.robolectric.shadows.ShadowDialog.getShownDialogs());
        System.out.println("DBG byId=" + shadowOf(activity).getDialogById(3) + " latest=" + ShadowAlertDialog.getLatestAlertDialog());
        System.out.println("DBG dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " err=" + activity.getFragmentManager().findFragmentByTag("error_message") + " cont=" + activity.scriptDialogContinuation);
        if (activity.getFragmentManager().findFragmentByTag("error_message") != null) System.out.println("DBG msg=" + ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("error_message")).getArguments().keySet() + ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("error_message")).getArguments().get("ARG_MESSAGE"));
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("answer 6", value(activity, "Page1@Address"));

        // Asynchronous dialog: the named callback gets No (7).
        activity.scriptHost.setValueAt("Deliver now?", 4, "onAnswer");
        ListScreenRows.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("script_dialog") != null);
        ScriptDialogFragment fragment = (ScriptDialogFragment) activity.getFragmentManager().findFragmentByTag("script_dialog");
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("callback 7", value(activity, "Page1@Description"));
    }
}
