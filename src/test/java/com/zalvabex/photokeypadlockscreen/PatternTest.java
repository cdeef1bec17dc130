/*
 * Tests the lock pattern screens by sending touch events to the 3 by 3 LockPatternView.
 * LockScreenEditActivity saves a drawn pattern as JSON through ObjectStore under the PrefKeys
 * names. LockOldPasswordActivity compares a drawing with that saved pattern and opens the editor
 * on a match. PasswordStrengthChecker grades a pattern by its cell count, which the view shows as
 * its line colour. The WallpaperManager shadow returns whatever drawable the static field holds,
 * so a test sets it before building a screen.
 */
package com.zalvabex.photokeypadlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PatternTest.Wallpaper.class)
public class PatternTest {
    /**
     * The device's wallpaper. Stands in for Robolectric 4.18.1's own WallpaperManager shadow, which
     * names a class that SDK 35 lacks (android.app.wallpaper.WallpaperDescription) and so fails to load.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Static so a test can set it before the activity asks for it; it stays null unless a test
         * sets it.
         */
        static Drawable drawable;

        @Implementation
        protected Drawable getFastDrawable() {
            return drawable;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private static void touch(LockPatternView view, int action, int cell) {
        // Cell n sits at column n % 3 and row n / 3 and is touched at its centre. On a 300 by 300
        // view, cell 5 lands at x = 250, y = 150.
        float x = (cell % 3 + 0.5f) * view.getWidth() / 3;
        float y = (cell / 3 + 0.5f) * view.getHeight() / 3;
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Draws through the cells (0 to 8, row by row) without lifting the finger. */
    private static LockPatternView draw(Activity screen, int... cells) {
        LockPatternView view = screen.findViewById(R.id.patternss);
        touch(view, MotionEvent.ACTION_DOWN, cells[0]);
        // MOVE events only link cells; the pattern is completed by the ACTION_UP in drawAndLift,
        // so draw alone leaves it in progress for the colour checks.
        for (int i = 1; i < cells.length; i++) touch(view, MotionEvent.ACTION_MOVE, cells[i]);
        return view;
    }

    private static void drawAndLift(Activity screen, int... cells) {
        touch(draw(screen, cells), MotionEvent.ACTION_UP, cells[cells.length - 1]);
    }

    private static LockOldPasswordActivity checkScreen() {
        return Robolectric.buildActivity(LockOldPasswordActivity.class).setup().get();
    }

    private void savePattern(int... cells) {
        // A throwaway editor is used only for the save it performs.
        drawAndLift(Robolectric.buildActivity(LockScreenEditActivity.class).setup().get(), cells);
    }

    @Test
    public void aPatternDrawnInTheEditorIsSavedAndOpensTheEditorAgain() {
        LockScreenEditActivity editor = Robolectric.buildActivity(LockScreenEditActivity.class).setup().get();
        drawAndLift(editor, 0, 1, 2, 5);
        assertTrue(editor.isFinishing());
        // Read back through ObjectStore under the same names the app uses.
        PatternHolder saved = ObjectStore.getInstance(app, PrefKeys.patternKeyName).getObject(PrefKeys.patternValueName, PatternHolder.class);
        assertEquals(4, saved.getCells().size());
        // Cell 5 is row 1, column 2.
        assertEquals(1, saved.getCells().get(3).getRow());
        assertEquals(2, saved.getCells().get(3).getColumn());

        LockOldPasswordActivity check = checkScreen();
        drawAndLift(check, 0, 1, 2, 5);
        // A match opens the editor so the pattern can be changed.
        assertEquals(LockScreenEditActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDifferentPatternShowsTheError() {
        savePattern(0, 1, 2, 5);
        LockOldPasswordActivity check = checkScreen();
        TextView result = check.findViewById(R.id.resultss);
        // Both a prefix of the saved pattern and a pattern that differs only in its last cell
        // count as wrong, and neither starts a screen.
        drawAndLift(check, 0, 1, 2);
        assertEquals(app.getString(R.string.error_password), result.getText().toString());
        drawAndLift(check, 0, 1, 2, 8);
        assertEquals(app.getString(R.string.error_password), result.getText().toString());
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void theLineColourFollowsTheStrengthAndStealthHidesThePath() {
        LockOldPasswordActivity check = checkScreen();
        // Each draw starts with ACTION_DOWN on the same view, which begins a new pattern. The
        // colours go 1 cell RED, 4 ORANGE, 6 YELLOW and 8 GREEN, in step with the strength grades
        // checked below.
        LockPatternView view = draw(check, 0);
        assertEquals(LockPatternView.DisplayColor.RED, view.displayColor);
        assertFalse(view.inStealthMode);
        draw(check, 0, 1, 2, 5);
        assertEquals(LockPatternView.DisplayColor.ORANGE, view.displayColor);
        draw(check, 0, 1, 2, 5, 4, 3);
        assertEquals(LockPatternView.DisplayColor.YELLOW, view.displayColor);
        draw(check, 0, 1, 2, 5, 4, 3, 6, 7);
        assertEquals(LockPatternView.DisplayColor.GREEN, view.displayColor);

        // With "displayPattern" false in the default preferences, the next check screen hides the
        // drawn path.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("displayPattern", false).commit();
        assertTrue(((LockPatternView) checkScreen().findViewById(R.id.patternss)).inStealthMode);
    }

    @Test
    public void theCheckScreenShowsTheWallpaperAndBackOpensTheSettings() throws Exception {
        Wallpaper.drawable = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(12, 20, Bitmap.Config.ARGB_8888));
        LockOldPasswordActivity check = checkScreen();
        // The wallpaper is set as the background of the layout root, the first child of the
        // content frame; width 12 shows it is the drawable set above.
        BitmapDrawable background = (BitmapDrawable) ((android.view.ViewGroup) check.findViewById(android.R.id.content)).getChildAt(0).getBackground();
        assertEquals(12, background.getBitmap().getWidth());
        // Back leaves the check for the settings screen.
        check.onBackPressed();
        assertEquals(MainPreferenceActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        // a closed check screen leaves only the open one's screen receiver
        Robolectric.buildActivity(LockOldPasswordActivity.class).setup().destroy();
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).size());
    }

    @Test
    public void strengthGrowsWithTheNumberOfCells() {
        List<LockPatternView.PatternCell> pattern = new ArrayList<LockPatternView.PatternCell>();
        StringBuilder strengths = new StringBuilder();
        for (int cell = 0; cell < 9; cell++) {
            // Cells are added row by row, so the grades run 1 to 3 cells WEAK, 4 to 5 AVERAGE, 6
            // to 7 GOOD and 8 to 9 EXCELLENT.
            pattern.add(new LockPatternView.PatternCell(cell / 3, cell % 3));
            strengths.append(PasswordStrengthChecker.evaluate(pattern)).append(' ');
        }
        assertEquals("WEAK WEAK WEAK AVERAGE AVERAGE GOOD GOOD EXCELLENT EXCELLENT ", strengths.toString());
    }
}
