/*
 * Tests MainPreferenceActivity and HomeActivity. Each settings entry, tapped as a row of the
 * preference list, must open its screen. Once a passcode or pattern is saved, the passcode and
 * pattern entries switch to their change and check screens. The service switch turns on and starts
 * MainService only when MY_PREFS holds a password. The static helpers click, nextScreen and
 * savePasscode are shared with the other tests.
 */
package com.zalvabex.photokeypadlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import com.zalvabex.photokeypadlockscreen.gallery.GalleryBackground;
import com.zalvabex.photokeypadlockscreen.passcode.ActivityPassCodeChange;
import com.zalvabex.photokeypadlockscreen.passcode.ActivityPassCodeNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps the settings entry with the key, as the user taps its row. */
    static void click(PreferenceActivity settings, String key) {
        // The root adapter lists the rows in display order. The row is found by comparing the
        // Preference object itself, and performItemClick on that position runs the same handler as
        // a tap. A key that is not on the screen clicks nothing.
        ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == settings.findPreference(key)) {
                settings.getListView().performItemClick(null, i, i);
            }
        }
    }

    static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, so an assertion against a class name fails rather than
        // throwing.
        return next == null ? null : next.getComponent().getClassName();
    }

    static void savePasscode(Context context, String passcode) {
        // The passcode is stored under "password" in MY_PREFS, which is where the settings screen
        // looks for one.
        context.getSharedPreferences("MY_PREFS", 0).edit().putString("password", passcode).commit();
    }

    private MainPreferenceActivity settings() {
        return Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
    }

    @Test
    public void launcherOpensTheSettings() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(MainPreferenceActivity.class.getName(), nextScreen(home));
        // The launcher entry forwards to the settings and closes itself.
        assertTrue(home.isFinishing());
    }

    @Test
    public void turnOffLocksTheDeviceVibratesAndGoesHome() {
        Intent intent = new Intent(app, HomeActivity.class).putExtra("turn_off", "turn_off");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The "turn_off" extra locks the keyguard, vibrates for 50 ms and then starts the home
        // screen.
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.isFinishing());
    }

    @Test
    public void eachEntryOpensItsScreen() {
        MainPreferenceActivity settings = settings();
        click(settings, "passcode");
        assertEquals(ActivityPassCodeNew.class.getName(), nextScreen(settings));
        click(settings, "button_images");
        assertEquals(ChangeButtonImageActivity.class.getName(), nextScreen(settings));
        click(settings, "gallery_background");
        assertEquals(GalleryBackground.class.getName(), nextScreen(settings));
        click(settings, "lock_pattern");
        assertEquals(LockScreenEditActivity.class.getName(), nextScreen(settings));
        click(settings, "device_background");
        // The device background entry starts an activity for result: GET_CONTENT for any image
        // type.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        savePasscode(app, "1234");
        // A one-cell pattern stored through ObjectStore counts as a saved pattern, which turns the
        // lock_pattern entry into the check screen.
        PatternHolder pattern = new PatternHolder();
        pattern.cells = Collections.singletonList(new LockPatternView.PatternCell(0, 0));
        ObjectStore.getInstance(app, PrefKeys.patternKeyName).putObject(PrefKeys.patternValueName, pattern);
        click(settings, "passcode");
        assertEquals(ActivityPassCodeChange.class.getName(), nextScreen(settings));
        click(settings, "lock_pattern");
        assertEquals(LockOldPasswordActivity.class.getName(), nextScreen(settings));
    }

    @Test
    public void checkBoxStartsAndStopsTheLockService() {
        savePasscode(app, "1234");
        MainPreferenceActivity settings = settings();
        CheckBoxPreference enabled = (CheckBoxPreference) settings.findPreference("service_enabled");
        // The first tap checks the box, starts the service and writes "service_enabled" into the
        // file the boot receiver reads.
        click(settings, "service_enabled");
        assertTrue(enabled.isChecked());
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(app.getSharedPreferences(MainPreferenceActivity.prefsFileName, 0).getBoolean("service_enabled", false));
        // The second tap unchecks the box and stops the service.
        click(settings, "service_enabled");
        assertFalse(enabled.isChecked());
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void checkBoxWithoutPasscodeOpensTheNewPasscodeScreen() {
        MainPreferenceActivity settings = settings();
        click(settings, "service_enabled");
        // Without a passcode the box stays unchecked, no service starts and the new-passcode
        // screen opens instead.
        assertFalse(((CheckBoxPreference) settings.findPreference("service_enabled")).isChecked());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(ActivityPassCodeNew.class.getName(), nextScreen(settings));
    }
}
