package com.teldaren.payments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldaren.android.R;
import com.teldaren.app.common.PaymentAccount;
import com.teldaren.forms.model.PaymentRequest;

/**
 * Fragment class which encapsulates credit card processing.
 */
public final class ProcessFragment extends Fragment implements ProcessCallback {
    private static final String ARG_PAYMENT_ACCOUNT = "ARG_PAYMENT_ACCOUNT";
    private static final String ARG_PAYMENT_REQUEST = "ARG_PAYMENT_REQUEST";
    private static final String ARG_CREDIT_CARD_DATA = "ARG_CREDIT_CARD_DATA";

    private PaymentAccount account;
    private PaymentRequest request;
    private CreditCardData cardData;
    private PaymentCallback callback;
    /**
     * Holds the latest result so one arriving while isResumed() is false is not lost; onResume() delivers it.
     */
    private PaymentResult result;
    private boolean processStarted;

    public static ProcessFragment newInstance(PaymentAccount account, PaymentRequest request, CreditCardData cc) {
        ProcessFragment frag = new ProcessFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PAYMENT_ACCOUNT, account);
        args.putSerializable(ARG_PAYMENT_REQUEST, request);
        args.putParcelable(ARG_CREDIT_CARD_DATA, cc);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.payment_library_fragment_process, container, false);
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

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Arguments are read on every call. The account may be null, which selects demo mode.
        super.onCreate(savedInstanceState);
        this.account = (PaymentAccount) getArguments().getSerializable(ARG_PAYMENT_ACCOUNT);
        this.request = (PaymentRequest) getArguments().getSerializable(ARG_PAYMENT_REQUEST);
        this.cardData = getArguments().getParcelable(ARG_CREDIT_CARD_DATA);
        setRetainInstance(true);
    }

    /**
     * Starts processing the payment once the view exists.
     *
     * @param view               View
     * @param savedInstanceState Object
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.processStarted) {
            return;
        }
        this.processStarted = true;

        // Process payment from the saved fields.
        PaymentProcessor processor = null;
        // A null account or processor id 0 uses DemoProcessor, id 1 uses MimeTorProcessor, and
        // any other id throws. setPaymentAccount is called only when an account exists.
        if (this.account == null) {
            processor = new DemoProcessor(getActivity());
        } else {
            switch (this.account.paymentProcessorId) {
                case 0:
                    processor = new DemoProcessor(getActivity());
                    break;

                case 1:
                    processor = new MimeTorProcessor(getActivity());
                    break;

                default:
                    throw new RuntimeException(String.format("Unhandled processor id %d", this.account.paymentAccountId));
            }

            processor.setPaymentAccount(this.account);
        }

        // The processor reports back to onPaymentProcessed on this fragment.
        processor.process(this.request, this.cardData, this);
    }

    @Override
    public final void onPaymentProcessed(PaymentResult result) {
        this.result = result;
        // Delivered at once only when isResumed() is true; otherwise it waits in result for onResume().
        if (isResumed()) {
            this.callback.onPaymentResult(this.result);
            this.result = null;
        }
    }

    /**
     * Sets the fragment callback to null.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        // Paired with onAttach, so no activity is held after onDetach.
        this.callback = null;
    }

    /**
     * Delivers a result that arrived earlier.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (result != null) {
            this.callback.onPaymentResult(this.result);
            this.result = null;
        }
    }
}
