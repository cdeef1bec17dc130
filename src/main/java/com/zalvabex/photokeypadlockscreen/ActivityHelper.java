/*
 * Keeps at most one invisible, non-cancelable overlay dialog per helper, shown above ordinary
 * windows and over the keyguard. show() builds the dialog lazily from the given activity on the
 * first call. Later calls do nothing, because the field is never cleared. The dialog's window has
 * zero size, sits at the bottom with no dimming, swallows every touch sent to it, and reapplies
 * immersive system UI flags whenever it regains focus.
 */
package com.zalvabex.photokeypadlockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public final class ActivityHelper
{
    private static final class OverlayDialog extends AlertDialog
    {
    	@Override
        public boolean dispatchTouchEvent(MotionEvent event)
        {
            // Returning true marks every touch sent to this window as handled, so none is passed
            // on to the dialog's content.
            return true;
        }

        protected final void onCreate(Bundle bundle)
        {
            super.onCreate(bundle);
            FrameLayout frameLayout = new FrameLayout(getContext());
            // A transparent, empty frame keeps the overlay from drawing anything visible.
            frameLayout.setBackgroundColor(Color.TRANSPARENT);
            setContentView(frameLayout);
        }
        
        public final void onWindowFocusChanged(boolean hasFocus)
        {
            // Focus changes can reset system UI visibility, so the flags are applied again each
            // time focus returns.
            if(hasFocus)
            {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                getWindow().getDecorView().setSystemUiVisibility(8);
            }
            super.onWindowFocusChanged(hasFocus);
        }
		
		public OverlayDialog(Activity owner)
		{
			super(owner, R.style.OverlayDialog);
			final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			// The system alert window type places the dialog above ordinary application windows,
			// which requires the overlay window permission.
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            layoutParams.dimAmount = 0.0F;
            layoutParams.width = 0;
            layoutParams.height = 0;
            layoutParams.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(layoutParams);
            // setFlags replaces every bit inside the mask. Because the mask covers the low 24 flag
            // bits, any other flag in that range is cleared and only these two stay set.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0xffffff);
            setOwnerActivity(owner);
            // Without this, pressing back would dismiss the overlay.
            setCancelable(false);
		}
    }


    public final void show(Activity activity)
    {
        // The null check makes show() idempotent, so repeated calls never stack a second overlay.
        if (overlay == null)
        {
            overlay = new OverlayDialog(activity);
            overlay.show();
        }
    }
    
    public ActivityHelper()
    {
        overlay = null;
    }

    private OverlayDialog overlay;
}
