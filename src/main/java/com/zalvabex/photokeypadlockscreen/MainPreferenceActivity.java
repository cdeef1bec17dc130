/*
 * Runs the settings screen from the prefsFileName preferences file and turns some choices into
 * actions. Switching service_enabled on starts MainService only when a passcode exists; otherwise
 * it opens ActivityPassCodeNew and keeps the switch off. Switching it off stops the service. Taps
 * on the passcode and lock pattern entries open a create or change screen depending on what is
 * already saved. The background entry opens an image picker, whose result comes back in
 * onActivityResult.
 */
package com.zalvabex.photokeypadlockscreen;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.zalvabex.photokeypadlockscreen.passcode.ActivityPassCodeChange;
import com.zalvabex.photokeypadlockscreen.passcode.ActivityPassCodeNew;

/**
 * The settings screen: lock on or off, passcode, button images, background and lock pattern.
 */
public class MainPreferenceActivity extends PreferenceActivity {
	public static String prefsFileName = "com.securesolution.app.lockscreen_preferences";
	public static String myPrefsName = "MY_PREFS";
	/**
	 * This request code ties the picker started for device_background to the check in
	 * onActivityResult.
	 */
	private static final int pickBackgroundRequest = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(prefsFileName);
		addPreferencesFromResource(R.xml.preferences);
		findPreference("service_enabled").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Intent service = new Intent(MainPreferenceActivity.this, MainService.class);
				// The switch value arrives as a Boolean; returning true lets the preference store
				// it.
				if (!(Boolean) newValue) {
					stopService(service);
				} else if (passcodeSaved()) {
					startService(service);
				} else {
					// ActivityPassCodeNew enables the lock once a passcode is saved
					startActivity(new Intent(MainPreferenceActivity.this, ActivityPassCodeNew.class));
					return false;
				}
				return true;
			}
		});
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String key = preference.getKey();
		// Returning true at the end marks these taps as handled; other keys fall through to the
		// default handling.
		if ("passcode".equals(key)) {
			startActivity(new Intent(this, passcodeSaved() ? ActivityPassCodeChange.class : ActivityPassCodeNew.class));
		} else if ("device_background".equals(key)) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, pickBackgroundRequest);
		} else if ("lock_pattern".equals(key)) {
			// With a pattern already saved, the user goes to LockOldPasswordActivity first; with
			// none, straight to drawing one.
			boolean patternSaved = LockOldPasswordActivity.loadSavedPattern(this) != null;
			startActivity(new Intent(this, patternSaved ? LockOldPasswordActivity.class : LockScreenEditActivity.class));
		} else {
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, or a result without a URI, changes nothing.
		if (requestCode == pickBackgroundRequest && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// the device image takes the place of the gallery's (ImageBackgroundFragment does the reverse)
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("deviceimagebackground", data.getData().toString()).commit();
			// This empty string goes to the MY_PREFS file, while the URI above goes to the default
			// preferences file.
			getSharedPreferences(myPrefsName, MODE_PRIVATE).edit().putString("imagebackground", "").commit();
		}
	}

	private boolean passcodeSaved() {
		// A missing key reads as the empty default, so it counts as no passcode.
		return getSharedPreferences(myPrefsName, MODE_PRIVATE).getString("password", "").length() > 0;
	}
}
