/*
 * Keeps the visible dialog in step with the claim fragment's state. When the fragment is started
 * and its state differs from shownState, it dismisses the old state's dialog and records the new
 * state. Then it shows the next dialog, or, for end states, opens the draft editor or removes the
 * fragment. setState posts one of these on each change.
 */
package com.teldaren.android;

import android.content.Intent;

final class DialogRefreshRunnable implements Runnable {
	DialogRefreshRunnable(ClaimWorkflowFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Dialogs are only updated while the fragment is started.
		if (!fragment.started) {
			// A skipped run is not replayed; the next posted refresh compares against shownState
			// and catches up.
			return;
		}

		final int state = fragment.getState();
		if (state == fragment.shownState) {
			// Several posts can carry the same state; repeats are dropped so a dialog is not shown
			// twice.
			return;
		}

		// Close current dialog
		switch (fragment.shownState) {
			// These tags must match the tags passed to show in the second switch.
			case ClaimState.CLAIMING: {
				ClaimingDialogFragment dialog = (ClaimingDialogFragment)
						fragment.getFragmentManager().findFragmentByTag("claiming_dialog");
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}
			case ClaimState.DOWNLOADING: {
				DownloadingDialogFragment dialog = (DownloadingDialogFragment)
						fragment.getFragmentManager().findFragmentByTag("downloading_dialog");
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}
			case ClaimState.STARTING_DRAFT: {
				StartingDraftDialogFragment dialog = (StartingDraftDialogFragment)
						fragment.getFragmentManager().findFragmentByTag("starting_draft_dialog");
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}
		}

		// Recorded before the new dialog is shown, so a later post of the same state returns
		// early.
		fragment.shownState = state;

		switch (state) {
			case ClaimState.OPEN_DRAFT: {
				Intent intent = new Intent(fragment.getActivity(), EditDraftActivity.class);

				// Copies the session arguments the fragment was created with into the editor's
				// intent.
				fragment.draftArgs.writeToIntent(intent);

				// Associate the Draft to be edited with the Intent.
				intent.putExtra(
						"draftId",
						fragment.getDraftId());

				fragment.startActivity(intent);
				// End states show no dialog; the fragment removes itself once the editor has been
				// started.
				fragment.removeFragment();
				break;
			}
			case ClaimState.ERROR:
			case ClaimState.CANCELLED: {
				fragment.removeFragment();
				break;
			}
			case ClaimState.CLAIMING: {
				ClaimingDialogFragment dialog = ClaimingDialogFragment.newInstance();
				// The target fragment lets the cancel listeners reach this fragment; request codes
				// 0, 1 and 2 only tell the dialogs apart.
				dialog.setTargetFragment(fragment, 0);
				dialog.show(fragment.getFragmentManager(), "claiming_dialog");
				break;
			}
			case ClaimState.DOWNLOADING: {
				DownloadingDialogFragment dialog = DownloadingDialogFragment.newInstance();
				dialog.setTargetFragment(fragment, 1);
				dialog.show(fragment.getFragmentManager(), "downloading_dialog");
				break;
			}
			case ClaimState.STARTING_DRAFT: {
				StartingDraftDialogFragment dialog = StartingDraftDialogFragment.newInstance();
				dialog.setTargetFragment(fragment, 2);
				dialog.show(fragment.getFragmentManager(), "starting_draft_dialog");
				break;
			}
			// IDLE and any other state show nothing.
			default: {
				break;
			}
		}
	}

	final ClaimWorkflowFragment fragment;
}
