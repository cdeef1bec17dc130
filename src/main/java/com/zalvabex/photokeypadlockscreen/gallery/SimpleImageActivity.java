/*
 * Hosts an ImageBackgroundFragment that fills the content area. A fragment already registered
 * under the same tag, as after the activity is recreated, is reused. Otherwise a new one is
 * created and receives the intent extras as its arguments.
 */
package com.zalvabex.photokeypadlockscreen.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Simple Gallery
 * 
 */
public class SimpleImageActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getIntent().getIntExtra("com.securesolution.app.lockscreen.gallery.FRAGMENT_INDEX", 0);
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = null;
		String tag;
		
		
		
			tag = ImageBackgroundFragment.class.getSimpleName();
			fragment = fm.findFragmentByTag(tag);
			if (fragment == null) {
				fragment = new ImageBackgroundFragment();
				fragment.setArguments(getIntent().getExtras());
			}
		
		

		// replace swaps out whatever fragment occupies android.R.id.content and registers this one
		// under the tag that findFragmentByTag looks up above.
		fm.beginTransaction().replace(android.R.id.content, fragment, tag).commit();
	}
}
