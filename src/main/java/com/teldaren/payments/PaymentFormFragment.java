/*
 * Shows the card-entry form for one PaymentRequest and hands the entered card to the hosting
 * activity. newInstance stores the request in the arguments, and onAttach takes the activity as
 * the PaymentCallback. onViewCreated reads the request back and rejects a null or negative amount
 * by reporting FAILURE at once. Otherwise it binds the fields, shows the formatted total and
 * description, and prefills name, street and zip from the billing data. A press on pay validates
 * the fields, shows the first error in a dialog, and on success builds a CreditCardData for
 * onCardDataEntered.
 */
package com.teldaren.payments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teldaren.android.R;
import com.teldaren.forms.model.FormEventType2;
import com.teldaren.forms.model.PaymentRequest;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Fragment class which asks the user to supply credit card information.
 */
public final class PaymentFormFragment extends Fragment {
    /**
     * The same key is used when storing the request in newInstance and when reading it in
     * onViewCreated, so both must stay identical.
     */
    private static final String ARG_PAYMENT_REQUEST = "ARG_PAYMENT_REQUEST";

    private TextView totalView;

    EditText cardNameField;
    EditText cardNumberField;
    EditText expirationField;
    EditText cvvField;
    EditText streetField;
    EditText zipField;
    private Button payButton;
    /**
     * Set in onAttach and cleared in onDetach. The host must implement PaymentCallback, or the cast
     * throws ClassCastException.
     */
    PaymentCallback callback;

    /**
     * The request is stored as a Serializable argument and read back in onViewCreated.
     */
    public static PaymentFormFragment newInstance(PaymentRequest request) {
        // A null request is rejected here, at creation, rather than later when the view is built.
        if (request == null) {
            throw new NullPointerException("Reqeuset parameter is required");
        }
        PaymentFormFragment frag = new PaymentFormFragment();
        Bundle args = new Bundle();
        // Kept in the fragment arguments so the request survives the fragment being recreated by
        // the system.
        args.putSerializable(ARG_PAYMENT_REQUEST, request);
        frag.setArguments(args);
        return frag;
    }

    /**
     * The dialog has only a message and no buttons, so the user dismisses it by cancelling.
     */
    private void showError(String errorMessage) {
        new AlertDialog.Builder(getActivity())
                .setMessage(errorMessage)
                .show();
    }

    /**
     * Inflates the credit card form.
     *
     * @param inflater layout inflater
     * @param container The parent view that the fragment's UI should be attached to.
     * @return A View for the fragment's UI.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.payment_library_fragment_creditcard, container, false);
        return v;
    }

    /**
     * Keeps the activity as the payment callback.
     *
     * @param activity The {@link PaymentLibraryActivity}
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.callback = (PaymentCallback) activity;
    }

    /**
     * Hooks up the form once its view exists.
     *
     * @param view               View
     * @param savedInstanceState Object
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PaymentRequest request = (PaymentRequest) getArguments().getSerializable(ARG_PAYMENT_REQUEST);
        if (request == null) {
            throw new NullPointerException("Request argument not set using ARG_PAYMENT_REQUEST");
        }

        // A null amount, or one below zero such as -1.00, reports FAILURE to the activity and
        // returns before any field or button is wired. Zero is accepted.
        if (request.amount == null || request.amount.compareTo(BigDecimal.ZERO) < 0) {
            PaymentResult result = new PaymentResult();
            result.getTransactionResult().version = FormEventType2.FAILURE;
            result.setErrorMessage(getResources().getString(R.string.payment_library_invalid_amount));
            callback.onPaymentResult(result);
            return;
        }

        // Hook up UI and populate where needed.
        this.totalView = (TextView) view.findViewById(R.id.payment_library_total);
        this.cardNameField = (EditText) view.findViewById(R.id.payment_library_cc_name);
        this.cardNumberField = (EditText) view.findViewById(R.id.payment_library_cc_number);
        this.expirationField = (EditText) view.findViewById(R.id.payment_library_cc_expiration);
        this.cvvField = (EditText) view.findViewById(R.id.payment_library_cc_cvv);
        this.streetField = (EditText) view.findViewById(R.id.payment_library_avs_street);
        this.zipField = (EditText) view.findViewById(R.id.payment_library_avs_zip);
        this.payButton = (Button) view.findViewById(R.id.payment_library_pay);

        // Uses the default locale's currency format; for example, 12.5 shows as $12.50 under a US
        // locale.
        this.totalView.setText(NumberFormat.getCurrencyInstance(Locale.getDefault())
                .format(request.amount));

        TextView descriptionLabel = (TextView) view.findViewById(R.id.payment_library_lbldescription);
        TextView descriptionView = (TextView) view.findViewById(R.id.payment_library_description);
        // When the description is null or empty, both the label and the value are hidden, so no
        // empty caption is shown.
        if (request.description != null && request.description.length() > 0) {
            descriptionView.setText(request.description);
        } else {
            descriptionLabel.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
        }

        // Joins the first and last names with a single space only when both exist; first "A" and
        // last "B" give "A B", while only last "B" gives "B". If neither exists, the name field is
        // left untouched.
        StringBuilder sb = new StringBuilder();
        if (request.billingFirstName != null) {
            sb.append(request.billingFirstName);
        }
        if (request.billingLastName != null) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(request.billingLastName);
        }
        if (sb.length() > 0) {
            this.cardNameField.setText(sb);
        }
        if (request.billingAddressLine1 != null && request.billingAddressLine1.length() > 0) {
            this.streetField.setText(request.billingAddressLine1);
        }
        if (request.billingPostalCode != null && request.billingPostalCode.length() > 0) {
            this.zipField.setText(request.billingPostalCode);
        }

        // Pay.
        this.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, so each press shows at
                // most one error. The name must be non-empty, the number and expiration must pass
                // the MimeTor SDK validators, and the CVV must have at least three characters.
                boolean isValidForm = true;
                if (cardNameField.length() == 0) {
                    isValidForm = false;
                    showError(getString(R.string.payment_library_invalid_card_name));
                } else if (!com.mimetor.sdk.classes.CreditCardData.isValidCardNumber(cardNumberField.getText().toString())) {
                    isValidForm = false;
                    showError(getString(R.string.payment_library_invalid_card_number));
                } else if (!com.mimetor.sdk.classes.CreditCardData.isValidExpiration(expirationField.getText().toString())) {
                    isValidForm = false;
                    showError(getString(R.string.payment_library_invalid_card_expiration));
                } else if (cvvField.length() < 3) {
                    isValidForm = false;
                    showError(getString(R.string.payment_library_invalid_card_cvv));
                }

                if (isValidForm) {
                    // The expiration is split as two month characters followed by two year
                    // characters; for example, "0927" gives month "09" and year "27". Text shorter
                    // than four characters would make substring throw.
                    String expirationText = expirationField.getText().toString();
                    String expirationMonth = expirationText.substring(0, 2);
                    String expirationYear = expirationText.substring(2, 4);
                    CreditCardData results = new CreditCardData();
                    results.setCardholderName(cardNameField.getText().toString());
                    results.setCardNumber(cardNumberField.getText().toString());
                    // MimeTorProcessor later concatenates month then year, rebuilding the same
                    // four-character text for the gateway.
                    results.setExpirationMonth(expirationMonth);
                    results.setExpirationYear(expirationYear);
                    results.setCvv(cvvField.getText().toString());
                    results.setStreet(streetField.getText().toString());
                    results.setZipCode(zipField.getText().toString());
                    // The activity reacts by adding a ProcessFragment that processes this card.
                    callback.onCardDataEntered(results);
                }
            }
        });
    }

    /**
     * Sets the fragment callback to null.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        // Paired with onAttach, so the fragment holds no activity reference after onDetach.
        this.callback = null;
    }
}
