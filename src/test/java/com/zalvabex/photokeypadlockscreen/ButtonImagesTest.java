/*
 * Tests the path that puts a photo on a keypad button. ChangeButtonImageActivity starts a chooser
 * with the button number as request code, and the picked Uri goes to CropImageUI. The crop saves a
 * PNG under StoragePaths.basePath and the path lands in the colon-separated "list_image_btns"
 * entry of MY_PREFS, which both the button screen and the lock keypad read. Resetting the images
 * is checked to wait for the dialog's OK. The package-wide helpers picture and keypad are also
 * used by BackgroundTest.
 */
package com.zalvabex.photokeypadlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvabex.photokeypadlockscreen.passcode.UnlockPassCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ButtonImagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences myPrefs = app.getSharedPreferences("MY_PREFS", 0);

    /** A picture of the given size, as a file the picker could hand back. */
    static Uri picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Written as a real PNG at full quality so any decoder downstream sees the given width and
        // height.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The keypad that the lock screen lays over every other window. */
    static View keypad(UnlockPassCodeActivity lock) {
        View keypad = null;
        // The lock activity adds its keypad through its windowManager field, so the shadow window
        // manager's list of added views is searched. The last RelativeLayout found wins, and null
        // comes back if none was added.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(lock.windowManager)).getViews()) {
            if (window instanceof RelativeLayout) keypad = window;
        }
        return keypad;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time 0 and meta state 0; x and y are in the view's own frame, since the event goes
        // straight to that view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void tappingAButtonPicksAnImageAndOpensTheCrop() throws Exception {
        ChangeButtonImageActivity screen = Robolectric.buildActivity(ChangeButtonImageActivity.class).setup().get();
        screen.findViewById(R.id.three_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The request code equals the button number, which is how the result is matched to a
        // button.
        assertEquals(3, pick.requestCode);
        // The started intent is a chooser; the GET_CONTENT intent it wraps is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Uri image = picture("pick.png", 40, 40);
        // With the picked Uri replayed as the result, the screen must move on to the crop rather
        // than save anything yet.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(CropImageUI.class.getName(), crop.getComponent().getClassName());
        // The Uri travels as a string under "img_direction", with the button number under
        // "button_num".
        assertEquals(image.toString(), crop.getStringExtra("img_direction"));
        assertEquals(3, crop.getIntExtra("button_num", 0));
    }

    @Test
    public void cropRotatesAndSavesARoundImageThatTheKeypadShows() throws Exception {
        // The photo is taller than it is wide, 300 by 450, so it fits the crop view by height.
        Intent intent = new Intent(app, CropImageUI.class)
                .putExtra("img_direction", picture("photo.png", 300, 450).toString()).putExtra("button_num", 3);
        CropImageUI crop = Robolectric.buildActivity(CropImageUI.class, intent).setup().get();
        View frame = crop.cropImageView;
        // Robolectric draws nothing by itself: draw the crop view as the screen would
        frame.draw(new android.graphics.Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)));
        // Robolectric's bitmap shadow remembers the source row a cut started at, so
        // getCreatedFromY tells where the crop window sat.
        Bitmap before = crop.cropImageView.getCroppedImage();
        // Dragging from the centre down by 20 px moves the crop window.
        touch(frame, MotionEvent.ACTION_DOWN, frame.getWidth() / 2f, frame.getHeight() / 2f);
        touch(frame, MotionEvent.ACTION_MOVE, frame.getWidth() / 2f, frame.getHeight() / 2f + 20);
        touch(frame, MotionEvent.ACTION_UP, frame.getWidth() / 2f, frame.getHeight() / 2f + 20);
        // the tall photo fits the view's height, so 20 px on screen are 20 * 450 / height of its rows
        assertEquals(shadowOf(before).getCreatedFromY() + 20 * 450f / frame.getHeight(), shadowOf(crop.cropImageView.getCroppedImage()).getCreatedFromY(), 1);

        crop.findViewById(R.id.rotate_90).performClick();
        // One tap on rotate_90 sets the rotation to 90.
        assertEquals(90, crop.rotation);
        crop.findViewById(R.id.save).performClick();
        // Button 3's crop is saved as lockscreen_3.png in this folder.
        File saved = new File(StoragePaths.basePath + "/lockscreen_highsecure_photo/lockscreen_3.png");
        // Waits up to 100 times 50 ms for the crop screen to finish, which marks the save as done.
        for (int i = 0; i < 100 && !crop.isFinishing(); i++) Thread.sleep(50);
        assertTrue(saved.exists());
        // The saved file, the button screen and the lock keypad must all show this same width,
        // which ties each of them back to the cropped file.
        assertEquals(82, BitmapFactory.decodeFile(saved.getPath()).getWidth());

        // After saving, the button screen is started again through the application; its intent is
        // replayed to rebuild it.
        Intent back = shadowOf(app).getNextStartedActivity();
        ChangeButtonImageActivity screen = Robolectric.buildActivity(ChangeButtonImageActivity.class, back).setup().get();
        // Slots count from button 1 at index 0, so index 2 holds button 3's path.
        assertEquals(saved.getPath(), myPrefs.getString("list_image_btns", "").split(":")[2]);
        assertEquals(82, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.three_image)).getDrawable()).getBitmap().getWidth());
        UnlockPassCodeActivity lock = Robolectric.buildActivity(UnlockPassCodeActivity.class).setup().get();
        assertEquals(82, ((BitmapDrawable) keypad(lock).findViewById(R.id.three_btn).getBackground()).getBitmap().getWidth());
    }

    @Test
    public void makeDefaultClearsTheImagesOnlyOnOk() {
        // Ten slots: the first holds a path and "None" marks the others as unset.
        myPrefs.edit().putString("list_image_btns", "/a.png:None:None:None:None:None:None:None:None:None").commit();
        ChangeButtonImageActivity screen = Robolectric.buildActivity(ChangeButtonImageActivity.class).setup().get();
        screen.findViewById(R.id.make_default).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs whatever the dialog's click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(myPrefs.getString("list_image_btns", "").startsWith("/a.png:"));
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.make_default).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK stores "" rather than removing the key, since a read with a null default returns "".
        assertEquals("", myPrefs.getString("list_image_btns", null));
        // The screen starts itself again and finishes, so it reopens with the default images.
        assertEquals(ChangeButtonImageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
