/*
 * Receivers that start MainService and register a ScreenTimeoutObserver. The outer receiver does
 * this for any broadcast it gets, and LegacyUpdateReceiver only for package broadcasts naming this
 * app's package. Both paths use startAndRegister. That method starts the service only when a
 * password is saved and the service flag is on. It registers the observer either way and then
 * records the registration in MY_PREFS.
 */
package com.zalvabex.photokeypadlockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.zalvabex.photokeypadlockscreen.MainService;

/**
 * Restarts the lock service when it is enabled and registers the screen timeout observer.
 */
public class PackageReceiver extends BroadcastReceiver {
    public static String myPrefsName = "MY_PREFS";
    /**
     * The same preference file name is used by ReceiverUnLockScreen.
     */
    public static String lockscreenPrefsName = "com.securesolution.app.lockscreen_preferences";
    static int prefsMode = Context.MODE_PRIVATE;
    /**
     * Static fields, reassigned on every call to startAndRegister.
     */
    private static SharedPreferences myPrefs;
    private static SharedPreferences lockscreenPrefs;

    private static void startAndRegister(Context context) {
        Log.d("Package", "check");
        myPrefs = context.getSharedPreferences(myPrefsName, prefsMode);
        lockscreenPrefs = context.getSharedPreferences(lockscreenPrefsName, prefsMode);
        // Missing keys read as an empty password and false, so the service is not started until
        // both are set. The observer below is registered either way.
        if (myPrefs.getString("password", "").length() > 0 && lockscreenPrefs.getBoolean("service_enabled", false)) {
            Log.d("Package", "start service");
            Intent service_intent = new Intent(context, MainService.class);
            service_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(service_intent);
        }

        //Adding screen time out observer
        ScreenTimeoutObserver screenObs = new ScreenTimeoutObserver(new Handler(), context);
        // Each call registers a new observer through the application context. Setting
        // notifyForDescendants to true on the system settings URI means any system setting change,
        // including the screen-off timeout, calls onChange.
        context
                .getApplicationContext()
                .getContentResolver()
                .registerContentObserver(
                        Settings.System.CONTENT_URI, true, screenObs);


        // The flag is written only after registration, and commit saves it synchronously.
        SharedPreferences.Editor editor_prefs = myPrefs.edit();
        editor_prefs.putBoolean("registed_ContentObserver_updatePackage", true);
        editor_prefs.commit();
    }

    /**
     * Reacts only to package broadcasts about this app's own package.
     */
    public static class LegacyUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            Uri uri = intent.getData();
            if (uri == null) return;
            // For package broadcasts, the data URI's scheme-specific part is the package name. A
            // null intent or null data returns early.
            if (context.getPackageName().equals(uri.getSchemeSpecificPart())) {
                startAndRegister(context);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The outer receiver does not check the action before acting.
        startAndRegister(context);

    }
}
