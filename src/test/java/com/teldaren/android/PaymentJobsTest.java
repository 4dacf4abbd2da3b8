/*
 * Drives the payment flow end to end under Robolectric, against a forms server that is started
 * before each test and stopped after it. preFillDraft takes the app from the home screen through
 * login and sync into a draft of the only pre-fill. pressPay, payByCard and returnTo then act as
 * the form's Pay button, the payment library screen and Android's result delivery, and they are
 * called in that order. The borrowed ServerJobsTest instance supplies readiness and the waits, and
 * region and value read fields on the draft's first page. One test checks a demo approval that is
 * written back and locked; the other checks the card processor's default decline followed by a
 * forced approval.
 */
package com.teldaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mimetor.sdk.TransactionProcessor;
import com.teldaren.app.common.PaymentAccount;
import com.teldaren.forms.model.FormValue;
import com.teldaren.forms.model.PaymentRequest;
import com.teldaren.forms.model.ScalarRegion;
import com.teldaren.payments.PaymentLibraryActivity;

import formsserver.FormsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** From the start: the delivery-note pre-fill's Pay button, card entry, processing and the result in the form. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /** e2e's start, login and sync steps, used as they are (its own server is not started). */
    private final ServerJobsTest app = new ServerJobsTest();
    /**
     * Set in setUp and stopped in tearDown. The second test rewrites a pre-fill file inside this
     * server's data folder before the app syncs.
     */
    private FormsServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test gets a server newly started by startServerCopy.
        server = ServerJobsTest.startServerCopy();
    }

    @After
    public void tearDown() {
        // @After runs even when the test fails, so the server is always stopped.
        server.stop();
    }

    /** Start, login, sync, then the pre-fills list's only entry opens as a draft (its controller, resumed). */
    private ActivityController<EditDraftActivity> preFillDraft() throws Exception {
        // ready() returns the home screen after start, login and sync, so the pre-fills list can
        // be opened straight away.
        MainActivity home = app.ready();
        home.findViewById(R.id.main_preFills).performClick();
        PreFillListActivity preFills = ServerJobsTest.next(home, PreFillListActivity.class);
        ListView list = preFills.getListView();
        // Waits for exactly one entry, because the click below takes the pre-fill at position 0.
        app.await("pre-fills list", () -> list.getAdapter().getCount() == 1);
        // A freshly built row view for position 0 is passed as the clicked view, with position and
        // id both 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The draft screen is started some time after the click, so this polls until the list
        // screen has queued its next activity before the Intent is taken.
        app.await("draft start", () -> shadowOf(preFills).peekNextStartedActivity() != null);
        // The queued Intent is built into a real EditDraftActivity, and setup() takes it through
        // create, start and resume.
        ActivityController<EditDraftActivity> edit =
            Robolectric.buildActivity(EditDraftActivity.class, shadowOf(preFills).getNextStartedActivity()).setup();
        // Waits until the activity's draft field is set, because region() and value() read through
        // it.
        app.await("draft load", () -> edit.get().draft != null);
        return edit;
    }

    /** Presses the form's Pay button; returns the Intent it started, or null. */
    private static Intent pressPay(EditDraftActivity edit) {
        // Finds the control labelled Pay inside the form view and clicks it; idle() then lets
        // queued work run before the started Intent is read.
        ScriptJobsTest.find((View) edit.formView, "Pay").performClick();
        ServerJobsTest.idle();
        // getNextStartedActivity removes the Intent it returns, so null means Pay started nothing;
        // the first test relies on this after payment.
        return shadowOf(edit).getNextStartedActivity();
    }

    /** Enters a card in the payment screen and presses its Pay button. */
    private PaymentLibraryActivity payByCard(Intent intent) throws Exception {
        // The payment screen is built from the Intent that Pay started, so it receives the amount,
        // description and account extras.
        PaymentLibraryActivity pay = Robolectric.buildActivity(PaymentLibraryActivity.class, intent).setup().get();
        ServerJobsTest.type(pay, R.id.payment_library_cc_name, "Ann Carter");
        // The number ends in 1111, which both tests later expect in the CardLast4 region.
        ServerJobsTest.type(pay, R.id.payment_library_cc_number, "4111111111111111");
        ServerJobsTest.type(pay, R.id.payment_library_cc_expiration, "1230");
        ServerJobsTest.type(pay, R.id.payment_library_cc_cvv, "123");
        pay.findViewById(R.id.payment_library_pay).performClick();
        // An approval finishes the screen and a decline shows a fragment tagged ErrorDialog, so
        // waiting for either covers both paths.
        app.await("payment answer", () -> pay.isFinishing()
            || pay.getSupportFragmentManager().findFragmentByTag("ErrorDialog") != null);
        return pay;
    }

    /** Hands the payment screen's result back to the draft as Android does: paused, result, resumed. */
    private static void returnTo(ActivityController<EditDraftActivity> edit, Intent request, Activity pay) {
        // Pause, then result, then resume is the order in which Android delivers onActivityResult,
        // so the draft handles the result as it would on a device.
        edit.pause();
        // The request Intent pairs the result with the call that started the payment screen; the
        // code and data are whatever that screen set.
        shadowOf(edit.get()).receiveResult(request, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        edit.resume();
        // Lets work posted while the result was handled run before the caller reads the regions.
        ServerJobsTest.idle();
    }

    private static ScalarRegion region(EditDraftActivity edit, String name) {
        // Fields are looked up by page-qualified name, e.g. Description resolves to
        // Page1@Description; the cast fails if the field is not a ScalarRegion.
        return (ScalarRegion) edit.draft.getDataSource().getFieldByName("Page1@" + name);
    }

    private static String value(EditDraftActivity edit, String name) {
        // FormValue.toText turns the region's value into text; the second test expects null for an
        // AuthCode that was never written.
        return FormValue.toText(region(edit, name).getValue());
    }

    @Test
    public void payButtonSendsTheFormsAmountAndDemoCardPaymentIsWrittenBackLockedAndNotRepeated() throws Exception {
        ActivityController<EditDraftActivity> edit = preFillDraft();
        // Description is set before Pay so that the request can be checked to carry it.
        region(edit.get(), "Description").setValue(FormValue.ofText("Pallets"));
        Intent request = pressPay(edit.get());
        assertEquals(PaymentLibraryActivity.class.getName(), request.getComponent().getClassName());
        PaymentRequest sent = (PaymentRequest) request.getSerializableExtra(PaymentLibraryActivity.EXTRA_PAYMENT_REQUEST);
        // Nothing here sets Amount, so 125.50 is the value the draft held after loading.
        // BigDecimal.equals compares scale too, so 125.5 would not match.
        assertEquals(new BigDecimal("125.50"), sent.amount);
        assertEquals("Pallets", sent.description);
        assertEquals("Demo account",
            ((PaymentAccount) request.getSerializableExtra(PaymentLibraryActivity.EXTRA_PAYMENT_ACCOUNT)).friendlyName);

        PaymentLibraryActivity pay = payByCard(request);
        // RESULT_OK is the approval that the write-back checks below depend on.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        returnTo(edit, request, pay);
        EditDraftActivity form = edit.get();
        assertTrue(value(form, "AuthCode").startsWith("DEMO"));
        assertFalse(value(form, "TransactionId").isEmpty());
        assertEquals("1111", value(form, "CardLast4"));
        assertEquals("Visa", value(form, "CardType"));
        // All six regions must be locked once payment succeeds: the two values that were sent and
        // the four written back.
        for (String name : new String[] { "Amount", "Description", "AuthCode", "TransactionId", "CardLast4", "CardType" })
            assertTrue(name + " locked", region(form, name).isLocked());

        // Paid: the locked auth code refuses a second payment.
        assertNull(pressPay(form));
    }

    /** The outside SDK's account: declined by default (the form stays unpaid); a test's approval is written back. */
    @Test
    public void sdkAccountIsDeclinedByDefaultAndItsApprovalIsWrittenBack() throws Exception {
        File preFill = new File(server.dataFolder(), "prefills/delivery-100.properties");
        // Replacing paymentAccount=1 with paymentAccount=2 moves the pre-fill to the card
        // processor account. If that text is absent, replace leaves the file unchanged and the
        // account assertion below fails.
        Files.write(preFill.toPath(), new String(Files.readAllBytes(preFill.toPath()), StandardCharsets.UTF_8)
            .replace("paymentAccount=1", "paymentAccount=2").getBytes(StandardCharsets.UTF_8));
        // The file is edited before preFillDraft, so the sync that follows picks up the new
        // account.
        ActivityController<EditDraftActivity> edit = preFillDraft();
        Intent request = pressPay(edit.get());
        assertEquals("Card processor account",
            ((PaymentAccount) request.getSerializableExtra(PaymentLibraryActivity.EXTRA_PAYMENT_ACCOUNT)).friendlyName);

        PaymentLibraryActivity declined = payByCard(request);
        // A decline leaves the payment screen open, so the wait in payByCard ended on the
        // ErrorDialog.
        assertFalse(declined.isFinishing());
        // Backing out is how the user leaves after a decline; returnTo then hands the draft
        // whatever result the screen holds.
        declined.onBackPressed();
        returnTo(edit, request, declined);
        // No auth code was written and the region stays unlocked, which is why Pay still starts a
        // request below.
        assertNull(value(edit.get(), "AuthCode"));
        assertFalse(region(edit.get(), "AuthCode").isLocked());

        request = pressPay(edit.get());
        assertNotNull(request);
        // The processor declines unless told otherwise, so the next answer is forced to approval;
        // this must happen before payByCard presses Pay.
        TransactionProcessor.setNextAnswerForTests(TransactionProcessor.Answer.APPROVED);
        PaymentLibraryActivity approved = payByCard(request);
        assertEquals(Activity.RESULT_OK, shadowOf(approved).getResultCode());
        returnTo(edit, request, approved);
        assertFalse(value(edit.get(), "AuthCode").isEmpty());
        assertTrue(region(edit.get(), "AuthCode").isLocked());
        assertEquals("1111", value(edit.get(), "CardLast4"));
    }
}
