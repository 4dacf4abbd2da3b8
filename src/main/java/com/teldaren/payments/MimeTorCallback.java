/*
 * Converts a MimeTor SDK result into a PaymentResult and passes it to the ProcessCallback given at
 * construction. With result code -1, the response under "result" decides the outcome: an
 * "Approved" response text, in any letter case, gives SUCCESS with the auth message, any other
 * text gives FAILURE, and a missing response gives NO_RESPONSE. Any other code gives FAILURE with
 * the SdkException message, or the stock no-response string when there is no exception.
 */
package com.teldaren.payments;

import android.os.Bundle;
import android.util.Log;

import com.mimetor.sdk.classes.TransactionResponse;
import com.mimetor.sdk.classes.ResultCallback;
import com.mimetor.sdk.errors.SdkException;
import com.teldaren.android.R;
import com.teldaren.forms.model.FormEventType2;

import android.content.Context;

import java.util.Locale;

/**
 * Callback class used to contain the result of the MimeTor transaction.
 */
final class MimeTorCallback implements ResultCallback {
    private Context context;
    private ProcessCallback callback;

    /**
     * Constructs an MimeTorCallback class.
     *
     * @param context  needed for context.
     * @param callback user called callback.
     */
    public MimeTorCallback(Context context, ProcessCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onResult(int resultCode, Bundle data) {
        // Clears the shared field only if it still points here. A late result from an older
        // request then cannot drop the callback of a newer process call.
        if (MimeTorProcessor.activeCallback == this) {
            MimeTorProcessor.activeCallback = null;
        }

        PaymentResult result = new PaymentResult();
        if (resultCode == -1) {
            TransactionResponse response = data.getParcelable("result");
            if (response != null) {
                // The gateway transaction id becomes the result title as a decimal string.
                result.getTransactionResult().title = Long.toString(response.getTransactionId());
                if ("Approved".equalsIgnoreCase(response.getResponseText())) {
                    result.getTransactionResult().version = FormEventType2.SUCCESS;
                    result.getTransactionResult().subtitle = response.getAuthMessage();
                } else {
                    result.getTransactionResult().version = FormEventType2.FAILURE;
                    // The message takes the form "errorText [responseText]", so the user sees both
                    // the gateway's error and its raw response word.
                    String message = String.format(Locale.getDefault(), "%s [%s]", response.getErrorText(), response.getResponseText());
                    result.setErrorMessage(message);
                }
            } else {
                result.getTransactionResult().version = FormEventType2.NO_RESPONSE;
                String message = this.context.getResources().getString(R.string.payment_library_no_response);
                result.setErrorMessage(message);
            }
        } else {
            // The exception may be absent from the bundle; that null case is handled below.
            SdkException error = (SdkException) data.getSerializable("exception");
            Log.e("F2B", "mimetor payment gateway exception", error);

            result.getTransactionResult().version = FormEventType2.FAILURE;
            String message;
            if (error != null) {
                message = error.getMessage();
            } else {
                message = this.context.getResources().getString(R.string.payment_library_no_response);
            }
            result.setErrorMessage(message);
        }

        this.callback.onPaymentProcessed(result);
    }
}
