/*
 * Preference screen for the signed-in user's settings. The UserSession comes from the starting
 * intent or, after recreation, from saved state, and is written back in onSaveInstanceState. The
 * session is forwarded to the address book and supplies the user key under which the default pen
 * is stored. onPreferenceTreeClick handles the address-book, default-pen and about entries by key.
 * A broadcast receiver is registered with the session in onResume and unregistered in onPause.
 */
package com.teldaren.android;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.UserSession;
import com.teldaren.forms.view.PenOptions;
import com.teldaren.forms.view.PenOptionsDialog;

public class UserSettingsActivity extends PreferenceActivity {

	UserSession settings;

	private CommonLocalBroadcastReceiver broadcastReceiver = new CommonLocalBroadcastReceiver(
			this);

	// Stores the pen chosen in the dialog as the user's default pen.
	void saveDefaultPen(PenOptionsDialog dialog) {
		DataAccess dao = DataAccess.getInstance(this);
		PenOptions options = dialog.getSelectedPen();
		// Masking drops the alpha byte; for example, a color of 0xFF3366CC is stored as "#3366CC".
		dao.setUserSetting(settings.getUserKey(), "DefaultPenColor",
				String.format("#%06X", options.color & 0xffffff));
		dao.setUserSetting(settings.getUserKey(), "DefaultPenSize",
				Integer.toString(options.size));
		// The mode is kept as the text "eraser" or "pen".
		dao.setUserSetting(settings.getUserKey(), "DefaultPenMode",
				options.eraser ? "eraser" : "pen");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.usersettings);

		setTitle(this.getString(R.string.usersettings_label,
				getString(R.string.app_name)));

		// Saved state is preferred, so the session survives recreation even if the intent is
		// stale.
		if (savedInstanceState != null) {
			settings = UserSession.fromBundle(savedInstanceState);
		} else {
			settings = UserSession.fromIntent(this.getIntent());
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		broadcastReceiver.unregister();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			android.preference.Preference preference) {

		// The literal is on the left, so a preference without a key falls through to super instead
		// of throwing.
		if ("usersettings_addressbook".equals(preference.getKey())) {
			Intent intent = new Intent(this, AddressBookActivity.class);
			settings.writeToIntent(intent);
			startActivity(intent);
			return true;
		} else if ("usersettings_defaultpen".equals(preference.getKey())) {

			DataAccess dao = DataAccess.getInstance(this);

			// Stored size lists take priority, with the PenOptions defaults used when none are
			// stored.
			int[] p = dao.getIntArraySetting("PenSizes",
					PenOptions.DEFAULT_PEN_SIZES);

			int[] e = dao.getIntArraySetting("EraserSizes",
					PenOptions.DEFAULT_ERASER_SIZES);

			PenOptions options = dao.getDefaultPenOptions();

			PenOptionsDialog dialog = new PenOptionsDialog(this);
			dialog.setSelectedPen(options);
			dialog.setPenSizes(p);
			dialog.setEraserSizes(e);
			// Both listeners receive this activity, so the dialog's cancel and dismiss outcomes
			// are handled back here.
			dialog.setOnCancelListener(new UserSettingsCancelListener(this));
			dialog.setOnDismissListener(new UserSettingsDismissListener(this));
			dialog.show();
			return true;
		} else if("usersettings_about".equals(preference.getKey())) {
			startActivity(new Intent(this,AboutActivity.class));
			return true;
		} else {
			// Any other preference gets the default handling.
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Done on every resume, so the about entry's title includes the app name.
		findPreference("usersettings_about").setTitle(getString(R.string.usersettings_about, getString(R.string.app_name)));
		// Paired with unregister in onPause, so the receiver is active only while the screen is in
		// the foreground.
		broadcastReceiver.register(settings);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		settings.writeToBundle(outState);
	}
}
