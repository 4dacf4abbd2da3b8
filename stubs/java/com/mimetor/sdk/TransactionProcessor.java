// Stand-in for the outside payment SDK's transaction processor, which is not to be had (see the class comment).
package com.mimetor.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mimetor.sdk.classes.ResultCallback;
import com.mimetor.sdk.classes.TransactionRequest;
import com.mimetor.sdk.classes.TransactionResponse;
import com.mimetor.sdk.errors.SdkException;

/**
 * STAND-IN for the outside payment SDK's transaction processor (the gateway client), which is not
 * to be had. It talks to no gateway: every sale is answered as declined, on the main thread, the
 * way the SDK answers: result code -1 with a {@link TransactionResponse} under "result", or another
 * code with an {@link SdkException} under "exception". Only a test's own call to
 * {@link #setNextAnswerForTests} makes the next sale answer otherwise. The key and pin are not checked.
 */
public final class TransactionProcessor {
    /** The answers a test may ask for. */
    public enum Answer { DECLINED, APPROVED, NO_RESPONSE, ERROR }

    private static Answer nextAnswer = Answer.DECLINED;
    private static long lastTransactionId = 0;

    private final ResultCallback callback;

    public TransactionProcessor(String key, String pin, ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * For tests only: the answer to the next sale (one sale; afterwards it is declined again).
     */
    public static synchronized void setNextAnswerForTests(Answer answer) {
        nextAnswer = answer;
    }

    private static synchronized Answer takeAnswer() {
        Answer answer = nextAnswer;
        nextAnswer = Answer.DECLINED;
        return answer;
    }

    private static synchronized long nextTransactionId() {
        return ++lastTransactionId;
    }

    public void setTestMode(Boolean testMode) {
    }

    /**
     * Starts a sale; the callback gets the answer later on the main thread.
     */
    public void processSale(TransactionRequest request) {
        final Bundle data = new Bundle();
        int resultCode = -1;
        Answer answer = takeAnswer();
        if (answer == Answer.DECLINED || answer == Answer.APPROVED) {
            TransactionResponse response = new TransactionResponse();
            long id = nextTransactionId();
            response.setTransactionId(id);
            if (answer == Answer.APPROVED) {
                response.setApproved(true);
                response.setResponseText("Approved");
                response.setAuthMessage(String.format("%06d", id));
            } else {
                response.setResponseText("Declined");
                response.setErrorText("The card was declined");
            }
            data.putParcelable("result", response);
        } else if (answer == Answer.ERROR) {
            resultCode = 1;
            data.putSerializable("exception", new SdkException("The payment gateway could not be reached"));
        }
        final int code = resultCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, data);
            }
        });
    }
}
