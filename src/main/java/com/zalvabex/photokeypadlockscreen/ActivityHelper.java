package com.zalvabex.photokeypadlockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class ActivityHelper
{
    private static final class OverlayDialog extends AlertDialog
    {
    	@Override
        public boolean dispatchTouchEvent(MotionEvent motionevent)
        {
            return true;
        }

        protected final void onCreate(Bundle bundle)
        {
            super.onCreate(bundle);
            FrameLayout framelayout = new FrameLayout(getContext());
            framelayout.setBackgroundColor(0);
            setContentView(framelayout);
        }
        
        public final void onWindowFocusChanged(boolean flag)
        {
            if(flag)
            {
                getWindow().getDecorView().setSystemUiVisibility(4866);
                getWindow().getDecorView().setSystemUiVisibility(8);
            }
            super.onWindowFocusChanged(flag);
        }
		
		public OverlayDialog(Activity owner)
		{
			super(owner, R.style.OverlayDialog);
			final android.view.WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.type = 2003;
            layoutParams.dimAmount = 0.0F;
            layoutParams.width = 0;
            layoutParams.height = 0;
            layoutParams.gravity = 80;
            getWindow().setAttributes(layoutParams);
            getWindow().setFlags(524320, 0xffffff);
            setOwnerActivity(owner);
            setCancelable(false);
		}
    }


    public final void show(Activity activity)
    {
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
