/*
 * Drives the app's passcode screens under Robolectric: creating a passcode, changing it, and
 * unlocking through two keypads, the photo keypad and the image keypad. Each test seeds the
 * preference files the screens read, builds an activity through setup, and then clicks buttons or
 * fills fields. It then checks stored preferences, toasts, started intents, drawables, system
 * settings and whether the activity is finishing. Photo keypad views are looked up in the
 * activity's rootView, and each key press advances the main looper so that delayed work posted by
 * a click runs before the next key.
 */
package com.zalvabex.photokeypadlockscreen.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvabex.photokeypadlockscreen.MainPreferenceActivity;
import com.zalvabex.photokeypadlockscreen.MainService;
import com.zalvabex.photokeypadlockscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {
    /**
     * JUnit builds a new instance for each test, so these are fetched from that test's
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the passcode under "password", plus the screen-off setting and the button image list
     * that the lock screen reads.
     */
    private final SharedPreferences myPrefs = app.getSharedPreferences("MY_PREFS", 0);
    private final SharedPreferences lockPrefs = app.getSharedPreferences(MainPreferenceActivity.prefsFileName, 0);

    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(View screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /** Taps the keys of the photo keypad, in the window the lock screen lays over everything. */
    private static void press(UnlockPassCodeActivity lock, String keys) {
        // Indexed by digit, so key - '0' picks the button; a non-digit such as 'a' gives index 49
        // and throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.zero_btn, R.id.one_btn, R.id.two_btn, R.id.three_btn, R.id.four_btn,
                R.id.five_btn, R.id.six_btn, R.id.seven_btn, R.id.eight_btn, R.id.nine_btn};
        for (char key : keys.toCharArray()) {
            lock.rootView.findViewById(ids[key - '0']).performClick();
            // Lets any delayed main-looper work posted by the click run before the next key is
            // pressed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static int drawableOf(UnlockPassCodeActivity lock, int id) {
        // Compares by the resource id the drawable was inflated from, which is how the tests tell
        // the R.drawable images apart.
        return shadowOf(((ImageView) lock.rootView.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The four passcode indicators in order; the tests expect feel for an entered digit and open
     * for an empty slot.
     */
    private static int[] dots(UnlockPassCodeActivity lock) {
        return new int[] {drawableOf(lock, R.id.imgpass1), drawableOf(lock, R.id.imgpass2),
                drawableOf(lock, R.id.imgpass3), drawableOf(lock, R.id.imgpass4)};
    }

    private static final int feel = R.drawable.feelpass;
    private static final int open = R.drawable.openpass;

    @Test
    public void newPasscodeIsSavedOnlyWhenBothEntriesMatch() {
        // One activity instance goes through three attempts: both fields empty, a mismatched
        // confirmation, then a matching one.
        ActivityPassCodeNew screen = Robolectric.buildActivity(ActivityPassCodeNew.class).setup().get();
        View root = screen.getWindow().getDecorView();
        // With both fields empty a try-again toast is shown, and neither the passcode nor
        // service_enabled is written.
        root.findViewById(R.id.ok).performClick();
        assertEquals(app.getString(R.string.password_try_again), ShadowToast.getTextOfLatestToast());
        assertFalse(myPrefs.contains("password"));
        assertFalse(lockPrefs.getBoolean("service_enabled", false));

        type(root, R.id.password, "1234");
        type(root, R.id.passwordconfirm, "1243");
        root.findViewById(R.id.ok).performClick();
        assertEquals(app.getString(R.string.password_try_again), ShadowToast.getTextOfLatestToast());
        assertFalse(myPrefs.contains("password"));

        type(root, R.id.passwordconfirm, "1234");
        root.findViewById(R.id.ok).performClick();
        // The stored value is not the typed digits, so a saved passcode is checked with isPasscode
        // rather than by reading the string.
        assertNotEquals("1234", myPrefs.getString("password", ""));
        assertTrue(ActivityPassCodeNew.isPasscode(app, "1234"));
        assertTrue(lockPrefs.getBoolean("service_enabled", false));
        // service_enabled is expected in both the lock preference file and the default
        // preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("service_enabled", false));
        // Saving also starts MainService, opens MainPreferenceActivity and finishes this screen.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MainPreferenceActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** Fills the change-passcode screen's three fields and taps OK. */
    private static void change(View root, String oldPasscode, String newPasscode, String confirmation) {
        type(root, R.id.passwordold, oldPasscode);
        type(root, R.id.passwordnew, newPasscode);
        type(root, R.id.passwordnewconfirm, confirmation);
        root.findViewById(R.id.ok).performClick();
    }

    private ActivityPassCodeChange changeScreen() {
        // commit writes synchronously, so the seeded passcode is in place before the activity's
        // onCreate runs.
        myPrefs.edit().putString("password", "1234").commit();
        return Robolectric.buildActivity(ActivityPassCodeChange.class).setup().get();
    }

    @Test
    public void changeRejectsAWrongOldOrUnconfirmedNewPasscode() {
        ActivityPassCodeChange screen = changeScreen();
        View root = screen.getWindow().getDecorView();
        // Wrong old passcode with a valid new pair is rejected.
        change(root, "9999", "5678", "5678");
        assertEquals(app.getString(R.string.password_try_again), ShadowToast.getTextOfLatestToast());

        change(root, "1234", "5678", "5679");
        // The toast count, not its text, shows that a second rejection happened for a mismatched
        // confirmation.
        assertEquals(2, ShadowToast.shownToastCount());
        // A rejected attempt empties all three fields.
        assertEquals("", text(root, R.id.passwordold) + text(root, R.id.passwordnew) + text(root, R.id.passwordnewconfirm));

        // An empty new passcode is rejected even with the right old one, and the old passcode
        // stays valid.
        change(root, "1234", "", "");
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(ActivityPassCodeNew.isPasscode(app, "1234"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void changeSavesTheNewPasscodeAndCloses() {
        ActivityPassCodeChange screen = changeScreen();
        change(screen.getWindow().getDecorView(), "1234", "5678", "5678");
        assertTrue(ActivityPassCodeNew.isPasscode(app, "5678"));
        // Result code 15 is what the caller receives after a successful change.
        assertEquals(15, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void photoKeypadFillsTheDotsAndTheSavedPasscodeUnlocks() {
        // 30000 is the user's saved screen-off timeout, which the unlock restores.
        myPrefs.edit().putString("password", "2580").putInt("current_setting_screen_off", 30000).commit();
        // Marks the device as locked and the incoming flag as true, so the unlock can be seen
        // clearing both.
        lockPrefs.edit().putString("current_state", "lock").putBoolean("incomming_state", true).commit();
        UnlockPassCodeActivity lock = Robolectric.buildActivity(UnlockPassCodeActivity.class).setup().get();
        // While locked, the system screen_off_timeout is set to 12000 instead of the saved 30000.
        assertEquals(12000, Settings.System.getInt(app.getContentResolver(), "screen_off_timeout", 0));

        press(lock, "25");
        // Two digits pressed fill the first two indicators.
        assertEquals(Arrays.toString(new int[] {feel, feel, open, open}), Arrays.toString(dots(lock)));
        assertEquals(View.VISIBLE, lock.rootView.findViewById(R.id.txt_num5).getVisibility());
        press(lock, "80");
        // The fourth correct digit unlocks: state becomes "unlock", the incoming flag is cleared,
        // recent_unlock is written, the timeout goes back to 30000 and the activity finishes.
        assertEquals("unlock", lockPrefs.getString("current_state", ""));
        assertFalse(lockPrefs.getBoolean("incomming_state", true));
        assertTrue(lockPrefs.contains("recent_unlock"));
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), "screen_off_timeout", 0));
        assertTrue(lock.isFinishing());
        // the passcode kept in plain before is kept hashed now
        assertNotEquals("2580", myPrefs.getString("password", ""));
    }

    @Test
    public void photoKeypadBackRemovesADigitAndLongPressClearsAll() {
        myPrefs.edit().putString("password", "2580").commit();
        UnlockPassCodeActivity lock = Robolectric.buildActivity(UnlockPassCodeActivity.class).setup().get();
        View back = lock.rootView.findViewById(R.id.back_btn);
        // Entering "258" and tapping back leaves "25", so only two indicators stay filled.
        press(lock, "258");
        back.performClick();
        assertEquals(Arrays.toString(new int[] {feel, feel, open, open}), Arrays.toString(dots(lock)));
        // Adding "0" makes "250", only three digits, so nothing is checked and the screen stays
        // open.
        press(lock, "0");
        assertFalse(lock.isFinishing());
        // A long press clears the whole entry, and the back button is hidden once the entry is
        // empty.
        back.performLongClick();
        assertEquals(Arrays.toString(new int[] {open, open, open, open}), Arrays.toString(dots(lock)));
        assertEquals(View.GONE, back.getVisibility());
        // A full correct entry after the clear still unlocks.
        press(lock, "2580");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void aWrongPasscodeVibratesShakesAndClearsTheEntry() {
        myPrefs.edit().putString("password", "2580").commit();
        UnlockPassCodeActivity lock = Robolectric.buildActivity(UnlockPassCodeActivity.class).setup().get();
        // A wrong fourth digit vibrates for 200 ms and starts one animation on the dot row.
        press(lock, "2581");
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1, shadowOf((View) lock.rootView.findViewById(R.id.lout_dot)).getAnimations().size());
        // After 300 ms the indicators are all empty again, and the screen is still open for
        // another try.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.toString(new int[] {open, open, open, open}), Arrays.toString(dots(lock)));
        assertFalse(lock.isFinishing());
        press(lock, "2580");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void photoKeypadShowsTheSavedButtonImagesWhereTheirFilesExist() throws Exception {
        File photo = new File(app.getFilesDir(), "lockscreen_1.png");
        // A real 30x30 PNG, so a saved image path can be told apart from the fallback drawables by
        // its width.
        Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        // Ten colon-separated entries, one for each button from 1 to 9 and then 0: an existing
        // file, a missing path, then "None" for the rest.
        myPrefs.edit().putString("list_image_btns", photo.getPath() + ":/missing.png:None:None:None:None:None:None:None:None").commit();
        UnlockPassCodeActivity lock = Robolectric.buildActivity(UnlockPassCodeActivity.class).setup().get();
        // An entry whose file exists becomes that button's background.
        assertEquals(30, ((BitmapDrawable) lock.rootView.findViewById(R.id.one_btn).getBackground()).getBitmap().getWidth());
        // A missing file falls back to the button's logo drawable, here logo_2 for button 2.
        assertEquals(R.drawable.logo_2, shadowOf(lock.rootView.findViewById(R.id.two_btn).getBackground()).getCreatedFromResId());
        // "None" also gives the logo drawable, here logo_0 for the tenth entry on button 0.
        assertEquals(R.drawable.logo_0, shadowOf(lock.rootView.findViewById(R.id.zero_btn).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg1, drawableOf(lock, R.id.img_unlock));
    }

    @Test
    public void imageKeypadShowsADotPerDigitAndTheSavedPasscodeCloses() {
        myPrefs.edit().putString("password", "1590").commit();
        UnlockPassCodeIMGActivity lock = Robolectric.buildActivity(UnlockPassCodeIMGActivity.class).setup().get();
        LinearLayout dots = lock.findViewById(R.id.imageview);
        // The image keypad shows four indicator dots.
        assertEquals(4, dots.getChildCount());
        lock.findViewById(R.id.one_btn).performClick();
        lock.findViewById(R.id.five_btn).performClick();
        lock.findViewById(R.id.seven_btn).performClick();
        // After three digits the third dot shows the red indicator.
        assertEquals(R.drawable.indicator_code_lock_point_area_red1, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
        lock.findViewById(R.id.back_btn).performClick();
        // Back removes only the last digit from editText1, leaving "15", and the third dot returns
        // to yellow.
        assertEquals("15", ((EditText) lock.findViewById(R.id.editText1)).getText().toString());
        assertEquals(R.drawable.indicator_code_lock_point_area_yellow, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
        // A long press on back empties the field without closing the screen.
        lock.findViewById(R.id.back_btn).performLongClick();
        assertEquals("", ((EditText) lock.findViewById(R.id.editText1)).getText().toString());
        assertFalse(lock.isFinishing());
        // Entering the saved 1590 closes the screen.
        for (int id : new int[] {R.id.one_btn, R.id.five_btn, R.id.nine_btn, R.id.zero_btn}) {
            lock.findViewById(id).performClick();
        }
        assertTrue(lock.isFinishing());

        // Gaining focus applies immersive mode; the mask checks only the fullscreen,
        // hide-navigation and sticky bits.
        lock.onWindowFocusChanged(true);
        int immersive = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(immersive, lock.getWindow().getDecorView().getSystemUiVisibility() & immersive);
    }

    @Test
    public void aCallNoLongerReachesAClosedLockScreen() {
        // Both keypads are destroyed before the phone starts ringing.
        Activity photoKeypad = Robolectric.buildActivity(UnlockPassCodeActivity.class).setup().destroy().get();
        Activity imageKeypad = Robolectric.buildActivity(UnlockPassCodeIMGActivity.class).setup().destroy().get();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A ringing call after destroy makes neither activity finish.
        assertFalse(photoKeypad.isFinishing());
        assertFalse(imageKeypad.isFinishing());
    }
}
