package com.zalvabex.photokeypadlockscreen.gallery;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps its own instance and sets up the ImageLoader of the gallery.
 */
public class UILApplication extends Application
{
	private static UILApplication instance;

	public static UILApplication getInstance()
        {
		return instance;
        }

	@Override
	public void onCreate()
        {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
}
