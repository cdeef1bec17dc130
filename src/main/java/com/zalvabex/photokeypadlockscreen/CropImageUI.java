/*
 * Shows the image named by the "img_direction" intent extra in a crop view. The user can turn it
 * in steps of 5, 15, 30 or 90 degrees, then save the cropped area as a round PNG icon with a white
 * ring. Every rotate button decodes the source again through decodeSampledBitmap, shrinks it to
 * two thirds, and turns it by the running total held in the shared rotation field, so turns add up
 * across all buttons. Saving runs on a new thread, writes a file named after the "button_num"
 * extra, passes its path and number to ChangeButtonImageActivity and closes this screen.
 */
package com.zalvabex.photokeypadlockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.open.crop.CropImageView2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Class này cho phép crop 1 hình hoặc 1 đoạn trong hình trong 1 cái khung
 */
public class CropImageUI extends Activity{
    /**
     * Kept so the anonymous listeners and the save thread can build an Intent against this
     * activity.
     */
    Context context;
    CropImageView2 cropImageView;
    Uri imageUri;
    int spareCounter = 0;
    /**
     * Total rotation in degrees, shared by all four rotate buttons; it starts at 0 and is set back
     * to 0 whenever a step reaches or passes 360.
     */
    int rotation;
    /**
     * Raw string from the "img_direction" extra; it is parsed as a Uri, so it must be one the
     * content resolver can open.
     */
    String imageDirection;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.fragment_cropimage4);

        cropImageView = (CropImageView2) findViewById(R.id.cropImg);
        imageDirection = getIntent().getStringExtra("img_direction");
        imageUri = Uri.parse(imageDirection);
        Log.d("hanvcrop", "img direction " + imageDirection);
        Log.d("hanvcrop", "img_uri " + imageUri.toString());
        
		// The crop view starts with the unrotated, downsampled image; the rotate handlers later
		// replace it with rotated copies.
		Drawable image = loadDrawable(imageUri);
		cropImageView.setDrawable(image);
		Log.d("hanvcrop", "width before: " + image.getIntrinsicWidth()); 
		Log.d("hanvcrop", "height before: " + image.getIntrinsicHeight());
		
		// xu ly nut rotate
		findViewById(R.id.rotate_5).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Bitmap unreducedImage = decodeSampledBitmap(imageUri); 
					int w = unreducedImage.getWidth();
					int h = unreducedImage.getHeight();
					// Shrinks both sides to two thirds, truncating: a 400 x 600 decode becomes 266
					// x 400.
					int tempw = (int) (w / 1.5);
					int temph = (int) (h / 1.5);
					Bitmap image = Bitmap.createScaledBitmap(unreducedImage,
							tempw, temph, true);
					int myRotationAngleDegrees = 5;
					Matrix matrix = new Matrix();
					Log.d("hanvcrop", "w before: " + tempw); 
					Log.d("hanvcrop", "h before: " + temph);
					// Adds to the shared total, so after clicks of 5, 90 and 5 degrees the matrix
					// turns by 100. A total of 360 or more becomes 0: 355 + 5 gives 360 and then
					// 0, and a 90 degree click at 300 gives 390, which also becomes 0.
					rotation += myRotationAngleDegrees;
					if (rotation >= 360) {
						rotation = 0;
					}
					matrix.postRotate(rotation);
					// With a matrix, createBitmap returns a bitmap sized to the rotated bounds, so
					// its size differs from tempw x temph except at 0 and 180 degrees; at 90 the
					// sides swap.
					Bitmap newImageRotated = Bitmap.createBitmap(image, 0, 0,
							tempw, temph, matrix, true);
					Drawable dimage = new BitmapDrawable(getResources(),
							newImageRotated);
					Log.d("hanvcrop", "width after: " + dimage.getIntrinsicWidth()); 
					Log.d("hanvcrop", "height after: " + dimage.getIntrinsicHeight());
					// Setting the drawable shows the rotated image; any exception during decoding
					// or scaling is printed and the view keeps its previous image.
					cropImageView.setDrawable(dimage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Same steps as the 5 degree handler, adding 15 to the shared total.
		findViewById(R.id.rotate_15).setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	                try {
	                        Bitmap unreducedImage = decodeSampledBitmap(imageUri); 
	                        int w = unreducedImage.getWidth();
	                        int h = unreducedImage.getHeight();
	                        int tempw = (int) (w / 1.5);
	                        int temph = (int) (h / 1.5);
	                        Bitmap image = Bitmap.createScaledBitmap(unreducedImage,
	                                        tempw, temph, true);
	                        int myRotationAngleDegrees = 15;
	                        Matrix matrix = new Matrix();
	                        Log.d("hanvcrop", "w before: " + tempw); 
	                        Log.d("hanvcrop", "h before: " + temph);
	                        rotation += myRotationAngleDegrees;
	                        if (rotation >= 360) {
	                                rotation = 0;
	                        }
	                        matrix.postRotate(rotation);
	                        Bitmap newImageRotated = Bitmap.createBitmap(image, 0, 0,
	                                        tempw, temph, matrix, true);
	                        Drawable dimage = new BitmapDrawable(getResources(),
	                                        newImageRotated);
	                        Log.d("hanvcrop", "width after: " + dimage.getIntrinsicWidth()); 
	                        Log.d("hanvcrop", "height after: " + dimage.getIntrinsicHeight());
	                        cropImageView.setDrawable(dimage);
	                } catch (Exception e) {
	                        e.printStackTrace();
	                }
	        }
		});
		
		// Adds 30 to the shared total; from 330, one click reaches 360 and resets to 0.
		findViewById(R.id.rotate_30).setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	                try {
	                        Bitmap unreducedImage = decodeSampledBitmap(imageUri); 
	                        int w = unreducedImage.getWidth();
	                        int h = unreducedImage.getHeight();
	                        int tempw = (int) (w / 1.5);
	                        int temph = (int) (h / 1.5);
	                        Bitmap image = Bitmap.createScaledBitmap(unreducedImage,
	                                        tempw, temph, true);
	                        int myRotationAngleDegrees = 30;
	                        Matrix matrix = new Matrix();
	                        Log.d("hanvcrop", "w before: " + tempw); 
	                        Log.d("hanvcrop", "h before: " + temph);
	                        rotation += myRotationAngleDegrees;
	                        if (rotation >= 360) {
	                                rotation = 0;
	                        }
	                        matrix.postRotate(rotation);
	                        Bitmap newImageRotated = Bitmap.createBitmap(image, 0, 0,
	                                        tempw, temph, matrix, true);
	                        Drawable dimage = new BitmapDrawable(getResources(),
	                                        newImageRotated);
	                        Log.d("hanvcrop", "width after: " + dimage.getIntrinsicWidth()); 
	                        Log.d("hanvcrop", "height after: " + dimage.getIntrinsicHeight());
	                        cropImageView.setDrawable(dimage);
	                } catch (Exception e) {
	                        e.printStackTrace();
	                }
	        }
		});
		
		// Adds 90; four clicks from 0 give 90, 180, 270, then 360, which becomes 0.
		findViewById(R.id.rotate_90).setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	                try {
	                        Bitmap unreducedImage = decodeSampledBitmap(imageUri); 
	                        int w = unreducedImage.getWidth();
	                        int h = unreducedImage.getHeight();
	                        int tempw = (int) (w / 1.5);
	                        int temph = (int) (h / 1.5);
	                        Bitmap image = Bitmap.createScaledBitmap(unreducedImage,
	                                        tempw, temph, true);
	                        int myRotationAngleDegrees = 90;
	                        Matrix matrix = new Matrix();
	                        Log.d("hanvcrop", "w before: " + tempw); 
	                        Log.d("hanvcrop", "h before: " + temph);
	                        rotation += myRotationAngleDegrees;
	                        if (rotation >= 360) {
	                                rotation = 0;
	                        }
	                        matrix.postRotate(rotation);
	                        Bitmap newImageRotated = Bitmap.createBitmap(image, 0, 0,
	                                        tempw, temph, matrix, true);
	                        Drawable dimage = new BitmapDrawable(getResources(),
	                                        newImageRotated);
	                        Log.d("hanvcrop", "width after: " + dimage.getIntrinsicWidth()); 
	                        Log.d("hanvcrop", "height after: " + dimage.getIntrinsicHeight());
	                        cropImageView.setDrawable(dimage);
	                } catch (Exception e) {
	                        e.printStackTrace();
	                }
	        }
		});
		
		// Saves the current crop. The work runs on a separate thread, so scaling, compositing and
		// PNG compression happen off the UI thread.
		findViewById(R.id.save).setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	                new Thread(new Runnable() {
	                        
	                        @Override
	                        public void run() {
	                                // 9999 is used when the launching intent has no "button_num"
	                                // extra, and it becomes part of the file name.
	                                final int buttonNum = getIntent().getIntExtra("button_num", 9999);
	                                Resources r = getResources();
	                                // Converts 74 dp to pixels for the icon side and 2 dp for the
	                                // ring width; at a density of 2.0 these are 148 and 4 pixels.
	                                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	                                                74, r.getDisplayMetrics());
	                                float px2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	                                                2, r.getDisplayMetrics());
	                                int roundpx = Math.round(px);
	                                int roundpx2 = Math.round(px2);
	                                try {
	                                        Bitmap bm = cropImageView.getCroppedImage();
	                                        // Forces the crop into a square of roundpx per side,
	                                        // which stretches any crop that is not square.
	                                        bm = Bitmap.createScaledBitmap(bm, roundpx, roundpx, true);
	                                        
	                                        int width = bm.getWidth();
	                                        int height = bm.getHeight();
	                                        // The radius is half the shorter side; for 148 x 148
	                                        // it is 74.
	                                        int radius = Math.min(height / 2, width / 2);
	                                        // Adds a 4 pixel margin on each side so the white
	                                        // ring, which is centred on the circle's edge, is not
	                                        // cut off at the bitmap border; 148 becomes 156.
	                                        Bitmap output = Bitmap.createBitmap(width + 8, height + 8,
	                                                        Config.ARGB_8888);
	                                        Paint p = new Paint();
	                                        p.setAntiAlias(true);
	                                        Canvas c = new Canvas(output);
	                                        // Clears the new bitmap to fully transparent, so
	                                        // everything outside the circle stays see-through.
	                                        c.drawARGB(0, 0, 0, 0);
	                                        p.setStyle(Style.FILL);
	                                        c.drawCircle((width / 2) + 4, (height / 2) + 4, radius, p);
	                                        // SRC_IN keeps bitmap pixels only where the circle was
	                                        // already painted, which gives a round image; the mode
	                                        // is cleared afterwards so the ring draws normally.
	                                        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	                                        c.drawBitmap(bm, 4, 4, p);
	                                        p.setXfermode(null);
	                                        p.setStyle(Style.STROKE);
	                                        p.setColor(Color.WHITE);
	                                        p.setStrokeWidth(roundpx2);
	                                        // Draws the white ring over the circle's edge, using
	                                        // the same centre and radius.
	                                        c.drawCircle((width / 2) + 4, (height / 2) + 4, radius, p);
	
	                                        try {
	                                                // Creates the folder if needed and leaves an
	                                                // existing one as it is. Each button number maps to
	                                                // one fixed file, so saving again replaces the
	                                                // earlier icon.
	                                                new File(StoragePaths.basePath + "/lockscreen_highsecure_photo").mkdirs();
	                                                OutputStream fOut = new FileOutputStream(StoragePaths.basePath
	                                                                + "/lockscreen_highsecure_photo/lockscreen_" + buttonNum + ".png");
	                                                output.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	                                                fOut.close();
	                                        } catch (FileNotFoundException e) {
	                                                Log.d("fixbug", "file not found");
	                                                e.printStackTrace();
	                                        } catch (IOException e) {
	                                                e.printStackTrace();
	                                        }
	                                        // Reached even when writing the file threw an
	                                        // IOException; it passes the expected path and the
	                                        // button number to ChangeButtonImageActivity, then
	                                        // closes this screen.
	                                        Intent i = new Intent(context, ChangeButtonImageActivity.class);
	                                        i.putExtra("img_direction_after_crop", StoragePaths.basePath + "/lockscreen_highsecure_photo/lockscreen_" + buttonNum + ".png");
	                                        i.putExtra("number_btn_crop", buttonNum);
	                                        startActivity(i);
	                                        finish();
	                                } catch (IllegalArgumentException e) {
	                                }
	                        }
	                }).start();
	                
	        }
		});
    }

    /**
     * Wraps the downsampled bitmap in a BitmapDrawable that uses this activity's resources; any
     * exception gives null instead.
     */
    private Drawable loadDrawable(Uri uri) {
        try {
            Bitmap unreducedImage = decodeSampledBitmap(uri); 
            return new BitmapDrawable(getResources(), unreducedImage);
        } catch (Exception e) {
            return null;
        }
    }
    
    /*
     * Decodes the image behind the given uri, downsampled so that it fits
     * within 400 x 800 pixels. Returns null if the image cannot be read.
     */
    public final Bitmap decodeSampledBitmap(Uri uri) {
        try {
            final int reqWidth = 400;
            final int reqHeight = 800;

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only pass: with inJustDecodeBounds set, no pixels are allocated and only
            // outWidth and outHeight are filled in, so the stream is opened a second time for the
            // real decode.
            BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null,
                    options);

            // Calculate inSampleSize
            int sampleSize = 1;
            // For a 1200 x 1600 image, heightRatio is 1600 / 800 + 1 = 3 and widthRatio is 1200 /
            // 400 + 1 = 4, so sampleSize is 4 and the result is about 300 x 400. Images within 400
            // x 800 keep a sampleSize of 1.
            int height = options.outHeight;
            int width = options.outWidth;
            // If width or height is larger than the allowed size
            if (width > reqWidth || height > reqHeight) {

                // Calculate ratios of height and width to requested height and
                // width
                final int heightRatio = height > reqHeight ? height / reqHeight + 1 : 1;
                final int widthRatio = width > reqWidth ? width / reqWidth + 1 : 1;

                // Choose the larger ratio as inSampleSize value, so that both
                // dimensions of the final image fit within the limits.
                sampleSize = (heightRatio > widthRatio) ? heightRatio
                        : widthRatio;
            }

            // Decode bitmap with inSampleSize set
            final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // These are fresh options, so inJustDecodeBounds is false and the pixels are actually
            // decoded.
            decodeOptions.inSampleSize = sampleSize;
            return BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(uri), null, decodeOptions);
        } catch (FileNotFoundException e) {
            // A uri the resolver cannot open, or any other failure, gives null.
            return null;
        } catch (Exception e) {
            return null;
        }

    }
}
