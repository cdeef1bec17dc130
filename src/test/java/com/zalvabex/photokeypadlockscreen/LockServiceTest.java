/*
 * Tests the receivers that lock the device, by sending broadcasts under Robolectric. MainService
 * registers the screen on/off receiver in code, so screen events reach it only while the service
 * is created; boot, package-replaced, the custom lock action and phone-state intents go to
 * manifest receivers. The tests set and read MY_PREFS (saved volume, screen timeout, observer
 * flag), the file named by MainPreferenceActivity.prefsFileName (lock state, call flags, service
 * switch) and the system volume. A lock counts as shown when the next started activity is
 * UnlockPassCodeActivity.
 */
package com.zalvabex.photokeypadlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zalvabex.photokeypadlockscreen.passcode.UnlockPassCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences myPrefs = app.getSharedPreferences("MY_PREFS", 0);
    private final SharedPreferences lockPrefs = app.getSharedPreferences(MainPreferenceActivity.prefsFileName, 0);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper runs the receivers that sendBroadcast queued, so the checks after
        // it see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the passcode lock was started, as the receivers start it. */
    private boolean lockShown() {
        // getNextStartedActivity removes the intent it returns, so each call looks only at
        // activities started since the previous one.
        Intent started = shadowOf(app).getNextStartedActivity();
        return started != null && started.getComponent().getClassName().equals(UnlockPassCodeActivity.class.getName());
    }

    private static int secondsNow() {
        Calendar now = Calendar.getInstance();
        // Calendar.HOUR is the 12-hour field (0 to 11), so the result runs from 0 to 43199 and
        // wraps at 43200.
        return now.get(Calendar.HOUR) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
    }

    @Test
    public void screenOffWhileTheServiceRunsSavesTheVolumeMutesAndLocks() {
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 5, 0);
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen off stores the system volume (5) under "current_volume", then mutes the stream to
        // 0.
        assertEquals(5, myPrefs.getInt("current_volume", 0));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertEquals("lock", lockPrefs.getString("current_state", ""));
        assertTrue(lockShown());

        // Destroying the service unregisters the screen receiver, so the second screen off starts
        // nothing.
        service.destroy();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(lockShown());
    }

    @Test
    public void duringACallTheLockIsLeftAlone() {
        // A true "incomming_state" marks a call in progress.
        lockPrefs.edit().putBoolean("incomming_state", true).commit();
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 5, 0);
        Robolectric.buildService(MainService.class).create();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // During the call, screen off and on neither mute nor lock.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertFalse(lockShown());
    }

    @Test
    public void screenOnRestoresTheVolumeAndLocksUnlessACallJustEnded() {
        // This saved volume, 4, is what screen on restores.
        myPrefs.edit().putInt("current_volume", 4).commit();
        Robolectric.buildService(MainService.class).create();
        // A call stamp equal to now keeps the lock closed, while a stamp 31 seconds old lets it
        // through.
        lockPrefs.edit().putInt("incomming_recent", secondsNow()).commit();
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse(lockShown());

        lockPrefs.edit().putInt("incomming_recent", secondsNow() - 31).commit();
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertTrue(lockShown());

        // a call a minute before the 12-hour clock last wrapped round to the time now
        lockPrefs.edit().putInt("incomming_recent", (secondsNow() + 60) % 43200).commit();
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(lockShown());
    }

    @Test
    public void bootStartsTheServiceAndLocksOnlyWhenEnabled() {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With "service_enabled" unset, boot starts neither the service nor the lock.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(lockShown());

        lockPrefs.edit().putBoolean("service_enabled", true).commit();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(lockShown());
    }

    @Test
    public void theCustomLockIntentLocks() {
        // Only the action string is sent, with no extras.
        broadcast(new Intent("com.securesolution.app.lockscreen.receiver.CUSTOM_INTENT"));
        assertTrue(lockShown());
    }

    @Test
    public void callsMarkTheCallStateAndIdleLocksAgain() {
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // Ringing sets the call flag; it is cleared by hand so the outgoing call can be seen
        // setting it too.
        assertTrue(lockPrefs.getBoolean("incomming_state", false));
        lockPrefs.edit().putBoolean("incomming_state", false).commit();
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "123"));
        assertTrue(lockPrefs.getBoolean("incomming_state", false));

        // With "current_state" at "lock", the idle state both clears the call flag and reopens the
        // lock.
        lockPrefs.edit().putString("current_state", "lock").commit();
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertFalse(lockPrefs.getBoolean("incomming_state", true));
        assertTrue(lockShown());
    }

    @Test
    public void packageReplacedRestartsTheEnabledServiceAndWatchesTheScreenTimeout() {
        SettingsTest.savePasscode(app, "1234");
        lockPrefs.edit().putBoolean("service_enabled", true).commit();
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // This MY_PREFS flag records that the screen-timeout observer was registered.
        assertTrue(myPrefs.getBoolean("registed_ContentObserver_updatePackage", false));

        // the observer stores a system timeout other than the lock screen's own
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        // Each write is followed by notifyChange and an idle, so the observer runs once for each
        // value.
        app.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT), null);
        shadowOf(Looper.getMainLooper()).idle();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 12000);
        app.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT), null);
        shadowOf(Looper.getMainLooper()).idle();
        // 30000 stays after the later write of 12000, so 12000 is taken as the lock screen's own
        // timeout and not stored.
        assertEquals(30000, myPrefs.getInt("current_setting_screen_off", 0));
    }

    /** Hands the intent to the manifest receivers that match it with its data, as Android does. */
    private void deliverWithData(Intent intent) throws Exception {
        // Receivers are resolved by the package manager with the intent's data, so a manifest
        // filter on the package scheme takes part in matching. Each one is created through its
        // no-argument constructor and called with the application context.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
    }

    @Test
    public void legacyPackageReplacedReactsToThisAppOnly() throws Exception {
        // Another package's replacement leaves the flag unset; only this app's own package name
        // sets it.
        deliverWithData(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
        assertFalse(myPrefs.getBoolean("registed_ContentObserver_updatePackage", false));
        deliverWithData(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        assertTrue(myPrefs.getBoolean("registed_ContentObserver_updatePackage", false));
    }
}
