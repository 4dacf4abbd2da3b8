/*
 * Shows a script's message with buttons chosen by the button count in its arguments, and reports
 * the pressed button to the hosting activity's SelectionHandler under the callback key. The
 * handler is captured in onAttach and cleared in onDetach, so presses made while detached report
 * nothing. Each button gets its own listener object.
 */
package com.teldaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * This class represents a dialog presented to the user by a script.
 */
public final class ScriptDialogFragment extends DialogFragment {
	/**
	 * Bundle keys for the arguments that newInstance writes and that onCreate and onCreateDialog
	 * read back.
	 */
	private static final String KEY_MESSAGE = "com.teldaren.android.EditDraftActivity.ScriptDialogFragment.KEY_MESSAGE";
	private static final String KEY_BUTTONS = "com.teldaren.android.EditDraftActivity.ScriptDialogFragment.KEY_BUTTONS";
	private static final String KEY_CALLBACK = "com.teldaren.android.EditDraftActivity.ScriptDialogFragment.KEY_CALLBACK";

	/**
	 * Set here so that Back or an outside touch cannot close the dialog without a selection being
	 * reported.
	 */
	public ScriptDialogFragment() {
		super();
		setCancelable(false);
	}

	/**
	 * numberButtons picks the layout: 1 gives OK and Cancel, 3 gives Yes, No and Cancel, 4 gives
	 * Yes and No, and any other value gives a single OK.
	 */
	public static ScriptDialogFragment newInstance(String message, int numberButtons, String actionKey) {
		Bundle args = new Bundle();
		args.putString(KEY_MESSAGE, message);
		args.putInt(KEY_BUTTONS, numberButtons);
		args.putString(KEY_CALLBACK, actionKey);
		ScriptDialogFragment result = new ScriptDialogFragment();
		result.setArguments(args);
		return result;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement SelectionHandler, or this cast throws
		// ClassCastException.
		this.listener = (SelectionHandler)activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.callbackKey = getArguments().getString(KEY_CALLBACK);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getString(KEY_MESSAGE));

		int buttons = getArguments().getInt(KEY_BUTTONS);
		DialogInterface.OnClickListener listener;
		// The OK listeners for case 1 and the default case both dismiss the dialog and report
		// selection 1, the same as reportSelection(1).
		switch (buttons) {
			case 3: {
				builder.setPositiveButton(R.string.dialog_yes, new PickerOptionSixAltListener(this));
				builder.setNegativeButton(R.string.dialog_no, new PickerOptionSevenAltListener(this));
				listener = new PickerOptionTwoAltListener(this);
				builder.setNeutralButton(R.string.common_cancel, listener);
				break;
			}
			case 4: {
				builder.setPositiveButton(R.string.dialog_yes, new PickerOptionSixListener(this));
				builder.setNegativeButton(R.string.dialog_no, new PickerOptionSevenListener(this));
				break;
			}
			case 1: {
				builder.setPositiveButton(R.string.dialog_ok, new ScriptDialogOkListener(this));
				listener = new PickerOptionTwoListener(this);
				builder.setNeutralButton(R.string.common_cancel, listener);
				break;
			}
			default: {
				builder.setPositiveButton(R.string.dialog_ok, new ScriptDialogDefaultListener(this));
				break;
			}
		}

		return builder.create();
	}

	/**
	 * Dismisses the dialog, then reports the selection if a listener is attached.
	 */
	final void reportSelection(int selection) {
		// Dismisses first, so the dialog is already closing when the handler runs.
		dismiss();
		if (listener != null) {
			listener.handleSelection(callbackKey, selection);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a later press cannot reach an activity this fragment has left.
		this.listener = null;
	}

	/**
	 * Null while detached; every report checks it before calling handleSelection.
	 */
	SelectionHandler listener;
	String callbackKey;
}
