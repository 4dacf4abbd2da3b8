/*
 * Tests the card payment screen under Robolectric. Each test builds PaymentLibraryActivity from an
 * Intent carrying a PaymentRequest and, optionally, a PaymentAccount. It types card details into
 * four fields, presses pay, and idles the main looper so the processor's posted answer arrives.
 * Errors are read from the alert dialog of the fragment tagged ErrorDialog, or from the latest
 * alert dialog. TransactionProcessor's answer is set through a static hook that reverts to
 * DECLINED after each sale, so tests set it just before pressing pay.
 */
package com.teldaren.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.teldaren.android.R;
import com.teldaren.app.common.PaymentAccount;
import com.teldaren.forms.model.PaymentRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PaymentLibraryActivityTest {
    /**
     * An expiry in MMYY form for December two years ahead, so it stays in the future whenever the
     * test runs. The % 100 keeps the last two digits of the year.
     */
    private static final String FUTURE_EXPIRY = String.format(Locale.US, "12%02d", (Calendar.getInstance().get(Calendar.YEAR) + 2) % 100);

    /**
     * A null amount leaves the request without one. The billing name on the request is separate
     * from the name typed on the card.
     */
    private static PaymentLibraryActivity start(String amount, PaymentAccount account) {
        PaymentRequest request = new PaymentRequest();
        request.amount = amount == null ? null : new BigDecimal(amount);
        request.billingFirstName = "Ann";
        request.billingLastName = "Lee";
        Intent intent = new Intent().putExtra(PaymentLibraryActivity.EXTRA_PAYMENT_REQUEST, request)
                .putExtra(PaymentLibraryActivity.EXTRA_PAYMENT_ACCOUNT, account);
        return Robolectric.buildActivity(PaymentLibraryActivity.class, intent).setup().get();
    }

    private static void enter(Activity a, String name, String number, String expiry, String cvv) {
        ((EditText) a.findViewById(R.id.payment_library_cc_name)).setText(name);
        ((EditText) a.findViewById(R.id.payment_library_cc_number)).setText(number);
        ((EditText) a.findViewById(R.id.payment_library_cc_expiration)).setText(expiry);
        ((EditText) a.findViewById(R.id.payment_library_cc_cvv)).setText(cvv);
        a.findViewById(R.id.payment_library_pay).performClick();
        // Idling lets the posted sale result and any dialog appear before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String errorDialogMessage(PaymentLibraryActivity a) {
        // Expects an ErrorDialog fragment to be present, and reads the message from the
        // AlertDialog it shows.
        DialogFragment frag = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ErrorDialog");
        return shadowOf((AlertDialog) frag.getDialog()).getMessage().toString();
    }

    @Test
    public void cardEntryRefusesEachBadInput() {
        // A negative amount is refused as soon as the activity starts, before any card entry.
        PaymentLibraryActivity bad = start("-1", null);
        assertEquals(bad.getString(R.string.payment_library_invalid_amount), errorDialogMessage(bad));

        PaymentLibraryActivity a = start("12.50", null);
        // Each row breaks one field of an otherwise good entry: an empty name, a number differing
        // in its last digit, month 13, an expiry in the past, and a two-digit CVV. The last column
        // names the expected string resource.
        String[][] cases = {
                {"", "4111111111111111", FUTURE_EXPIRY, "123", "payment_library_invalid_card_name"},
                {"Ann Lee", "4111111111111112", FUTURE_EXPIRY, "123", "payment_library_invalid_card_number"},
                {"Ann Lee", "4111111111111111", "1300", "123", "payment_library_invalid_card_expiration"},
                {"Ann Lee", "4111111111111111", "0120", "123", "payment_library_invalid_card_expiration"},
                {"Ann Lee", "4111111111111111", FUTURE_EXPIRY, "12", "payment_library_invalid_card_cvv"},
        };
        for (String[] c : cases) {
            enter(a, c[0], c[1], c[2], c[3]);
            // The resource is looked up by name so each row can carry its expected message as
            // plain text.
            int id = a.getResources().getIdentifier(c[4], "string", a.getPackageName());
            // The latest alert dialog is read, so each row sees the message its own press raised.
            // The activity stays open for the next attempt.
            assertEquals(c[4], a.getString(id), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void outsideProcessorsMissingResponseAndErrorAreShown() {
        PaymentAccount account = new PaymentAccount();
        // With processor id 1 the sale goes through TransactionProcessor, whose answer is set
        // before each press.
        account.paymentProcessorId = 1;
        PaymentLibraryActivity a = start("12.50", account);
        // NO_RESPONSE posts code -1 with an empty bundle, holding neither a result nor an
        // exception, and the activity reports no response.
        com.mimetor.sdk.TransactionProcessor.setNextAnswerForTests(com.mimetor.sdk.TransactionProcessor.Answer.NO_RESPONSE);
        enter(a, "Ann Lee", "4111111111111111", FUTURE_EXPIRY, "123");
        assertEquals(a.getString(R.string.payment_library_no_response), errorDialogMessage(a));

        PaymentLibraryActivity b = start("12.50", account);
        // ERROR posts code 1 with an SdkException. Its message is shown as it stands, and the
        // activity stays open.
        com.mimetor.sdk.TransactionProcessor.setNextAnswerForTests(com.mimetor.sdk.TransactionProcessor.Answer.ERROR);
        enter(b, "Ann Lee", "4111111111111111", FUTURE_EXPIRY, "123");
        assertFalse(b.isFinishing());
        assertEquals("The payment gateway could not be reached", errorDialogMessage(b));
    }

    /** A declined card's error is shown once: not again on resume, and a rotation does not charge the card again. */
    @Test
    public void aDeclinedPaymentIsShownOnceAndNotChargedAgainAfterRotation() {
        PaymentAccount account = new PaymentAccount();
        account.paymentProcessorId = 1;
        PaymentRequest request = new PaymentRequest();
        request.amount = new BigDecimal("12.50");
        ActivityController<PaymentLibraryActivity> controller = Robolectric.buildActivity(PaymentLibraryActivity.class,
                new Intent().putExtra(PaymentLibraryActivity.EXTRA_PAYMENT_REQUEST, request)
                        .putExtra(PaymentLibraryActivity.EXTRA_PAYMENT_ACCOUNT, account)).setup();
        enter(controller.get(), "Ann Lee", "4111111111111111", FUTURE_EXPIRY, "123");
        // No answer was set, so the sale is declined by default. The shown text is the error text
        // followed by the response text in brackets.
        assertEquals("The card was declined [Declined]", errorDialogMessage(controller.get()));

        // APPROVED is queued so that a sale repeated by resume or recreation would be approved and
        // finish the activity. isFinishing staying false then shows that no second sale ran.
        com.mimetor.sdk.TransactionProcessor.setNextAnswerForTests(com.mimetor.sdk.TransactionProcessor.Answer.APPROVED);
        controller.pause().resume();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The hook is static, so the answer is put back to DECLINED rather than leaving APPROVED
        // queued for later tests.
        com.mimetor.sdk.TransactionProcessor.setNextAnswerForTests(com.mimetor.sdk.TransactionProcessor.Answer.DECLINED);
        assertFalse(controller.get().isFinishing());
        int shown = 0;
        // Counting by tag checks that the error dialog survives recreation without being added
        // twice.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if ("ErrorDialog".equals(f.getTag())) shown++;
        }
        assertEquals(1, shown);
    }

    /** Demo mode: no account shows the notice once (not on resume, not after recreation); a demo account (processor 0) shows none. */
    @Test
    public void demoModeNoticeIsShownOnceAndOnlyWithoutAnAccount() {
        PaymentRequest request = new PaymentRequest();
        request.amount = new BigDecimal("12.50");
        ActivityController<PaymentLibraryActivity> controller = Robolectric.buildActivity(PaymentLibraryActivity.class,
                new Intent().putExtra(PaymentLibraryActivity.EXTRA_PAYMENT_REQUEST, request)).setup();
        // With no account in the Intent, the notice is already up after setup.
        DialogFragment notice = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("AUTOMATIC_DEMO_MODE_DIALOG");
        assertEquals(controller.get().getString(R.string.payment_library_automatic_demo_mode_message),
                shadowOf((AlertDialog) notice.getDialog()).getMessage().toString());
        // After dismissal, neither resume nor recreation brings the notice back.
        notice.dismiss();
        controller.pause().resume();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("AUTOMATIC_DEMO_MODE_DIALOG"));

        PaymentAccount demo = new PaymentAccount();
        // Any account, even one with processor 0, suppresses the notice.
        demo.paymentProcessorId = 0;
        assertNull(start("12.50", demo).getSupportFragmentManager().findFragmentByTag("AUTOMATIC_DEMO_MODE_DIALOG"));
    }
}
