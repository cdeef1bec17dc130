/*
 * Shows a full-screen photo keypad over the system lock screen and closes once the stored
 * four-digit passcode is entered. onCreate loads the lock layout into a system-alert overlay
 * window, picks a background image and a picture for each digit key from preferences, and wires
 * the keys. Each key press adds a digit to enteredPass, redraws the four entry dots and posts a
 * delayed checkPassword call; a wrong full entry shakes the dots and clears them.
 * Seconds-of-half-day timestamps in the lock preferences file connect onCreate, checkPassword and
 * onPause, so a fresh unlock is not followed at once by another lock. Phone calls close the
 * screen, and onDestroy removes the overlay and the call listener.
 */
package com.zalvabex.photokeypadlockscreen.passcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvabex.photokeypadlockscreen.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Activity state is touched only on the main thread: click handlers and the two Runnables posted
 * through Handler all run on the main looper, so enteredPass and enteredCount need no locking.
 */
public class UnlockPassCodeActivity extends Activity {
	/**
	 * Colon-separated list of image file paths for the digit keys, read from the app preferences
	 * in onCreate; entries 0 to 8 go to keys 1 to 9 and entry 9 to key 0.
	 */
	String list_image_btns;
	private RelativeLayout btnOneLayout;
	private RelativeLayout btnTwoLayout;
	private RelativeLayout btnThreeLayout;
	private RelativeLayout btnFourLayout;
	private RelativeLayout btnFiveLayout;
	private RelativeLayout btnSixLayout;
	private RelativeLayout btnSevenLayout;
	private RelativeLayout btnEightLayout;
	private RelativeLayout btnNineLayout;
	private RelativeLayout btnZeroLayout;
	private TextView backBtn;
	private TextView backBtnView;
	private TextView numText1;
	private TextView numText2;
	private TextView numText3;
	private TextView numText4;
	private TextView numText5;
	private TextView numText6;
	private TextView numText7;
	private TextView numText8;
	private TextView numText9;
	private TextView numText0;
	private RelativeLayout rootLayout;
	public WindowManager windowManager;
	private ActivityManager activityManager;
	private SharedPreferences appPrefs;
	private SharedPreferences lockPrefs;
	ImageView img1;
	ImageView img2;
	ImageView img3;
	ImageView img4;
	/**
	 * Upper limit on typed digits; appendDigit drops any digit past this, and updatePassDots only
	 * draws four dots.
	 */
	private int maxPassLength = 4;
	ImageView img;
	private RelativeLayout passcodeBackground;
	TextView datetime;
	/**
	 * Digits typed so far, kept in step with enteredCount; every path that edits one of them also
	 * edits or resets the other.
	 */
	private StringBuilder enteredPass;
	View rootView;
	private int enteredCount;
	public static String prefsFileName = "MY_PREFS";
	/**
	 * Screen-off timeout written to system settings while this screen is up, in milliseconds, so
	 * 12000 is twelve seconds; checkPassword compares the saved user value against it.
	 */
	public static int screenOffTimeout = 12000;
	int privateMode = MODE_PRIVATE;
	/**
	 * "None" marks a key with no custom picture; such keys fall back to the built-in logo drawable
	 * for that digit.
	 */
	String btn1ImagePath = "None";
	String btn2ImagePath = "None";
	String btn3ImagePath = "None";
	String btn4ImagePath = "None";
	String btn5ImagePath = "None";
	String btn6ImagePath = "None";
	String btn7ImagePath = "None";
	String btn8ImagePath = "None";
	String btn9ImagePath = "None";
	String btn0ImagePath = "None";
	String spareImagePath1 = "None";
	String spareImagePath2 = "None";
	String spareImagePath3 = "None";
	String spareImagePath4 = "None";
	String spareImagePath5 = "None";
	String spareImagePath6 = "None";
	String spareImagePath7 = "None";
	String spareImagePath8 = "None";
	String spareImagePath9 = "None";
	String spareImagePath0 = "None";
	View decorView;
	/**
	 * Registered with TelephonyManager at the end of onCreate and unregistered in onDestroy.
	 */
	private final PhoneStateListener phoneListener = new CallStateListener();

	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Close right away if the screen was unlocked less than 3 seconds ago
	    Calendar rightNow = Calendar.getInstance();
	    int hour = rightNow.get(Calendar.HOUR);
	    int minute = rightNow.get(Calendar.MINUTE);
	    int second = rightNow.get(Calendar.SECOND);
	    // Seconds since the start of the current twelve-hour half day, because Calendar.HOUR runs
	    // 0 to 11; for example 3:02:05 gives 3*3600 + 2*60 + 5 = 10925. The value wraps to 0 at
	    // noon and midnight.
	    int time = hour * 3600 + minute * 60 + second;
		this.lockPrefs = getSharedPreferences("com.securesolution.app.lockscreen_preferences",privateMode);
			int recent_unlock = this.lockPrefs.getInt("recent_unlock", -1);
		// -1 means no unlock has been recorded. The screen closes only when now is later than the
		// stored time and by less than 3 seconds, such as 10925 against 10923; a stored time later
		// than now, as after a noon wrap, never closes it.
		if (recent_unlock != -1) {
			if (time > recent_unlock) {
				if (time - recent_unlock < 3) {
					finish();
				}
			}
		}
		// Must come before setContentView, or the framework rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			// Writing system settings needs a permission the user may not have granted; the
			// exception is swallowed and the screen carries on with the current timeout.
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,screenOffTimeout);
		} catch (Exception e) {
		}

		decorView = getWindow().getDecorView();		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// One parameter set serves both the activity window and the overlay view added below: a
		// system alert window shown over the lock screen, asking the keyguard to dismiss,
		// full-screen and translucent.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
		rootLayout = new RelativeLayout(getBaseContext());
		getWindow().setAttributes(layoutParams);
		((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("keyguard").disableKeyguard();
		// With a root given, View.inflate returns that root, so rootView is rootLayout itself: the
		// copy of the layout placed in the overlay window. Every findViewById through rootView,
		// and so every keypad listener, works on this overlay copy.
		rootView = View.inflate(this,R.layout.activity_unlock_passcode, rootLayout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		this.activityManager = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
		// Inflates a second, separate copy of the same layout as the activity content; only
		// passcodeBackground near the end of onCreate is looked up from this copy.
		setContentView(R.layout.activity_unlock_passcode);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.img = ((ImageView) this.rootView.findViewById(R.id.img_unlock));
		// The overlay stays in the window manager until onDestroy removes it, so every exit path
		// must reach onDestroy.
		windowManager.addView(rootLayout, layoutParams);
		this.appPrefs = getSharedPreferences(prefsFileName, this.privateMode);
		String background = this.appPrefs.getString("imagebackground", "");
		String deviceImageBackground = PreferenceManager
				.getDefaultSharedPreferences(this).getString(
						"deviceimagebackground", "");
		// Exactly one background source is used: a bundled asset when only the asset name is set,
		// the user's device image when only its URI is set, and the default bg1 drawable when both
		// or neither are set.
		if ((!background.equals(""))
				&& (deviceImageBackground.equalsIgnoreCase(""))) {
			try {
				Drawable d = Drawable.createFromStream(this.getAssets().open("imagebackground/" + background),null);
				img.setImageDrawable(d);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if ((!deviceImageBackground.equalsIgnoreCase(""))
				&& (background.equals(""))) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int mHeight = metrics.heightPixels;
			int mWidth = metrics.widthPixels;
			// Decodes the device image scaled down to about the screen size instead of at full
			// resolution; see decodeSampledBitmap for how the sample factor is found.
			Bitmap bitmap = decodeSampledBitmap(Uri.parse(deviceImageBackground), mWidth, mHeight);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
			img.setImageDrawable(bitmapDrawable);
		} else {
			img.setImageResource(R.drawable.bg1);
		}
		// When true, the status bar stays visible: the fullscreen flag is cleared and
		// FLAG_FORCE_NOT_FULLSCREEN is set, overriding the immersive flags set just before.
		boolean show_statusbar = this.appPrefs.getBoolean("statusbar_show", false);
		int currentAPIVersion = Build.VERSION.SDK_INT;
		// Honeycomb up to but not including Ice Cream Sandwich only gets the low-profile setting;
		// newer versions get the immersive full-screen flags on the overlay view.
		if ((currentAPIVersion >= Build.VERSION_CODES.HONEYCOMB) && (currentAPIVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
			img.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			getWindow().getDecorView().setSystemUiVisibility(8);
		} else if (currentAPIVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE);
			if (show_statusbar) {
				getWindow().clearFlags(4);
				rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
		}
		this.datetime = ((TextView) this.rootView.findViewById(R.id.datetime));
		Calendar c = Calendar.getInstance();
		// Pattern gives abbreviated weekday, four-digit year, abbreviated month and two-digit day,
		// using the device's default locale; the text is set once and does not update while the
		// screen stays open.
		SimpleDateFormat df = new SimpleDateFormat("EEE, yyyy MMM dd");
		String currentTime = df.format(c.getTime());
		datetime.setText(currentTime);
		enteredPass = new StringBuilder();
		btnOneLayout = ((RelativeLayout) rootView.findViewById(R.id.one_btn));
		// Each digit key follows the same two steps: appendDigit records the digit and redraws the
		// dots, then scheduleUnlockCheck posts a check. A check is therefore queued for every
		// press, including presses ignored because four digits are already entered.
		btnOneLayout.setOnClickListener(new View.OnClickListener() 	{
			public void onClick(View v) {
				appendDigit("1");
				scheduleUnlockCheck();
			}
		});
		this.btnTwoLayout = ((RelativeLayout) this.rootView.findViewById(R.id.two_btn));
		this.btnTwoLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendDigit("2");
				scheduleUnlockCheck();
			}
		});
		this.btnThreeLayout = ((RelativeLayout) this.rootView.findViewById(R.id.three_btn));
		this.btnThreeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendDigit("3");
				scheduleUnlockCheck();
			}
		});
		this.btnFourLayout = ((RelativeLayout) this.rootView.findViewById(R.id.four_btn));
		this.btnFourLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendDigit("4");
				scheduleUnlockCheck();
			}
		});
		this.btnFiveLayout = ((RelativeLayout) this.rootView.findViewById(R.id.five_btn));
		this.btnFiveLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendDigit("5");
				scheduleUnlockCheck();
			}
		});
		this.btnSixLayout = ((RelativeLayout) this.rootView.findViewById(R.id.six_btn));
		this.btnSixLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendDigit("6");
				scheduleUnlockCheck();
			}
		});
		this.btnSevenLayout = ((RelativeLayout) this.rootView	.findViewById(R.id.seven_btn));
		this.btnSevenLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendDigit("7");
				scheduleUnlockCheck();
			}
		});
		this.btnEightLayout = ((RelativeLayout) this.rootView.findViewById(R.id.eight_btn));
		this.btnEightLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendDigit("8");
				scheduleUnlockCheck();
			}
		});
		this.btnNineLayout = ((RelativeLayout) this.rootView.findViewById(R.id.nine_btn));
		this.btnNineLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendDigit("9");
				scheduleUnlockCheck();
			}
		});
		this.btnZeroLayout = ((RelativeLayout) this.rootView.findViewById(R.id.zero_btn));
		this.btnZeroLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendDigit("0");
				scheduleUnlockCheck();
			}
		});
		this.backBtn = ((TextView) this.rootView.findViewById(R.id.back_btn));
		this.backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Removes only the last digit and redraws; on an empty entry it does nothing, so
				// enteredCount never goes below zero from here.
				if (enteredPass.length() > 0) {
					enteredCount--;
					enteredPass.deleteCharAt(enteredPass.length() - 1);
					updatePassDots(enteredCount);
				}
			}
		});
		// Long press clears the whole entry. It returns false, so the click listener may still run
		// afterwards, and that click finds an empty entry and does nothing.
		this.backBtn.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				enteredCount = 0;
				enteredPass = new StringBuilder();
				updatePassDots(enteredCount);
				return false;
			}

		});
		this.list_image_btns = this.appPrefs.getString("list_image_btns", "");
		// split drops trailing empty strings, so the list must hold at least ten non-empty
		// trailing entries to pass the check below; with fewer, every key keeps "None" and shows
		// its logo. Entries past the tenth are ignored.
		String[] values = this.list_image_btns.split(":");
		if (values.length > 9) {
			this.btn1ImagePath = values[0];
			this.btn2ImagePath = values[1];
			this.btn3ImagePath = values[2];
			this.btn4ImagePath = values[3];
			this.btn5ImagePath = values[4];
			this.btn6ImagePath = values[5];
			this.btn7ImagePath = values[6];
			this.btn8ImagePath = values[7];
			this.btn9ImagePath = values[8];
			this.btn0ImagePath = values[9];

		}
		// Each key uses its custom picture only when the path is not "None" and the file still
		// exists; a missing file, for example one deleted after it was chosen, falls back to that
		// digit's logo drawable.
		if ((!this.btn1ImagePath.equals("None")) && (this.btn1ImagePath != null)) {
			File btn1file = new File(this.btn1ImagePath);
			if (btn1file.exists()) {
				Drawable drawable = Drawable.createFromPath(this.btn1ImagePath);
				this.btnOneLayout.setBackgroundDrawable(drawable);
			} else {
				this.btnOneLayout.setBackgroundResource(R.drawable.logo_1);
			}
		} else {
			this.btnOneLayout.setBackgroundResource(R.drawable.logo_1);
		}
		if ((!this.btn2ImagePath.equals("None"))
				&& (this.btn2ImagePath != null)) {
			File btn2file = new File(this.btn2ImagePath);
			if (btn2file.exists()) {
				Drawable drawable = Drawable.createFromPath(this.btn2ImagePath);
				this.btnTwoLayout.setBackgroundDrawable(drawable);
			} else {
				this.btnTwoLayout.setBackgroundResource(R.drawable.logo_2);
			}
		} else {
			this.btnTwoLayout.setBackgroundResource(R.drawable.logo_2);
		}
		if ((!this.btn3ImagePath.equals("None"))
				&& (this.btn3ImagePath != null)) {
			File btn3file = new File(this.btn3ImagePath);
			if (btn3file.exists()) {
				Drawable drawable = Drawable.createFromPath(this.btn3ImagePath);
				this.btnThreeLayout.setBackgroundDrawable(drawable);
			} else {
				this.btnThreeLayout.setBackgroundResource(R.drawable.logo_3);
			}
		} else {
			this.btnThreeLayout.setBackgroundResource(R.drawable.logo_3);
		}
		if ((!this.btn4ImagePath.equals("None"))
				&& (this.btn4ImagePath != null)) {
			File btn4file = new File(this.btn4ImagePath);
			if (btn4file.exists()) {
				Drawable drawable = Drawable.createFromPath(this.btn4ImagePath);
				this.btnFourLayout.setBackgroundDrawable(drawable);
			} else {
				this.btnFourLayout.setBackgroundResource(R.drawable.logo_4);
			}
		} else {
			this.btnFourLayout.setBackgroundResource(R.drawable.logo_4);
		}

		if ((!this.btn5ImagePath.equals("None"))
				&& (this.btn5ImagePath != null)) {
			File btn5file = new File(this.btn5ImagePath);
			if (btn5file.exists()) {
				Drawable drawable = Drawable.createFromPath(this.btn5ImagePath);
				this.btnFiveLayout.setBackgroundDrawable(drawable);
			} else {
				this.btnFiveLayout.setBackgroundResource(R.drawable.logo_5);
			}
		} else {
			this.btnFiveLayout.setBackgroundResource(R.drawable.logo_5);
		}
		if ((!this.btn6ImagePath.equals("None"))
				&& (this.btn6ImagePath != null)) {
			File btn6file = new File(this.btn6ImagePath);
			if (btn6file.exists()) {
				Drawable drawable = Drawable.createFromPath(this.btn6ImagePath);
				this.btnSixLayout.setBackgroundDrawable(drawable);
			} else {
				this.btnSixLayout.setBackgroundResource(R.drawable.logo_6);
			}
		} else {
			this.btnSixLayout.setBackgroundResource(R.drawable.logo_6);
		}
		if ((!this.btn7ImagePath.equals("None"))
				&& (this.btn7ImagePath != null)) {
			// Debug markers 1 to 4 trace which branch key 7 took: path set, file found, file
			// missing, or no path.
			Log.d("img_btn7", "1");
			File btn7file = new File(this.btn7ImagePath);
			if (btn7file.exists()) {
				Log.d("img_btn7", "2");
				Drawable drawable = Drawable.createFromPath(this.btn7ImagePath);
				this.btnSevenLayout.setBackgroundDrawable(drawable);
			} else {
				Log.d("img_btn7", "3");
				this.btnSevenLayout.setBackgroundResource(R.drawable.logo_7);
			}
		} else {
			Log.d("img_btn7", "4");
			this.btnSevenLayout.setBackgroundResource(R.drawable.logo_7);
		}
		if ((!this.btn8ImagePath.equals("None"))
				&& (this.btn8ImagePath != null)) {
			File btn8file = new File(this.btn8ImagePath);
			if (btn8file.exists()) {
				Drawable drawable = Drawable.createFromPath(this.btn8ImagePath);
				this.btnEightLayout.setBackgroundDrawable(drawable);
			} else {
				this.btnEightLayout.setBackgroundResource(R.drawable.logo_8);
			}
		} else {
			this.btnEightLayout.setBackgroundResource(R.drawable.logo_8);
		}
		if ((!this.btn9ImagePath.equals("None"))
				&& (this.btn9ImagePath != null)) {
			File btn9file = new File(this.btn9ImagePath);
			if (btn9file.exists()) {
				Drawable drawable = Drawable.createFromPath(this.btn9ImagePath);
				this.btnNineLayout.setBackgroundDrawable(drawable);
			} else {
				this.btnNineLayout.setBackgroundResource(R.drawable.logo_9);
			}
		} else {
			this.btnNineLayout.setBackgroundResource(R.drawable.logo_9);
		}
		if ((!this.btn0ImagePath.equals("None"))
				&& (this.btn0ImagePath != null)) {
			File btn0file = new File(this.btn0ImagePath);
			if (btn0file.exists()) {
				Drawable drawable = Drawable.createFromPath(this.btn0ImagePath);
				this.btnZeroLayout.setBackgroundDrawable(drawable);
			} else {
				this.btnZeroLayout.setBackgroundResource(R.drawable.logo_0);
			}
		} else {
			this.btnZeroLayout.setBackgroundResource(R.drawable.logo_0);
		}
		// The four entry dots, redrawn by updatePassDots to match enteredCount.
		this.img1 = ((ImageView) this.rootView.findViewById(R.id.imgpass1));
		this.img2 = ((ImageView) this.rootView.findViewById(R.id.imgpass2));
		this.img3 = ((ImageView) this.rootView.findViewById(R.id.imgpass3));
		this.img4 = ((ImageView) this.rootView.findViewById(R.id.imgpass4));
		this.backBtnView = ((TextView) this.rootView.findViewById(R.id.back_btn));
		// Call-state events go to CallStateListener so an incoming or active call closes the lock
		// screen.
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);  
					  telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		passcodeBackground = (RelativeLayout) findViewById(R.id.backgroundpasscode);
		passcodeBackground.setVisibility(View.GONE);
	}

	
	 /**
	  * Ringing and off-hook states finish the activity and call onDestroy directly, which removes
	  * the overlay window at once instead of waiting for the system to destroy the activity; the
	  * idle state is ignored. When the system later calls onDestroy itself, the removal is
	  * attempted again inside a try/catch.
	  */
	 final class CallStateListener extends PhoneStateListener {  
		 @Override  
         public void onCallStateChanged(int state, String incomingNumber) {  
			 super.onCallStateChanged(state, incomingNumber);  
             switch (state) {  
             case TelephonyManager.CALL_STATE_IDLE:
                 break;  
             case TelephonyManager.CALL_STATE_OFFHOOK:  
				finish();
				onDestroy();
				break;  
             case TelephonyManager.CALL_STATE_RINGING:
            	 finish();
 				 onDestroy();
                 break;  
             default:  
                 break;  
             }  
         }    
	 } 
	 /**
	  * Looks up each digit label in the overlay and makes it visible; any exception, such as a
	  * label id absent from the layout, is swallowed and stops the remaining labels from being
	  * shown.
	  */
	 private void showNumberLabels() {
		 try {
				this.numText1 = ((TextView) this.rootView.findViewById(R.id.txt_num1));
				this.numText1.setVisibility(View.VISIBLE);
				this.numText2 = ((TextView) this.rootView.findViewById(R.id.txt_num2));
				this.numText2.setVisibility(View.VISIBLE);
				this.numText3 = ((TextView) this.rootView.findViewById(R.id.txt_num3));
				this.numText3.setVisibility(View.VISIBLE);
				this.numText4 = ((TextView) this.rootView.findViewById(R.id.txt_num4));
				this.numText4.setVisibility(View.VISIBLE);
				this.numText5 = ((TextView) this.rootView.findViewById(R.id.txt_num5));
				this.numText5.setVisibility(View.VISIBLE);
				this.numText6 = ((TextView) this.rootView.findViewById(R.id.txt_num6));
				this.numText6.setVisibility(View.VISIBLE);
				this.numText7 = ((TextView) this.rootView.findViewById(R.id.txt_num7));
				this.numText7.setVisibility(View.VISIBLE);
				this.numText8 = ((TextView) this.rootView.findViewById(R.id.txt_num8));
				this.numText8.setVisibility(View.VISIBLE);
				this.numText9 = ((TextView) this.rootView.findViewById(R.id.txt_num9));
				this.numText9.setVisibility(View.VISIBLE);
				this.numText0 = ((TextView) this.rootView.findViewById(R.id.txt_num0));
				this.numText0.setVisibility(View.VISIBLE);
			 }
			 catch (Exception e) {}
	 }
	 /**
	  * Two-pass decode: the first pass reads only the image bounds, the second decodes with a
	  * sample factor. For a 4000x3000 image on a 1080x1920 screen, heightRatio = round(3000/1920)
	  * = 2 and widthRatio = round(4000/1080) = 4, so inSampleSize is 2. Any failure, such as an
	  * unreadable URI, returns null.
	  */
	 private Bitmap decodeSampledBitmap(Uri selectedImage,int width, int height) {
			BitmapFactory.Options options;
			InputStream imageStream ;
			int inSampleSize;
			try {
		        // First decode with inJustDecodeBounds=true to check dimensions
		         options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = true;
		        imageStream = getContentResolver().openInputStream(selectedImage);
		        BitmapFactory.decodeStream(imageStream, null, options);
		        imageStream.close();
		        // Calculate inSampleSize
		        inSampleSize = 1;
				// Images that already fit within the target in both dimensions keep a factor of 1
				// and are decoded at full size.
				if (options.outHeight > height || options.outWidth > width) {
				        // Calculate ratios of height and width to requested height and width
				        final int heightRatio = Math.round((float) options.outHeight / (float) height);
				        final int widthRatio = Math.round((float) options.outWidth / (float) width);
				        // Choose the smallest ratio as inSampleSize value, this will guarantee
				        // a final image with both dimensions larger than or equal to the
				        // requested height and width.
				        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
				    }
				    // Decode bitmap with inSampleSize set
				 options = new BitmapFactory.Options();
				 options.inJustDecodeBounds = false;
				 options.inSampleSize = inSampleSize;
				 imageStream = getContentResolver().openInputStream(selectedImage);
				    Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
				    imageStream.close();
				    return bitmap;
			} catch (Exception e) {
				
			}
			return null;
		}


	/**
	 * Posts the check to the main looper 80 ms later, so it runs after the click handler has
	 * returned and after any presses already queued; each press posts its own check.
	 */
	public void scheduleUnlockCheck() {
		new Handler().postDelayed(this.checkPassRunnable, 80L);
	}

	/**
	 * On a match, restores saved volume and screen timeout, records the unlock time and closes. On
	 * a mismatch it reacts only when exactly four digits are entered, so shorter entries are
	 * checked silently and left as they are.
	 */
	public void checkPassword() {
		
		Vibrator v = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		this.appPrefs = getSharedPreferences(prefsFileName, this.privateMode);
		// Whether the entered string is the stored passcode is decided by
		// ActivityPassCodeNew.isPasscode, which receives this activity and the digits typed so
		// far.
		if (ActivityPassCodeNew.isPasscode(this, this.enteredPass.toString())) {
			int last_ring_volume = this.appPrefs.getInt("current_volume",1001);
			// 1001 is the default meaning no volume was saved; a saved 0 is also skipped, so a
			// muted system stream is not restored.
			if ((last_ring_volume != 1001) && (last_ring_volume != 0)) {
				((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_SYSTEM,last_ring_volume, 0);
			}
		    Calendar rightNow = Calendar.getInstance();
		    
		    int hour = rightNow.get(Calendar.HOUR);
		    int minute = rightNow.get(Calendar.MINUTE);
		    int second = rightNow.get(Calendar.SECOND);
		    int time = hour * 3600 + minute * 60 + second;
			this.lockPrefs = getSharedPreferences("com.securesolution.app.lockscreen_preferences",privateMode);
			SharedPreferences.Editor editor = this.lockPrefs.edit();
			editor.putString("current_state", "unlock");
			editor.putBoolean("incomming_state", false);
			// Read back by onCreate and onPause to spot an unlock within the last 3 seconds;
			// commit writes synchronously, so the values are stored before finish runs.
			editor.putInt("recent_unlock", time);
			editor.commit();
			// Puts back the user's own screen-off timeout if one was saved that differs from the
			// 12-second value set in onCreate; a missing key defaults to 12000 and so changes
			// nothing.
			int current_setting_screen_off = this.appPrefs.getInt("current_setting_screen_off", screenOffTimeout);
			if (current_setting_screen_off != screenOffTimeout) {
				try {
					Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT, current_setting_screen_off);
				} catch (Exception e) {
				}

			}
			finish();
			onDestroy();
		} else {
			// A wrong full entry vibrates for 200 ms, shakes the dot row, and clears the entry 220
			// ms later through clearPassRunnable, letting the shake play before the dots empty.
			if (enteredPass.length() == 4) {
				v.vibrate(200);
				Handler handler = new Handler();
				Animation shake = AnimationUtils.loadAnimation(this,R.anim.shake);
				rootView.findViewById(R.id.lout_dot).startAnimation(shake);
				handler.postDelayed(clearPassRunnable, 220L);
			}

		}

	}

	/**
	 * Resets the entry, its counter and all four dots together, keeping enteredPass and
	 * enteredCount in step.
	 */
	private Runnable clearPassRunnable = new Runnable() {
		public void run() {
			enteredPass.setLength(0);
			updatePassDots(0);
			enteredCount = 0;
		}
	};
	private Runnable checkPassRunnable = new Runnable() {
		public void run() {
			checkPassword();
		}
	};

	/**
	 * The counter is raised first and rolled back if it passes the limit: with four digits
	 * entered, a fifth press makes it 5, which is over 4, so it returns to 4 and the digit is
	 * dropped.
	 */
	public void appendDigit(String digit) {
		this.enteredCount++;
		if (this.enteredCount <= this.maxPassLength) {
			updatePassDots(this.enteredCount);
			this.enteredPass.append(digit);
		}else{
			this.enteredCount--;
		}
	}

	/**
	 * Counts 1 to 3 fill that many dots and show the back button and digit labels; 4 fills all
	 * dots; any other value, in practice 0, empties all dots and hides the back button and labels.
	 */
	public void updatePassDots(int enteredCount) {
		if (enteredCount == 1) {
			this.img1.setImageResource(R.drawable.feelpass);
			this.img2.setImageResource(R.drawable.openpass);
			this.img3.setImageResource(R.drawable.openpass);
			this.img4.setImageResource(R.drawable.openpass);
			this.backBtnView.setVisibility(View.VISIBLE);
			showNumberLabels();
		} else if (enteredCount == 2) {
			this.img1.setImageResource(R.drawable.feelpass);
			this.img2.setImageResource(R.drawable.feelpass);
			this.img3.setImageResource(R.drawable.openpass);
			this.img4.setImageResource(R.drawable.openpass);
			this.backBtnView.setVisibility(View.VISIBLE);
			showNumberLabels();
		} else if (enteredCount == 3) {
			this.img1.setImageResource(R.drawable.feelpass);
			this.img2.setImageResource(R.drawable.feelpass);
			this.img3.setImageResource(R.drawable.feelpass);
			this.img4.setImageResource(R.drawable.openpass);
			this.backBtnView.setVisibility(View.VISIBLE);
			showNumberLabels();
		} else if (enteredCount == 4) {
			this.img1.setImageResource(R.drawable.feelpass);
			this.img2.setImageResource(R.drawable.feelpass);
			this.img3.setImageResource(R.drawable.feelpass);
			this.img4.setImageResource(R.drawable.feelpass);
			this.backBtnView.setVisibility(View.VISIBLE);
		} else {
			this.img1.setImageResource(R.drawable.openpass);
			this.img2.setImageResource(R.drawable.openpass);
			this.img3.setImageResource(R.drawable.openpass);
			this.img4.setImageResource(R.drawable.openpass);
			this.backBtnView.setVisibility(View.GONE);
			// Label lookups are wrapped so a missing label id does not break clearing the dots.
			try {
			this.numText1 = ((TextView) this.rootView.findViewById(R.id.txt_num1));
			this.numText1.setVisibility(View.GONE);
			this.numText2 = ((TextView) this.rootView.findViewById(R.id.txt_num2));
			this.numText2.setVisibility(View.GONE);
			this.numText3 = ((TextView) this.rootView.findViewById(R.id.txt_num3));
			this.numText3.setVisibility(View.GONE);
			this.numText4 = ((TextView) this.rootView.findViewById(R.id.txt_num4));
			this.numText4.setVisibility(View.GONE);
			this.numText5 = ((TextView) this.rootView.findViewById(R.id.txt_num5));
			this.numText5.setVisibility(View.GONE);
			this.numText6 = ((TextView) this.rootView.findViewById(R.id.txt_num6));
			this.numText6.setVisibility(View.GONE);
			this.numText7 = ((TextView) this.rootView.findViewById(R.id.txt_num7));
			this.numText7.setVisibility(View.GONE);
			this.numText8 = ((TextView) this.rootView.findViewById(R.id.txt_num8));
			this.numText8.setVisibility(View.GONE);
			this.numText9 = ((TextView) this.rootView.findViewById(R.id.txt_num9));
			this.numText9.setVisibility(View.GONE);
			this.numText0 = ((TextView) this.rootView.findViewById(R.id.txt_num0));
			this.numText0.setVisibility(View.GONE);
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Defers to the base class; the back key itself is consumed in onKeyDown.
	 */
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Returns true for the home, back and menu keys, marking them handled after logging; any other
	 * key returns false and is left to normal handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME)
			Log.d("HOME", "ok");
		else if (keyCode == KeyEvent.KEYCODE_BACK)
			Log.d("BACK", "ok");
		else if (keyCode != KeyEvent.KEYCODE_MENU)
			return false;
		return true;
	}

	/**
	 * When another app's task is on top as this screen pauses, it sends the custom broadcast
	 * action unless an unlock happened less than 3 seconds ago or a call is marked active. For
	 * example, an unlock at 10925 and a pause at 10926 differ by 1, so nothing is sent; a stored
	 * time later than now, after the noon or midnight wrap, does send it.
	 */
	protected void onPause() {
		// Only the single top task is inspected; its top activity's package decides whether the
		// user has moved to another app.
		ActivityManager.RunningTaskInfo topTask = this.activityManager.getRunningTasks(1).get(0);
		String pkgNameTop = topTask.topActivity.getPackageName();
		if (!pkgNameTop.equals(getPackageName())) {
			this.lockPrefs = getSharedPreferences("com.securesolution.app.lockscreen_preferences",privateMode);
			// Missing key defaults to 0 here, not -1 as in onCreate, so with no recorded unlock
			// any time of 3 seconds or more past the half-day start passes the time test.
			int recent_unlock = this.lockPrefs.getInt("recent_unlock", 0);
		    Calendar rightNow = Calendar.getInstance();
		    int hour = rightNow.get(Calendar.HOUR);
		    int minute = rightNow.get(Calendar.MINUTE);
		    int second = rightNow.get(Calendar.SECOND);
		    int time = hour * 3600 + minute * 60 + second;
	        boolean inCall = this.lockPrefs.getBoolean("incomming_state", false);
	        if ((time - recent_unlock >= 3 || time < recent_unlock) && !inCall) {
				Intent intentLock = new Intent();
				intentLock.setAction("com.securesolution.app.lockscreen.receiver.CUSTOM_INTENT");
				sendBroadcast(intentLock);
			}
		}
		super.onPause();
	}

	/**
	 * Removes the overlay window first, since it outlives the activity window otherwise, then
	 * clears its children and stops call-state events. The removal has its own try/catch so a
	 * second call, as from CallStateListener and then the system, still reaches the listener
	 * removal.
	 */
	public void onDestroy() {
		try {
			try {
				if ((this.rootLayout != null) && (this.windowManager != null))
					this.windowManager.removeView(this.rootLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (this.rootLayout != null)
				this.rootLayout.removeAllViews();
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Stores the resume time in the same seconds-of-half-day form as recent_unlock, in the shared
	 * lock preferences file.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("lockfix", "onResume");
		this.lockPrefs = getSharedPreferences(
				"com.securesolution.app.lockscreen_preferences", privateMode);
		SharedPreferences.Editor editor = this.lockPrefs.edit();
		Calendar c = Calendar.getInstance();
		int hh = c.get(Calendar.HOUR);
		int mm = c.get(Calendar.MINUTE);
		int ss = c.get(Calendar.SECOND);
		int time = hh * 3600 + mm * 60 + ss;
		editor.putInt("recent_resume", time);
		editor.commit();
	}



	/**
	 * When the window loses focus, for example because the notification shade was pulled down, the
	 * StatusBarManager collapse method is looked up and called through reflection; any failure,
	 * such as the method not existing, is ignored.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d("lock9488", "focus");
		if (!hasFocus) {
            try {
                Object statusBarService = getSystemService("statusbar");
                Class statusbarManager = Class.forName("android.app.StatusBarManager");
                Method collapse = statusbarManager.getMethod("collapse");
                collapse.setAccessible(true);
                collapse.invoke(statusBarService);
            } catch (Exception e) {

            }
        }
	}



	/**
	 * Only calls the base class; no extra work happens when the user leaves via home.
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	/**
	 * Only calls the base class; a new intent delivered to this activity does not reset the entry
	 * or reload preferences.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

}
