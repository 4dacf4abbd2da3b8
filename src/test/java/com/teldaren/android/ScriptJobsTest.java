package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.common.util.concurrent.MoreExecutors;
import com.teldaren.app.common.HttpClientFactory;
import com.teldaren.forms.model.FormValue;
import com.teldaren.forms.model.ScalarRegion;
import com.teldaren.forms.view.FormPageFlipper;
import com.teldaren.forms.view.FormPageView;
import com.teldaren.forms.view.TextRegionView;

import formsserver.FormsServer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * From the start: the stand-in's "Script Checks" template (templates/scripts) opened from the
 * forms list; its script's events, dialogs, web-service calls, sent-form search and claim.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptJobsTest {
    static final UUID SCRIPT_CHECKS = UUID.fromString("2e6f4c55-0000-4000-8000-000000000003");

    /** e2e's start, login and sync steps, used as they are (its own server is not started). */
    private final ServerJobsTest app = new ServerJobsTest();
    private FormsServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerJobsTest.startServerCopy();
        // The template's script calls the stand-in's web services at its default address: this copy's port instead.
        editSchema("127.0.0.1:8765", "127.0.0.1:" + server.port());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void editSchema(String from, String to) throws Exception {
        File schema = new File(server.dataFolder(), "templates/scripts/schema.xml");
        Files.write(schema.toPath(), new String(Files.readAllBytes(schema.toPath()), StandardCharsets.UTF_8)
            .replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /** Start, login, sync, then a draft of "Script Checks" from the forms list. */
    private EditDraftActivity scriptDraft() throws Exception {
        return scriptDraft(home()).get();
    }

    private MainActivity home() throws Exception {
        MainActivity home = app.login("alice", "secret1");
        app.await("template download", () -> ServerJobsTest.available(SCRIPT_CHECKS));
        return home;
    }

    private ActivityController<EditDraftActivity> scriptDraft(MainActivity home) throws Exception {
        home.findViewById(R.id.main_forms).performClick();
        FormListActivity forms = ServerJobsTest.next(home, FormListActivity.class);
        ListView list = forms.getListView();
        app.await("forms list", () -> position(list) >= 0);
        int position = position(list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        app.await("draft start", () -> shadowOf(forms).peekNextStartedActivity() != null);
        ActivityController<EditDraftActivity> edit =
            Robolectric.buildActivity(EditDraftActivity.class, shadowOf(forms).getNextStartedActivity()).setup();
        app.await("draft load", () -> edit.get().draft != null);
        return edit;
    }

    private static int position(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if ("Script Checks".equals(((FormListAdapter) list.getAdapter()).getItemAt(i).friendlyName))
                return i;
        return -1;
    }

    /** The button under view whose text is text, or null. */
    static Button find(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString()))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void press(EditDraftActivity edit, String button) {
        find((View) edit.formView, button).performClick();
        ServerJobsTest.idle();
    }

    /** Types into a field's view on the page, as the user does. */
    private static void type(EditDraftActivity edit, String name, String text) {
        FormPageView page = (FormPageView) ((ViewGroup) ((FormPageFlipper) edit.formView).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < page.getChildCount(); i++)
            if (page.getChildAt(i) instanceof TextRegionView
                    && ((TextRegionView) page.getChildAt(i)).init() == edit.draft.getDataSource().getFieldByName("Page1@" + name)) {
                ((TextRegionView) page.getChildAt(i)).setText(text);
                ServerJobsTest.idle();
                return;
            }
        throw new AssertionError("no view for " + name);
    }

    private static String value(EditDraftActivity edit, String name) {
        Object value = ((ScalarRegion) edit.draft.getDataSource().getFieldByName("Page1@" + name)).getValue();
        return value == null ? "" : value.toString();
    }

    /** The message of the error dialog the screen shows (ErrorDialogFragment, tag "error_message"). */
    private static String error(EditDraftActivity edit) {
        ServerJobsTest.idle();
        DialogFragment shown = (DialogFragment) edit.getFragmentManager().findFragmentByTag("error_message");
        assertNotNull("no error shown", shown);
        return shadowOf((AlertDialog) shown.getDialog()).getMessage().toString();
    }

    /** Sends the draft as the user does (one recipient picked, the send confirmed) and waits for the upload. */
    private void send(ActivityController<EditDraftActivity> controller) throws Exception {
        EditDraftActivity edit = controller.get();
        shadowOf(edit).clickMenuItem(R.id.editdraft_menuSend);
        Intent pick = shadowOf(edit).getNextStartedActivity();
        SelectRecipientsActivity select = Robolectric.buildActivity(SelectRecipientsActivity.class, pick).setup().get();
        ListView list = select.getListView();
        app.await("recipients", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(select).clickMenuItem(R.id.selectrecipients_menuSend);
        controller.pause();
        shadowOf(edit).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        controller.resume();
        ServerJobsTest.idle();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        File received = new File(server.dataFolder(), "state/received");
        app.await("upload", () -> received.list() != null && received.list().length == 2);
    }

    // ---------------------------------------------------------------- 1. events

    @Test
    public void scriptEventsChangeFieldsAndItsErrorsAreShown() throws Exception {
        EditDraftActivity edit = scriptDraft();
        assertEquals("started", value(edit, "Status"));

        // Validating: the script's own rule blocks sending.
        type(edit, "Quantity", "150");
        shadowOf(edit).clickMenuItem(R.id.editdraft_menuSend);
        ShadowAlertDialog errors = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(edit.getString(R.string.editdraft_validationErrors), errors.getTitle().toString());
        assertTrue(String.valueOf(errors.getItems()[0]), String.valueOf(errors.getItems()[0]).contains("At most 100 per delivery"));

        // A button's script that fails: the host reports Rhino's message.
        press(edit, "Broken");
        assertTrue(error(edit), error(edit).contains("noSuchFunction"));
    }

    @Test
    public void scriptInAnotherLanguageIsRefused() throws Exception {
        editSchema("<ScriptLanguage>JavaScript</ScriptLanguage>", "<ScriptLanguage>VBScript</ScriptLanguage>");
        EditDraftActivity edit = scriptDraft();
        assertEquals(edit.getString(R.string.libf2butilities_script_hostOnlySupportsJavascript), error(edit));
        assertEquals("", value(edit, "Status"));
    }

    // ---------------------------------------------------------------- 2. dialogs

    @Test
    public void messageBoxAndAsynchronousDialogResumeTheScriptWithTheButtonsCode() throws Exception {
        EditDraftActivity edit = scriptDraft();

        // Blocking message box (Yes/No/Cancel): the script waits in a continuation.
        press(edit, "Ask");
        assertEquals("", value(edit, "Answer"));
        AlertDialog box = (AlertDialog) shadowOf(edit).getDialogById(3);
        assertTrue(box.isShowing());
        assertEquals("Deliver today?", shadowOf(box).getMessage().toString());
        click(box, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("ask 7", value(edit, "Answer"));

        // Asynchronous OK/Cancel dialog: the named callback gets Cancel (2), then OK (1).
        press(edit, "Confirm");
        click(scriptDialog(edit), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("confirm 2", value(edit, "Answer"));
        press(edit, "Confirm");
        click(scriptDialog(edit), DialogInterface.BUTTON_POSITIVE);
        assertEquals("confirm 1", value(edit, "Answer"));
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ServerJobsTest.idle();
    }

    private static AlertDialog scriptDialog(EditDraftActivity edit) {
        ServerJobsTest.idle();
        DialogFragment shown = (DialogFragment) edit.getFragmentManager().findFragmentByTag("script_dialog");
        assertNotNull("no script dialog", shown);
        assertEquals("Confirm the delivery?", shadowOf((AlertDialog) shown.getDialog()).getMessage().toString());
        return (AlertDialog) shown.getDialog();
    }

    // ---------------------------------------------------------------- 3. web services

    @Test
    public void restAndSoapCallsFillTheCustomerAndAFailedCallIsReported() throws Exception {
        EditDraftActivity edit = scriptDraft();
        type(edit, "CustomerId", "100");
        assertEquals("Harbor Supplies", value(edit, "Customer"));
        assertEquals("555-0200", value(edit, "Phone"));
        // The SOAP call (url, namespace, method, SOAPAction): the stand-in answers only GetCustomer so named.
        press(edit, "City");
        assertEquals("Portsmouth", value(edit, "City"));

        // An unknown customer: the stand-in answers 404 and the screen shows the call's error ...
        type(edit, "CustomerId", "999");
        assertEquals(edit.getString(R.string.editdraft_webServiceCallError, "Not Found"), error(edit));
        assertEquals("", value(edit, "Customer"));
        // ... and the SOAP answer holds no customer: the script's not-found path empties the city.
        press(edit, "City");
        assertEquals("", value(edit, "City"));
    }

    // ---------------------------------------------------------------- 4. sent forms

    @Test
    public void sentFormIsFoundItsPdfOpenedAndItsWorkflowClaimedIntoANewDraft() throws Exception {
        MainActivity home = home();
        ActivityController<EditDraftActivity> first = scriptDraft(home);
        type(first.get(), "Status", "sent for review");
        send(first);

        EditDraftActivity edit = scriptDraft(home).get();
        type(edit, "SearchText", "Script");
        press(edit, "Find");
        app.await("PDF viewer", () -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals("1", value(edit, "RefNum"));
        Intent view = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        byte[] pdf = Files.readAllBytes(new File(view.getData().getPath()).toPath());
        assertTrue(new com.lowagie.text.pdf.parser.PdfTextExtractor(new com.lowagie.text.pdf.PdfReader(pdf))
            .getTextFromPage(1).contains("Status: sent for review"));

        // Claim: the server returns the form as a pre-fill, which is fetched and opened as a new draft.
        press(edit, "Claim");
        app.await("claimed draft", () -> shadowOf(edit).peekNextStartedActivity() != null
            || edit.getFragmentManager().findFragmentByTag("error_message") != null);
        assertEquals("0", value(edit, "ClaimResult"));
        EditDraftActivity claimed = ServerJobsTest.next(edit, EditDraftActivity.class);
        app.await("claimed draft load", () -> claimed.draft != null);
        assertEquals("sent for review", value(claimed, "Status"));

        // A second claim of the same form: the server's result code reaches the script, nothing opens.
        press(edit, "Claim");
        app.await("claim refused", () -> edit.getFragmentManager().findFragmentByTag("ScriptClaimWorkflowFragment") == null);
        assertEquals("2", value(edit, "ClaimResult"));
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- 5. error paths

    @Test
    public void emptySearchHandsTheScriptNoFormsAndAnUnreachableServerIsReported() throws Exception {
        EditDraftActivity edit = scriptDraft();

        // A search that finds nothing: the script gets an empty list, the screen says so, no PDF opens.
        type(edit, "SearchText", "No such form");
        press(edit, "Find");
        app.await("search", () -> edit.getFragmentManager().findFragmentByTag("ScriptShowSentFormFragment") == null);
        assertEquals("none", value(edit, "RefNum"));
        assertEquals(edit.getString(R.string.scriptshowsentform_noSearchResult), error(edit));
        assertNull(shadowOf(edit).getNextStartedActivity());
        ((DialogFragment) edit.getFragmentManager().findFragmentByTag("error_message")).dismiss();

        // The server gone: the web-service call's error is shown and its handler not called.
        server.stop();
        type(edit, "CustomerId", "100");
        String refused = "Failed to connect to /127.0.0.1:" + server.port();
        assertEquals(edit.getString(R.string.editdraft_webServiceCallError, refused), error(edit));
        assertEquals("", value(edit, "Customer"));
        ((DialogFragment) edit.getFragmentManager().findFragmentByTag("error_message")).dismiss();

        // ... and the search's failure is shown, the script's callback not called.
        ((ScalarRegion) edit.draft.getDataSource().getFieldByName("Page1@RefNum")).setValue((FormValue) null);
        press(edit, "Find");
        app.await("failed search", () -> edit.getFragmentManager().findFragmentByTag("ScriptShowSentFormFragment") == null);
        assertEquals(edit.getString(R.string.common_errorFmt, refused), error(edit));
        assertEquals("", value(edit, "RefNum"));

        // A claim whose request fails before enqueue returns (a client that runs calls at once) ends:
        // no claiming dialog is left open.
        Field client = HttpClientFactory.class.getDeclaredField("client");
        client.setAccessible(true);
        Object shared = client.get(null);
        client.set(null, new OkHttpClient.Builder().dispatcher(new Dispatcher(MoreExecutors.newDirectExecutorService())).build());
        try {
            press(edit, "Claim");
        } finally {
            client.set(null, shared);
        }
        assertNull(edit.getFragmentManager().findFragmentByTag("ScriptClaimWorkflowFragment"));
        assertNull(edit.getFragmentManager().findFragmentByTag("claiming_dialog"));
    }

    @Test
    public void scriptThatDoesNotCompileIsReported() throws Exception {
        editSchema("<Script>", "<Script>function (");
        assertEquals("missing formal parameter", error(scriptDraft()));
    }
}
