/*
 * Lets the user assign a photo to each of the ten keypad digit buttons and keeps the choices in
 * shared preferences as one colon-joined string of ten image paths. On create it reads that
 * string, applies a cropped image path and digit passed in the launch intent, writes the string
 * back at once, and shows each stored image, using a bundled logo when the file no longer exists.
 * Tapping a digit opens the system image chooser with the digit as request code, and
 * onActivityResult passes the chosen image and digit to CropImageUI and finishes. A confirm dialog
 * can clear the stored string and restart this screen with no custom images.
 */
package com.zalvabex.photokeypadlockscreen;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.File;
import java.lang.reflect.Method;

public class ChangeButtonImageActivity extends Activity {
    /**
     * Clears the typed digits and press counter when run; it reads inputBuffer, which is only
     * created later in onCreate.
     */
    private Runnable resetInputTask;
    private int pinLength;
    private StringBuilder inputBuffer;
    private int pressCount;
    private ActivityManager activityManager;

    /**
     * MODE_PRIVATE keeps the preferences file readable only by this app.
     */
    int mode = MODE_PRIVATE;
    /**
     * Public and static so other screens can open the same preferences file by name.
     */
    public static String prefsName = "MY_PREFS";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Holds ten entries joined by ":", ordered one, two, ..., nine and then zero last; an entry of
     * "None" means that digit has no custom image.
     */
    String listImageBtns;
    /**
     * "None" is the marker for "no custom image"; each image field starts with it and keeps it
     * unless the stored list or the crop result replaces it.
     */
    String imageOne = "None";
    String imageTwo = "None";
    String imageThree = "None";
    String imageFour = "None";
    String imageFive = "None";
    String imageSix = "None";
    String imageSeven = "None";
    String imageEight = "None";
    String imageNine = "None";
    String imageZero = "None";
    
    /**
     * Each digit has a tappable layout, which opens the picker, and a separate circular image view
     * inside it that shows the photo.
     */
    private RelativeLayout oneBtn, twoBtn, threeBtn, fourBtn, fiveBtn, sixBtn, sevenBtn, eightBtn, nineBtn, zeroBtn;
    private CircularImageView oneImage, twoImage, threeImage, fourImage, fiveImage, sixImage, sevenImage, eightImage, nineImage, zeroImage;
    /**
     * Opens the reset-to-default confirmation dialog.
     */
    Button makeDefaultButton;

    /**
     * Sets a PIN length of 4 and builds the reset task; inputBuffer is not created yet, so the
     * task must not run before onCreate.
     */
    public ChangeButtonImageActivity() {
        pinLength = 4;
        resetInputTask = new Runnable() {
            @Override
            public final void run() {
                inputBuffer.setLength(0);
                pressCount = 0;
            }
        };
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Log.d("KPLS", "VAO unlock pass code");
        super.onCreate(bundle);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        setContentView(R.layout.activity_change_button_image);
        // The editor is kept in a field and reused for the commit below; the reset dialog replaces
        // both fields.
        prefs = this.getSharedPreferences(prefsName, mode);
        editor = prefs.edit();
        // The default "" is returned when the key was never written, and is also the value the
        // reset dialog stores.
        listImageBtns = prefs.getString("list_image_btns", "");
        Log.d("kpls01", "list_image_bts: " +listImageBtns);
        // On the empty case this builds an all-"None" list, so the split below gives ten entries
        // and every digit stays at its default.
        if (listImageBtns.equals("")) {
        	listImageBtns = imageOne + ":" + imageTwo + ":" + imageThree + ":" + imageFour + ":" + 
        			imageFive + ":" + imageSix + ":" + imageSeven + ":" + imageEight + ":" + imageNine + ":" + imageZero;
        } 
        // Fields are overwritten only when the split yields at least ten pieces; with fewer, every
        // field keeps "None". Example: "a:b" splits into two pieces, so nothing is read from it.
        String[] arrImages = listImageBtns.split(":");
        if (arrImages.length > 9) {
        	imageOne = arrImages[0];
            imageTwo = arrImages[1];
            imageThree = arrImages[2];
            imageFour = arrImages[3];
            imageFive = arrImages[4];
            imageSix = arrImages[5];
            imageSeven = arrImages[6];
            imageEight = arrImages[7];
            imageNine = arrImages[8];
            // Index 9 is the zero button, because zero is stored last.
            imageZero = arrImages[9];
        }
        Intent intent = getIntent();
        // 99 is the default when no digit was passed; it fails the "< 11" test, so no field
        // changes. A value of 10 passes that test but matches no case.
        int buttonNum = intent.getIntExtra("number_btn_crop", 99);
        String imgDrtCrop = intent.getStringExtra("img_direction_after_crop");
        // Null when the screen is opened normally or after a reset rather than with a crop result,
        // and then the stored list is used unchanged.
        if (imgDrtCrop != null) {
        	if (buttonNum < 11) {
        		switch (buttonNum) {
        			case 0:
        				imageZero = imgDrtCrop;
        				break;
        			case 1:
        				imageOne = imgDrtCrop;
        				break;
        			case 2:
        				imageTwo = imgDrtCrop;
        				break;
        			case 3:
        				imageThree = imgDrtCrop;
        				break;
        			case 4:
        				imageFour = imgDrtCrop;
        				break;
        			case 5:
        				imageFive = imgDrtCrop;
        				break;
        			case 6:
        				imageSix = imgDrtCrop;
        				break;
        			case 7:
        				imageSeven = imgDrtCrop;
        				break;
        			case 8:
        				imageEight = imgDrtCrop;
        				break;
        			case 9:
        				imageNine = imgDrtCrop;
        				break;
        				
        		}
        		
        	}
        }
        // Rebuilds the string in the same one-to-zero order and commits synchronously, so a crop
        // result is already saved before the images are loaded and before the screen can be left.
        listImageBtns = imageOne + ":" + imageTwo + ":" + imageThree + ":" + imageFour + ":" + 
    			imageFive + ":" + imageSix + ":" + imageSeven + ":" + imageEight + ":" + imageNine + ":" + imageZero;
        editor.putString("list_image_btns", listImageBtns);
        editor.commit();
        
        
        // For each digit with a stored path, the view is looked up and the file is decoded with
        // Drawable.createFromPath; if the file is gone, the digit's bundled logo is used. A "None"
        // digit leaves its view as inflated and its image field stays unassigned.
        if (!imageOne.equals("None") && imageOne != null) {
        	oneImage = (CircularImageView) findViewById(R.id.one_image);
        	File img = new File(imageOne);
        	if (img.exists()) {
        		Drawable d = Drawable.createFromPath(imageOne);
        		oneImage.setImageDrawable(d);
        	} else {
        		oneImage.setImageResource(R.drawable.logo_1);
        	}
        }
        
        if (!imageTwo.equals("None") && imageTwo != null) {
        	twoImage = (CircularImageView) findViewById(R.id.two_image);
        	File img = new File(imageTwo);
        	if (img.exists()) {
        		Drawable d = Drawable.createFromPath(imageTwo);
        		twoImage.setImageDrawable(d);
        	} else {
        		twoImage.setImageResource(R.drawable.logo_2);
        	}
        }
        
        if (!imageThree.equals("None") && imageThree != null) {
        	threeImage = (CircularImageView) findViewById(R.id.three_image);
        	File img = new File(imageThree);
        	if (img.exists()) {
        		Drawable d = Drawable.createFromPath(imageThree);
        		threeImage.setImageDrawable(d);
        	} else {
        		threeImage.setImageResource(R.drawable.logo_3);
        	}
        }
        
        if (!imageFour.equals("None") && imageFour != null) {
        	fourImage = (CircularImageView) findViewById(R.id.four_image);
        	File img = new File(imageFour);
        	if (img.exists()) {
        		Drawable d = Drawable.createFromPath(imageFour);
        		fourImage.setImageDrawable(d);
        	} else {
        		fourImage.setImageResource(R.drawable.logo_4);
        		
        	}
        }
        
        if (!imageFive.equals("None") && imageFive != null) {
        	fiveImage = (CircularImageView) findViewById(R.id.five_image);
        	File img = new File(imageFive);
        	if (img.exists()) {
        		Drawable d = Drawable.createFromPath(imageFive);
        		fiveImage.setImageDrawable(d);
        	} else {
        		fiveImage.setImageResource(R.drawable.logo_5);
        		
        	}
        }
        
        if (!imageSix.equals("None") && imageSix != null) {
        	sixImage = (CircularImageView) findViewById(R.id.six_image);
        	File img = new File(imageSix);
        	if (img.exists()) {
        		Drawable d = Drawable.createFromPath(imageSix);
        		sixImage.setImageDrawable(d);
        	} else {
        		sixImage.setImageResource(R.drawable.logo_6);
        		
        	}
        }
        
        if (!imageSeven.equals("None") && imageSeven != null) {
        	sevenImage = (CircularImageView) findViewById(R.id.seven_image);
        	File img = new File(imageSeven);
        	if (img.exists()) {
        		Drawable d = Drawable.createFromPath(imageSeven);
        		sevenImage.setImageDrawable(d);
        	} else {
        		sevenImage.setImageResource(R.drawable.logo_7);
        		
        	}
        }
        
        if (!imageEight.equals("None") && imageEight != null) {
        	eightImage = (CircularImageView) findViewById(R.id.eight_image);
        	File img = new File(imageEight);
        	if (img.exists()) {
        		Drawable d = Drawable.createFromPath(imageEight);
        		eightImage.setImageDrawable(d);
        	} else {
        		eightImage.setImageResource(R.drawable.logo_8);
        		
        	}
        }
        
        if (!imageNine.equals("None") && imageNine != null) {
        	nineImage = (CircularImageView) findViewById(R.id.nine_image);
        	File img = new File(imageNine);
        	if (img.exists()) {
        		Drawable d = Drawable.createFromPath(imageNine);
        		nineImage.setImageDrawable(d);
        	} else {
        		nineImage.setImageResource(R.drawable.logo_9);
        		
        	}
        }
        
        if (!imageZero.equals("None") && imageZero != null) {
        	zeroImage = (CircularImageView) findViewById(R.id.zero_image);
        	File img = new File(imageZero);
        	if (img.exists()) {
        		Drawable d = Drawable.createFromPath(imageZero);
        		zeroImage.setImageDrawable(d);
        	} else {
        		zeroImage.setImageResource(R.drawable.logo_0);
        		
        	}
        }
        // set action on button make default
        makeDefaultButton = (Button) findViewById(R.id.make_default);
        // Confirmation is required because the reset discards every stored image path.
        makeDefaultButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMakeDefaultDialog() ;	
			}
		});
        // Created here so resetInputTask has a buffer to clear.
        inputBuffer = new StringBuilder();
        // Every digit button builds the same GET_CONTENT request for any image type inside a
        // chooser. The request code is the digit itself, 1 through 9 here and 0 for zero, so
        // onActivityResult knows which button the picked image belongs to.
        oneBtn = (RelativeLayout) findViewById(R.id.one_btn);
        oneBtn.setOnClickListener(new View.OnClickListener() {	        
            @Override
            public final void onClick(View v) {
            	Intent intent = new Intent();
		        intent.setType("image/*");
		        intent.setAction(Intent.ACTION_GET_CONTENT);
		        intent.putExtra(Intent.EXTRA_TEXT, "some data");
		        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);

            }
        });
        
        twoBtn = (RelativeLayout) findViewById(R.id.two_btn);
        twoBtn.setOnClickListener(new View.OnClickListener() {
	        
            @Override
            public final void onClick(View v) {
            	Intent intent = new Intent();
		        intent.setType("image/*");
		        intent.setAction(Intent.ACTION_GET_CONTENT);
		        intent.putExtra(Intent.EXTRA_TEXT, "some data");
		        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);

            }
        });
        
        threeBtn = (RelativeLayout) findViewById(R.id.three_btn);
        threeBtn.setOnClickListener(new View.OnClickListener() {
	        
            @Override
            public final void onClick(View v) {
            	Intent intent = new Intent();
		        intent.setType("image/*");
		        intent.setAction(Intent.ACTION_GET_CONTENT);
		        intent.putExtra(Intent.EXTRA_TEXT, "some data");
		        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 3);

            }
        });
        
        fourBtn = (RelativeLayout) findViewById(R.id.four_btn);
        fourBtn.setOnClickListener(new View.OnClickListener() {
	        
            @Override
            public final void onClick(View v) {
            	Intent intent = new Intent();
		        intent.setType("image/*");
		        intent.setAction(Intent.ACTION_GET_CONTENT);
		        intent.putExtra(Intent.EXTRA_TEXT, "some data");
		        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 4);

            }
        });
        
        fiveBtn = (RelativeLayout) findViewById(R.id.five_btn);
        fiveBtn.setOnClickListener(new View.OnClickListener() {
	        
            @Override
            public final void onClick(View v) {
            	Intent intent = new Intent();
		        intent.setType("image/*");
		        intent.setAction(Intent.ACTION_GET_CONTENT);
		        intent.putExtra(Intent.EXTRA_TEXT, "some data");
		        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 5);

            }
        });
        
        sixBtn = (RelativeLayout) findViewById(R.id.six_btn);
        sixBtn.setOnClickListener(new View.OnClickListener() {
	        
            @Override
            public final void onClick(View v) {
            	Intent intent = new Intent();
		        intent.setType("image/*");
		        intent.setAction(Intent.ACTION_GET_CONTENT);
		        intent.putExtra(Intent.EXTRA_TEXT, "some data");
		        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 6);

            }
        });
        
        sevenBtn = (RelativeLayout) findViewById(R.id.seven_btn);
        sevenBtn.setOnClickListener(new View.OnClickListener() {
	        
            @Override
            public final void onClick(View v) {
            	Intent intent = new Intent();
		        intent.setType("image/*");
		        intent.setAction(Intent.ACTION_GET_CONTENT);
		        intent.putExtra(Intent.EXTRA_TEXT, "some data");
		        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 7);

            }
        });
        
        eightBtn = (RelativeLayout) findViewById(R.id.eight_btn);
        eightBtn.setOnClickListener(new View.OnClickListener() {
	        
            @Override
            public final void onClick(View v) {
            	Intent intent = new Intent();
		        intent.setType("image/*");
		        intent.setAction(Intent.ACTION_GET_CONTENT);
		        intent.putExtra(Intent.EXTRA_TEXT, "some data");
		        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 8);

            }
        });
        
        nineBtn = (RelativeLayout) findViewById(R.id.nine_btn);
        nineBtn.setOnClickListener(new View.OnClickListener() {
	        
            @Override
            public final void onClick(View v) {
            	Intent intent = new Intent();
		        intent.setType("image/*");
		        intent.setAction(Intent.ACTION_GET_CONTENT);
		        intent.putExtra(Intent.EXTRA_TEXT, "some data");
		        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 9);

            }
        });
        
        zeroBtn = (RelativeLayout) findViewById(R.id.zero_btn);
        zeroBtn.setOnClickListener(new View.OnClickListener() {
	        
            @Override
            public final void onClick(View v) {
            	Intent intent = new Intent();
		        intent.setType("image/*");
		        intent.setAction(Intent.ACTION_GET_CONTENT);
		        intent.putExtra(Intent.EXTRA_TEXT, "some data");
		        // Zero uses request code 0, which matches case 0 when the digit comes back from
		        // cropping as number_btn_crop.
		        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 0);

            }
        });
    }
    
    
    
    /**
	 * show dialog asking whether to reset all button images to default
	 */
	public void showMakeDefaultDialog() {
		// callbacks holds the two Runnables set below; its inner DialogPositive and DialogNegative
		// objects are attached as the dialog's button listeners.
		final DialogCallbacks callbacks = new DialogCallbacks();
		Resources resources = this.getResources();
		String dialogHeader = resources.getString(R.string.make_default_header);
		String dialogContent = resources.getString(R.string.make_default_content);
		String cancelBtn = resources.getString(R.string.cancel);
		String okBtn = resources.getString(R.string.ok);
		// Writing "" makes the next onCreate rebuild an all-"None" list. A fresh instance is
		// started and this one finished, because the images already shown here would not otherwise
		// change.
		callbacks.positiveAction = new Runnable() {
			
			@Override
			public void run() {
				// Clear the saved button images and reload this screen
				prefs = ChangeButtonImageActivity.this.getSharedPreferences(prefsName, mode);
		    	editor = prefs.edit();
		    	editor.putString("list_image_btns", "");
		        editor.commit();
		        Intent intent2 = new Intent(getBaseContext(), ChangeButtonImageActivity.class);
				startActivity(intent2);
				finish();
			}
		};
		// Cancel only logs; the stored list is left unchanged.
		callbacks.negativeAction = new Runnable() {

			public void run() {

				Log.d("Test", "This from B proc");

			}
		};

		AlertDialog dialog = new AlertDialog.Builder(this).create();
		
		dialog.setTitle(dialogHeader);
		dialog.setMessage(dialogContent);
		// Not cancelable, so back or an outside tap cannot dismiss it; only OK or Cancel closes
		// it.
		dialog.setCancelable(false);

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, okBtn,
				callbacks.new DialogPositive());
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelBtn,
				callbacks.new DialogNegative());

		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.show();

	}
	 
     @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        
	        // Ignores a cancelled chooser or a result without a content URI, so the screen stays
	        // as it is.
	        if(data != null && data.getData() != null && resultCode == RESULT_OK)
	        {	
	        	Log.d("KPLS", "getDataString" + data.getDataString());
	        	Log.d("kpls9488", "button: " + data.getStringExtra("button"));
	        	Intent intent = new Intent(this, CropImageUI.class);
	        	// The URI is passed as a string together with the digit, which is requestCode
	        	// because each button used its digit as the request code.
	        	intent.putExtra("img_direction", data.getDataString());
	        	intent.putExtra("button_num", requestCode);
	        	startActivity(intent);
	        	// Finishing is safe for the stored images, since onCreate already committed the
	        	// list before any picker could open.
	        	finish();
            	
	        }
	    }
     
     @Override
     public void onBackPressed() {
    	 // Sets result code 15 with no data, then opens MainPreferenceActivity with the show_ads
    	 // extra before the default back handling finishes this screen.
    	 setResult(15, null);
    	 Intent intent = new Intent(this, MainPreferenceActivity.class);
    	 intent.putExtra("show_ads", "show_ads");
    	 startActivity(intent);
    	 super.onBackPressed();
    	 
     }
    
    /**
     * These lifecycle overrides only call the superclass and add no behaviour.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    
    

    /**
     * When the window loses focus, such as when the notification shade opens over it, the status
     * bar service is fetched by its string name and StatusBarManager.collapse is called by
     * reflection, because that class is not reachable through the public SDK. Any failure, such as
     * the method not existing or permission being refused, is caught and ignored, so the shade may
     * simply stay open.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("kpls9488", "focus");
        if (!hasFocus) {
            try {
                Object statusBarService = getSystemService("statusbar");
                // getMethod finds only public methods, so collapse must be public on the running
                // platform for the lookup to succeed.
                Method collapsePanel = Class.forName("android.app.StatusBarManager").getMethod("collapse");
                collapsePanel.setAccessible(true);
                collapsePanel.invoke(statusBarService);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
    }

   
}
