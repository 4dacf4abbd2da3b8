/*
 * Hosts the payment flow. onCreate adds PaymentFormFragment on first display, and the form's
 * entered card triggers a ProcessFragment built from the intent's account and request. The
 * processed result either finishes the activity with RESULT_OK and the transaction result or shows
 * an ErrorDialogFragment. isFirstDisplay and the last entered card are saved across recreation. On
 * the first resume with no account extra, a dialog announces demo mode, matching ProcessFragment's
 * fallback to DemoProcessor when the account is null.
 */
package com.teldaren.payments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.teldaren.android.R;
import com.teldaren.app.common.PaymentAccount;
import com.teldaren.forms.model.FormEventType2;
import com.teldaren.forms.model.PaymentRequest;

/**
 * Activity for the payment library module.
 */
public class PaymentLibraryActivity extends FragmentActivity implements PaymentCallback {
    /**
     * An {@link PaymentAccount} instance used to complete the transaction.
     */
    public static final String EXTRA_PAYMENT_ACCOUNT = "com.teldaren.payments.PaymentLibraryActivity.EXTRA_PAYMENT_ACCOUNT";

    /**
     * A {@link PaymentRequest} instance defining what data will be collected.
     */
    public static final String EXTRA_PAYMENT_REQUEST = "com.teldaren.payments.PaymentLibraryActivity.EXTRA_PAYMENT_REQUEST";

    /**
     * The transaction result of a successful payment.
     */
    public static final String EXTRA_PAYMENT_RESULT = "com.teldaren.payments.PaymentLibraryActivity.EXTRA_PAYMENT_RESULT";

    /**
     * Keys used only in this activity's saved instance state.
     */
    private static final String KEY_FIRST_DISPLAY = "KEY_FIRST_DISPLAY";
    private static final String KEY_CREDIT_CARD_DATA = "KEY_CREDIT_CARD_DATA";
    private boolean isFirstDisplay;
    private CreditCardData creditCardData;

    @Override
    public final void onCardDataEntered(CreditCardData data) {
        PaymentAccount account = (PaymentAccount) getIntent().getSerializableExtra(EXTRA_PAYMENT_ACCOUNT);
        PaymentRequest request = (PaymentRequest) getIntent().getSerializableExtra(EXTRA_PAYMENT_REQUEST);
        // Kept so a successful result can carry the card. It is saved in onSaveInstanceState so it
        // survives recreation.
        this.creditCardData = data;
        ProcessFragment frag = ProcessFragment.newInstance(account, request, data);
        // Added on top of the form in the same container rather than replacing it, so the form's
        // fragment stays in the container.
        getSupportFragmentManager().beginTransaction().add(R.id.payment_library_content, frag).commit();
    }

    @Override
    public final void onPaymentResult(PaymentResult result) {
        if (result.getTransactionResult().version == FormEventType2.SUCCESS) {
            // The card is set on the result object, but only the transaction result is put into
            // the reply intent.
            result.setCreditCardData(this.creditCardData);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_PAYMENT_RESULT, result.getTransactionResult());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Every outcome other than SUCCESS, including NO_RESPONSE, shows an error dialog and
            // leaves the activity open.
            ErrorDialogFragment frag = ErrorDialogFragment.newInstance(result);
            frag.show(getSupportFragmentManager(), "ErrorDialog");
        }
    }

    /**
     * Called when the activity is starting.
     *
     * @param savedInstanceState if the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). <b><i>Note:</i></b>
     *                           Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_library_activity);

        PaymentRequest request = (PaymentRequest) getIntent().getSerializableExtra(EXTRA_PAYMENT_REQUEST);
        // A missing request makes the launch fail at once instead of later inside the form.
        if (request == null) {
            throw new NullPointerException("Missing EXTRA_PAYMENT_REQUEST");
        }

        // After the first onResume, isFirstDisplay is saved as false. A recreated activity then
        // skips adding the form and relies on the fragment manager restoring its fragments.
        if (savedInstanceState != null) {
            isFirstDisplay = savedInstanceState.getBoolean(KEY_FIRST_DISPLAY);
            creditCardData = savedInstanceState.getParcelable(KEY_CREDIT_CARD_DATA);
        } else {
            isFirstDisplay = true;
        }

        if (isFirstDisplay) {
            PaymentFormFragment frag = PaymentFormFragment.newInstance(request);
            getSupportFragmentManager().beginTransaction().add(R.id.payment_library_content, frag).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isFirstDisplay) {
            // Cleared before the check so the demo-mode dialog appears only once, not on every
            // resume.
            isFirstDisplay = false;
            PaymentAccount account = (PaymentAccount) getIntent().getSerializableExtra(EXTRA_PAYMENT_ACCOUNT);
            if (account == null) {
                DemoModeDialog dlg = DemoModeDialog.newInstance();
                dlg.show(getSupportFragmentManager(), "AUTOMATIC_DEMO_MODE_DIALOG");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_FIRST_DISPLAY, isFirstDisplay);
        outState.putParcelable(KEY_CREDIT_CARD_DATA, creditCardData);
    }
}
