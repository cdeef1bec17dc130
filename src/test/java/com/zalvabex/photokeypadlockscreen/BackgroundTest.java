/*
 * Checks, under Robolectric, the two ways a lock background gets chosen: a bundled asset picked
 * from the gallery pages, and an image picked from the device through the settings screen. Each
 * test drives the real activities by replaying their started intents, then reads the two
 * preference entries that exclude each other ("imagebackground" in MY_PREFS and
 * "deviceimagebackground" in the default preferences). Finally it builds both lock screens to see
 * which bitmap width they show.
 */
package com.zalvabex.photokeypadlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zalvabex.photokeypadlockscreen.gallery.GalleryBackground;
import com.zalvabex.photokeypadlockscreen.gallery.SimpleImageActivity;
import com.zalvabex.photokeypadlockscreen.passcode.UnlockPassCodeActivity;
import com.zalvabex.photokeypadlockscreen.passcode.UnlockPassCodeIMGActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The widths of the backgrounds that the photo keypad and the image keypad show. */
    private static int[] lockBackgroundWidths() {
        // Both lock screens are built fresh so they read the background choice as it stands after
        // the test's clicks. The photo keypad's background sits on a view added through the window
        // manager, so it is looked up with ButtonImagesTest.keypad rather than in the activity's
        // content.
        UnlockPassCodeActivity lock = Robolectric.buildActivity(UnlockPassCodeActivity.class).setup().get();
        ImageView photoKeypadBackground = ButtonImagesTest.keypad(lock).findViewById(R.id.img_unlock);
        UnlockPassCodeIMGActivity imageLock = Robolectric.buildActivity(UnlockPassCodeIMGActivity.class).setup().get();
        // The photo keypad holds the picture as the ImageView's drawable, while the image keypad
        // sets it as its root view's background. Both are cast to BitmapDrawable, so any other
        // drawable type throws here.
        return new int[] {((BitmapDrawable) photoKeypadBackground.getDrawable()).getBitmap().getWidth(),
                ((BitmapDrawable) imageLock.findViewById(R.id.activity_passcode_img).getBackground()).getBitmap().getWidth()};
    }

    @Test
    public void theSecondGalleryPageBecomesTheLockBackground() throws Exception {
        // GalleryBackground is expected to hand straight over to SimpleImageActivity; its started
        // intent is replayed so the pager gets the same extras.
        Activity gallery = Robolectric.buildActivity(GalleryBackground.class).setup().get();
        Intent next = shadowOf(gallery).getNextStartedActivity();
        SimpleImageActivity pages = Robolectric.buildActivity(SimpleImageActivity.class, next).setup().get();
        ViewPager pager = pages.findViewById(R.id.pager);
        String[] assets = app.getAssets().list("imagebackground");
        // The pager has one page per file in the imagebackground asset folder.
        assertEquals(assets.length, pager.getAdapter().getCount());
        // No smooth scroll, so the pager jumps at once, and idling the main looper lets the new
        // page lay out.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        // The pager keeps neighbouring pages as children too, so the shown page is the child whose
        // left edge sits at the pager's scroll offset, not a fixed index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
        }
        // The image arrives later, so this polls up to 100 times at 50 ms (about 5 s), idling the
        // looper each time so posted results reach the view. If no child matched, page is null and
        // this line throws.
        for (int i = 0; i < 100 && ((ImageView) page.findViewById(R.id.image)).getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(((ImageView) page.findViewById(R.id.image)).getDrawable());
        // each page's spinner stops once its own image is in
        for (int i = 0; i < pager.getChildCount(); i++) {
            View spinner = pager.getChildAt(i).findViewById(R.id.loading);
            // Each page gets the same 5 s bound; a spinner still visible after that fails the
            // test.
            for (int tries = 0; tries < 100 && spinner.getVisibility() != View.GONE; tries++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.GONE, spinner.getVisibility());
        }
        assertEquals(0, ShadowToast.shownToastCount()); // no loading error
        page.findViewById(R.id.setwallpaper).performClick();

        // The chosen asset's name is stored and the device-image entry is blanked to "", so only
        // one source stays set.
        assertEquals(assets[1], app.getSharedPreferences("MY_PREFS", 0).getString("imagebackground", ""));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("deviceimagebackground", null));
        assertEquals(app.getString(R.string.set_wallpaper), ShadowToast.getTextOfLatestToast());
        assertTrue(pages.isFinishing());
        assertEquals("[27, 27]", java.util.Arrays.toString(lockBackgroundWidths()));
    }

    @Test
    public void aPickedDeviceImageBecomesTheLockBackground() throws Exception {
        // Starting from an asset choice shows that picking a device image clears it.
        app.getSharedPreferences("MY_PREFS", 0).edit().putString("imagebackground", "background_1.png").commit();
        MainPreferenceActivity settings = Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
        SettingsTest.click(settings, "device_background");
        // A 50 by 80 PNG; its width, 50, is what both lock screens must then show.
        Uri image = ButtonImagesTest.picture("device.png", 50, 80);
        // Replays the picker's result to the settings screen as if the user had chosen this file.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(image));
        assertEquals(image.toString(), PreferenceManager.getDefaultSharedPreferences(app).getString("deviceimagebackground", ""));
        assertEquals("", app.getSharedPreferences("MY_PREFS", 0).getString("imagebackground", null));
        assertEquals("[50, 50]", java.util.Arrays.toString(lockBackgroundWidths()));
    }
}
