/*
 * Forwards from onCreate straight to SimpleImageActivity with fragment index 2. It sets no content
 * of its own and never finishes, so it stays on the back stack beneath the gallery.
 */
package com.zalvabex.photokeypadlockscreen.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class GalleryBackground extends FragmentActivity
{
	@Override
    public void onCreate(Bundle savedInstanceState)
        {
		super.onCreate(savedInstanceState);
			
		Intent intent = new Intent(this, SimpleImageActivity.class);
		intent.putExtra("com.securesolution.app.lockscreen.gallery.FRAGMENT_INDEX", 2);
		startActivity(intent);
		}
}
