package com.zalvabex.photokeypadlockscreen.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalvabex.photokeypadlockscreen.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;

public class ImageBackgroundFragment extends Fragment
        {
	/**
	 * Assigned only inside the wallpaper button's click handler.
	 */
	private SharedPreferences preferences;
	public static String PREFS_NAME="MY_PREFS";
	int prefsMode=Context.MODE_PRIVATE;
	String[] imageUrls;
	Context context;
	DisplayImageOptions displayOptions;
	Gallery gallery;
	String[] assetNames =null;
	@Override
	public void onCreate(Bundle savedInstanceState)
        {
		
		
		super.onCreate(savedInstanceState);
		
		AssetManager assetManager = getActivity().getAssets();
		context=this.getActivity();
		try 
            {
			assetNames = assetManager.list("imagebackground");
			Log.d("bbbbbbbbb", ""+assetNames);
			
            } 
		catch (IOException e)
            {
			e.printStackTrace();
            }
		// Sized from assetNames so that index i refers to the same file in both arrays.
		imageUrls = new String[assetNames.length];
		for (int i = 0; i < assetNames.length; i++)
            {
			imageUrls[i]= "assets://"+"imagebackground/"+ assetNames[i];
            }
		
		Log.e("SIZE", "size"+imageUrls.length);
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves decoded bitmap
		// memory. EXACTLY scales each image to the target view size, and images fade in over 300
		// ms.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
        }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.fr_image_pager, container, false);
		ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
		gallery=(Gallery)rootView.findViewById(R.id.gallery1);
		
		pager.setAdapter(new BackgroundPagerAdapter());
		return rootView;
		
        }


	private final class BackgroundPagerAdapter extends PagerAdapter
	        {

		private LayoutInflater inflater;

		BackgroundPagerAdapter()
		        {
			inflater = LayoutInflater.from(getActivity());
		        }

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		        {
			// Each page object is its own view, so removing it reverses the addView done in
			// instantiateItem.
			container.removeView((View) object);
		        }

		@Override
		public int getCount()
		        {
			// The page count is fixed when onCreate runs, so an empty asset folder yields zero
			// pages.
			return imageUrls.length;
		        }

		@Override
		public Object instantiateItem(ViewGroup view, final int position)
		        {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final Button setwallpaperButton=(Button)imageLayout.findViewById(R.id.setwallpaper);
			final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
			
			// displayImage returns at once. The listener runs later, when loading finishes or
			// fails, and only then is the spinner hidden.
			ImageLoader.getInstance().displayImage(imageUrls[position], imageView, displayOptions, new SimpleImageLoadingListener()
			        {
				@Override
				public void onLoadingStarted(String imageUri, View view)
				        {
				        }

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				        {
					String message = null;
					// Each known failure type maps to a short text shown in a toast.
					switch (failReason.getType())
					        {
						case IO_ERROR:
							message = "Input/Output error";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message = "Unknown error";
							break;
					        }
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.GONE);
				        }

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				        {
					progressBar.setVisibility(View.GONE);
				        }
			        });
			setwallpaperButton.setOnClickListener(new View.OnClickListener()
			        {
				@Override
				public void onClick(View v) 
				        {
					// position is final and captured per page, so each button always saves its own
					// page's entry.
					preferences = getActivity().getSharedPreferences(PREFS_NAME,prefsMode);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("imagebackground", assetNames[position]);
					// commit writes synchronously, so the value is stored before the activity
					// finishes below.
					editor.commit();
					Log.d("URLIMAGEBACKGROUND", imageUrls[position]+"  "+ assetNames[position]);
					
					// This key lives in the default preferences, not in MY_PREFS, so any code
					// reading it must open that store.
					SharedPreferences.Editor editor1 = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
					editor1.putString("deviceimagebackground", "");
					editor1.commit();
					
					Toast.makeText(getActivity(), getString(R.string.set_wallpaper), Toast.LENGTH_SHORT).show();
					// Finishing the host activity returns the user to whatever screen opened the
					// gallery.
					getActivity().finish();
				        }
			        });
			// The pager only shows views added to its container. The same view is returned so that
			// isViewFromObject can match it.
			view.addView(imageLayout, 0);
			return imageLayout;
		        }

		@Override
		public boolean isViewFromObject(View view, Object object)
		        {
			// Identity comparison works because instantiateItem returns the page view itself as
			// its key object.
			return view.equals(object);
		        }

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		        {
		        }

		@Override
		public Parcelable saveState()
		        {
			// The adapter keeps no state of its own, so pages are always rebuilt from imageUrls.
			return null;
		        }
	        }


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	        {
		super.onActivityCreated(savedInstanceState);
	        }

	@Override
	public void onPause()
		{
		
		super.onPause();
	        }

	@Override
	public void onResume()
	        {
		
		super.onResume();
	        }

	
	}
