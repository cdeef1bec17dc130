/*
 * A settings observer, registered by PackageReceiver on the system settings URI, that reads the
 * screen-off timeout on each notification. The value is written to MY_PREFS only when it differs
 * from UnlockPassCodeActivity.screenOffTimeout. Changes matching that value are not stored, so
 * current_setting_screen_off keeps the last other timeout seen. Notifications run on the handler
 * given to the constructor.
 */
package com.zalvabex.photokeypadlockscreen.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.zalvabex.photokeypadlockscreen.passcode.UnlockPassCodeActivity;

/**
 * Stores the system screen-off timeout when it differs from the lock screen's own value.
 */
public final class ScreenTimeoutObserver extends ContentObserver {
    int prefsMode = Context.MODE_PRIVATE;
    private Context appContext;
    public static String myPrefsName = "MY_PREFS";
    private SharedPreferences myPrefs;

    public ScreenTimeoutObserver(Handler handler, Context context) {
        super(handler);
        // Holds the context given. PackageReceiver passes its receiver context, which is later
        // used for settings and preferences.
        appContext = context;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        // Passes the superclass result through unchanged.
        return super.deliverSelfNotifications();
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.d("screen_time_out","check change");
        myPrefs = appContext.getSharedPreferences(myPrefsName, prefsMode);
        // The timeout is in milliseconds. 60000 is used if the setting is absent.
        int screen_off_time_out = Settings.System.getInt(appContext.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        if(screen_off_time_out != UnlockPassCodeActivity.screenOffTimeout) {
            Log.d("screen_time_out","current :"+screen_off_time_out);
            SharedPreferences.Editor editor = myPrefs.edit();
            editor.putInt("current_setting_screen_off", screen_off_time_out);
            editor.commit();
            Log.d("screen_time_out","change to: "+screen_off_time_out);
        }
    }
}
