/*
 * Full-screen lock screen with a photo background and a ten-digit keypad. onCreate picks the
 * background, builds one dot per allowed digit and wires the keys. Each digit key calls
 * appendDigit and then updateIndicators, which compares the entry with the saved passcode through
 * ActivityPassCodeNew.isPasscode and finishes the screen on a match. enteredCode and enteredCount
 * hold the entry together, and every key handler keeps them equal. A phone listener closes the
 * screen when a call rings, and onPause broadcasts a custom action when another package's activity
 * is on top.
 */
package com.zalvabex.photokeypadlockscreen.passcode;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvabex.photokeypadlockscreen.ActivityHelper;
import com.zalvabex.photokeypadlockscreen.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UnlockPassCodeIMGActivity extends Activity
{

    private EditText passcodeField;

    private Button buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive, buttonSix, buttonSeven, buttonEight,
            buttonNine, buttonZero;

    private CircularButton backButton;

    /**
     * The digits typed so far, at most maxCodeLength of them. The back key edits it in place; a
     * long press replaces it with a new, empty builder.
     */
    private StringBuilder enteredCode;
    private ActivityManager activityManager;
    private SharedPreferences prefs;

    /**
     * enteredCount always matches enteredCode.length(). maxCodeLength also sets how many dots
     * onCreate builds.
     */
    private int maxCodeLength = 4, enteredCount;
    int prefsMode = Context.MODE_PRIVATE;
    public static String prefsName = "MY_PREFS";
    private RelativeLayout rootLayout;
    TextView dateText;
    ViewGroup dotContainer;
    View decorView;
    ImageView lastDot;
    PhoneStateListener phoneListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Remove the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title request above has to come before setContentView, because requesting a window
        // feature after content is set throws. The keyguard flag dismisses a non-secure system
        // keyguard when this window shows.
        decorView = getWindow().getDecorView();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // Set layout
        setContentView(R.layout.activity_unlock_passcode_img);

        rootLayout = (RelativeLayout) findViewById(R.id.activity_passcode_img);
        dotContainer = (LinearLayout) findViewById(R.id.imageview);

        prefs = getSharedPreferences(prefsName, prefsMode);
        String backgroundImage = prefs.getString("imagebackground", "");
        String deviceBackground = PreferenceManager.getDefaultSharedPreferences(this).getString("deviceimagebackground", "");
        // The asset image is used only when "imagebackground" in MY_PREFS is set and
        // "deviceimagebackground" in the default preferences is empty. The device image is used in
        // the reverse case. When both or neither are set, bg1 is used.
        if (!backgroundImage.equals("") && deviceBackground.equalsIgnoreCase(""))
        {
            try
            {
                InputStream stream = getAssets().open("imagebackground/" + backgroundImage);
                Drawable drawable = Drawable.createFromStream(stream, null);
                rootLayout.setBackgroundDrawable(drawable);
            }
            catch (IOException e1)
            {
                // If the asset cannot be opened, the stack trace is printed and the layout keeps
                // the background from its XML.
                e1.printStackTrace();
            }
        }
        else if (!deviceBackground.equalsIgnoreCase("") && backgroundImage.equals(""))
        {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int screenHeight = metrics.heightPixels;
            int screenWidth = metrics.widthPixels;
            // The image is scaled down to roughly screen size. If decoding fails, bitmap is null
            // and the drawable holds no bitmap.
            Bitmap bitmap = decodeSampledBitmap(Uri.parse(deviceBackground), screenWidth, screenHeight);
            Drawable devicebackground = new BitmapDrawable(getResources(), bitmap);
            rootLayout.setBackgroundDrawable(devicebackground);
        }
        else
        {
            rootLayout.setBackgroundResource(R.drawable.bg1);
        }

        // Hide the top bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {

            findViewById(R.id.activity_passcode_img).setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            findViewById(R.id.activity_passcode_img).setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
        }
        dateText = (TextView) findViewById(R.id.datetime);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateformat = new SimpleDateFormat("EEE, yyyy MMM dd");
        // The date is formatted once here and is not refreshed while the screen stays open.
        String datetime = dateformat.format(c.getTime());

        dateText.setText(datetime);

        //instantiate the helper
        new ActivityHelper().show(this);

        // The string that stores the key to be compared with the value in shared prefences
        enteredCode = new StringBuilder();

        buttonOne = (Button) findViewById(R.id.one_btn);
        buttonOne.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // All ten digit keys follow these same two steps. appendDigit drops a digit once
                // four are held, and updateIndicators runs the passcode check after every key.
                appendDigit("1");
                updateIndicators();
            }

        });

        // buttonTwo
        buttonTwo = (Button) findViewById(R.id.two_btn);
        buttonTwo.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                appendDigit("2");
                updateIndicators();
            }

        });

        // buttonThree
        buttonThree = (Button) findViewById(R.id.three_btn);
        buttonThree.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                appendDigit("3");
                updateIndicators();
            }

        });

        // buttonFour
        buttonFour = (Button) findViewById(R.id.four_btn);
        buttonFour.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                appendDigit("4");
                updateIndicators();
            }

        });

        // buttonFive
        buttonFive = (Button) findViewById(R.id.five_btn);
        buttonFive.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                appendDigit("5");
                updateIndicators();
            }

        });

        // buttonSix
        buttonSix = (Button) findViewById(R.id.six_btn);
        buttonSix.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                appendDigit("6");
                updateIndicators();
            }

        });

        // buttonSeven
        buttonSeven = (Button) findViewById(R.id.seven_btn);
        buttonSeven.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                appendDigit("7");
                updateIndicators();
            }

        });

        // ButtonEight
        buttonEight = (Button) findViewById(R.id.eight_btn);
        buttonEight.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                appendDigit("8");
                updateIndicators();
            }

        });

        // ButtonNine
        buttonNine = (Button) findViewById(R.id.nine_btn);
        buttonNine.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                appendDigit("9");
                updateIndicators();
            }

        });

        // buttonZero
        buttonZero = (Button) findViewById(R.id.zero_btn);
        buttonZero.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                appendDigit("0");
                updateIndicators();
            }

        });

        backButton = (CircularButton) findViewById(R.id.back_btn);
        backButton.setFillColor(Color.TRANSPARENT);
        backButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The back key removes the last digit and lowers the count by one. On an empty
                // entry it only redraws the dots.
                if (enteredCode.length() > 0)
                {
                    enteredCount--;
                    enteredCode.deleteCharAt(enteredCode.length() - 1);
                    passcodeField.setText(enteredCode.toString());
                }
                updateIndicators();
            }

        });

        // Long press clears the whole entry
        backButton.setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                enteredCount = 0;
                enteredCode = new StringBuilder();
                passcodeField.setText("");
                // Returning false leaves the press unconsumed, so the click listener above also
                // runs on release. With the entry now empty, that click repaints every dot as
                // unfilled.
                return false;
            }

        });

        //this is where the user key will be entered. its transparent to show the background.
        passcodeField = (EditText) findViewById(R.id.editText1);
        passcodeField.setBackgroundColor(Color.TRANSPARENT);

        // A dot for each digit that can be entered
        for (int i = 1; i <= maxCodeLength; i++)
        {
            // The dots are found again later by index in dotContainer; lastDot ends up holding
            // only the final one.
            lastDot = new ImageView(UnlockPassCodeIMGActivity.this);
            lastDot.setBackground(getResources().getDrawable(R.drawable.indicator_code_lock_point_area_yellow));
            dotContainer.addView(lastDot);
        }

        // Use for hiding the screen if there is a call
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new PhoneStateListener()
        {
            public void onCallStateChanged(int state, String incomingNumber)
            {
                // Only a ringing call closes the screen; the offhook and idle states are ignored
                // here.
                if (state == TelephonyManager.CALL_STATE_RINGING)
                {
                    finish();
                }
            }
        };

        // The listener stays registered until onDestroy passes LISTEN_NONE for it.
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private Bitmap decodeSampledBitmap(Uri selectedImage, int reqWidth, int reqHeight)
    {
        Bitmap scaledBitmap = null;

        try
        {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass reads the image size without allocating pixels. Because that
            // pass consumes the stream, it is closed and reopened for the real decode.
            options.inJustDecodeBounds = true;

            InputStream imageStream = getContentResolver().openInputStream(selectedImage);
            BitmapFactory.decodeStream(imageStream, null, options);
            imageStream.close();

            // Calculate inSampleSize
            int height = options.outHeight;
            int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth)
            {
                int heightRatio = Math.round((float) height / (float) reqHeight);
                int widthRatio = Math.round((float) width / (float) reqWidth);

                // Takes the smaller of the two rounded ratios. A 3000x4000 image on a 1080x1920
                // screen gives heightRatio round(2.08) = 2 and widthRatio round(2.78) = 3, so
                // inSampleSize is 2 and the decoded image is 1500x2000. An image no larger than
                // the screen keeps 1.
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;

            imageStream = getContentResolver().openInputStream(selectedImage);
            scaledBitmap = BitmapFactory.decodeStream(imageStream, null, options);
            imageStream.close();

        }
        catch (Exception e)
        {
            // Any failure, such as a URI that can no longer be opened, returns null to the caller.
            scaledBitmap = null;
        }

        return scaledBitmap;
    }

    public void updateIndicators()
    {
        // Every key press runs a full PBKDF2 hash of the entry. finish() does not return from this
        // method, so the dots are still redrawn after a match.
        if (ActivityPassCodeNew.isPasscode(this, enteredCode.toString()))
        {
            finish();
        }
        // The first n dots turn red and the rest yellow. With two digits entered, dots 0 and 1 are
        // red and dots 2 and 3 are yellow.
        if (enteredCode.length() <= maxCodeLength)
        {
            for (int i = 0; i < enteredCode.length(); i++)
            {
                dotContainer.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.indicator_code_lock_point_area_red1));
            }
        }
        if (enteredCode.length() < maxCodeLength)
        {
            Log.d("SIZEEEEEE", enteredCode.length() + "p" + maxCodeLength + "a" + dotContainer.getChildAt(2));
            for (int i = enteredCode.length(); i < maxCodeLength; i++)
            {
                dotContainer.getChildAt(i).setBackground(getResources().getDrawable(R.drawable.indicator_code_lock_point_area_yellow));
            }
        }
    }

    /**
     * Button keyboard append function
     */
    public void appendDigit(String digit)
    {
        // The count is raised first and rolled back when over the limit. A fifth press takes it
        // from 4 to 5, fails the check and drops back to 4, so the digit is discarded.
        enteredCount++;
        if (enteredCount <= maxCodeLength)
        {
            enteredCode.append(digit);
            passcodeField.setText(enteredCode.toString());
        }
        else
        {
            enteredCount--;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Key-downs for home, back and menu return true, which marks them handled. super.onKeyDown
        // is never called, and every other key returns false.
        if ((keyCode == KeyEvent.KEYCODE_HOME))
        {
            Log.d("HOME", "ok");
        }
        else if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            Log.d("BACK", "ok");
        }
        else if ((keyCode == KeyEvent.KEYCODE_MENU))
        {

        }
        else
        {
            return false;
        }
        return true;
    }

    @Override
    protected void onPause()
    {
        final String myPackage = getPackageName();

        // Looks at the top activity of the most recent task. If it belongs to another package, the
        // custom lock action is broadcast before the pause completes.
        ComponentName componentInfo = activityManager.getRunningTasks(1).get(0).topActivity;
        if (!componentInfo.getPackageName().equals(myPackage))
        {
            Intent lockIntent = new Intent();
            lockIntent.setAction("com.securesolution.app.lockscreen.receiver.CUSTOM_INTENT");
            sendBroadcast(lockIntent);
            Log.d("OnPause", "OK");
        }
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus)
        {
            // The immersive flags are reapplied whenever the window regains focus, so system bars
            // shown while focus was elsewhere are hidden again.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            getWindow().getDecorView().setSystemUiVisibility(decorView.getSystemUiVisibility() | 8);
        }
    }

    /**
     * Unregisters the phone listener set in onCreate. The anonymous listener holds this activity,
     * and it would otherwise stay registered after the activity is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint()
    {
        // Called when the user leaves the activity, e.g. via the home button
        super.onUserLeaveHint();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

}
