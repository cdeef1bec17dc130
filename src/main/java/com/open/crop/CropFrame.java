/*
 * Strokes a white rectangle exactly along the drawable's bounds, so placing the crop frame means
 * calling setBounds; alpha and colour filter both pass straight to the single paint.
 */
package com.open.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/*
 * The frame that CropImageView2 draws around the part of the image to crop.
 */
public class CropFrame extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropFrame(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The width is 2 dp turned into pixels: a density of 2.0 gives a 4 px stroke, centred on
        // the bounds edge so half of it falls outside.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the outline is painted, so everything inside and around it shows through.
        return PixelFormat.TRANSLUCENT;
    }
}
