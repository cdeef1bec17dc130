/*
 * Launches UnlockPassCodeActivity after saving a "lock" state, in response to screen on, screen
 * off, boot completed and a custom action. While incomming_state is true in the lockscreen
 * preferences, screen on and screen off are ignored. Screen off saves the system stream volume to
 * MY_PREFS and mutes it. Screen on restores that volume and shows the lock, unless the time stored
 * in incomming_recent is under 30 seconds old.
 */
package com.zalvabex.photokeypadlockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;

import com.zalvabex.photokeypadlockscreen.MainService;
import com.zalvabex.photokeypadlockscreen.passcode.UnlockPassCodeActivity;

import java.util.Calendar;

/**
 * Shows the passcode lock on screen on/off, boot completed and the custom lock intent.
 */
public class ReceiverUnLockScreen extends BroadcastReceiver {
    int prefsMode = Context.MODE_PRIVATE;
    public static String lockscreenPrefsName = "com.securesolution.app.lockscreen_preferences";
    public static String myPrefsName = "MY_PREFS";
    /**
     * Only used within a single screen-off call.
     */
    int savedVolume;
    private SharedPreferences myPrefs, lockscreenPrefs;

    @Override
    public void onReceive(Context context, Intent intent) {

        lockscreenPrefs = context.getSharedPreferences(lockscreenPrefsName, prefsMode);
        boolean incomingState = lockscreenPrefs.getBoolean("incomming_state", false);
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // Listener for screen on
            if (!incomingState) {
                int incoming_call_recent = lockscreenPrefs.getInt("incomming_recent", 0);
                Calendar current = Calendar.getInstance();
                // Seconds since the last noon or midnight, from 0 to 43199. incomming_recent is
                // compared on the same scale and reads 0 when unset.
                int hours = current.get(Calendar.HOUR);
                int minutes = current.get(Calendar.MINUTE);
                int seconds = current.get(Calendar.SECOND);
                int recent_time_on = hours * 3600 + minutes * 60 + seconds;
                // Calendar.HOUR wraps round at noon and midnight, every 43200 seconds
                if ((recent_time_on - incoming_call_recent + 43200) % 43200 >= 30) {
                    myPrefs = context.getSharedPreferences(myPrefsName, prefsMode);
                    // 1001 is the default returned when no volume has been saved. Both 1001 and 0
                    // leave the stream as it is.
                    int current_volume = myPrefs.getInt("current_volume", 1001);
                    if (current_volume != 1001 && current_volume != 0) {
                        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        am.setStreamVolume(AudioManager.STREAM_SYSTEM, current_volume, 0);
                    }

                    showPasscodeLock(context);
                }

            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // Listener for screen off
            if (!incomingState) {
                myPrefs = context.getSharedPreferences(myPrefsName, prefsMode);
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // The volume is read before muting and is committed synchronously, so a later
                // screen-on can restore it.
                savedVolume = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
                SharedPreferences.Editor editor = myPrefs.edit();
                editor.putInt("current_volume", savedVolume);
                editor.commit();
                // Flags 0 set the volume without showing any volume UI.
                am.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);


                showPasscodeLock(context);
                Log.d("ACTION", "SCREEN-OFF");
            }

        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.d("ACTION", "BOOT_COMPLETED");
            lockscreenPrefs = context.getSharedPreferences(lockscreenPrefsName, prefsMode);
            // At boot only the service flag is checked; unlike PackageReceiver, no saved password
            // is required.
            if (lockscreenPrefs.getBoolean("service_enabled", false)) {
                Intent service_intent = new Intent(context, MainService.class);
                service_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(service_intent);
                showPasscodeLock(context);

            }

        } else if (intent.getAction().equals("com.securesolution.app.lockscreen.receiver.CUSTOM_INTENT")) {
            showPasscodeLock(context);
        }

    }

    /**
     * Registers a new receiver for screen on and screen off, which reach only receivers registered in code.
     */
    public static BroadcastReceiver registerForScreen(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Each call registers a fresh receiver instance. The caller keeps the returned receiver so
        // it can unregister it.
        BroadcastReceiver receiver = new ReceiverUnLockScreen();
        context.registerReceiver(receiver, filter);
        return receiver;
    }

    private void showPasscodeLock(Context context) {
        // The lock state is committed synchronously before the activity is started.
        lockscreenPrefs = context.getSharedPreferences(lockscreenPrefsName, prefsMode);
        SharedPreferences.Editor editor = lockscreenPrefs.edit();
        editor.putString("current_state", "lock");
        editor.commit();
        Intent unlockIntent = new Intent(context, UnlockPassCodeActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP closes
        // any activities above an existing instance in its task.
        unlockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        unlockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(unlockIntent);
    }
}
