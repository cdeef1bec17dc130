/*
 * Draws a filled circle with a soft shadow behind an ImageView's image. Attributes supply the fill
 * and shadow colours, and onSizeChanged fits the circle and its shadow to the view. onDraw paints
 * the circle before calling super, so the image lies on top. setFillColor can repaint the circle
 * in a new colour at any time.
 */
package com.zalvabex.photokeypadlockscreen.passcode;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zalvabex.photokeypadlockscreen.StyleableAttrs;

public class CircularButton extends ImageView
{

    private float centerX;
    private float centerY;
    private int radius;
    private int fillColor = Color.WHITE;
    private int shadowColor = Color.GRAY;
    private Paint fillPaint;
    /**
     * Static, so shared by every instance: the fraction of the radius set aside for the shadow
     * blur.
     */
    private static float shadowRatio = 0.15f;

    public CircularButton(Context context)
    {
        super(context);
        init(context, null);
    }

    public CircularButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public CircularButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init(Context context, AttributeSet attrs)
    {
        this.setScaleType(ScaleType.CENTER_INSIDE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            // Hardware-accelerated drawing ignores a Paint shadow layer on shapes on older API
            // levels, so this view renders through a software layer.
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Style.FILL);

        if (attrs != null)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.Styleable.circularButton);
            // Index 1 holds the fill color, index 0 the shadow color
            fillColor = a.getColor(1, fillColor);
            shadowColor = a.getColor(0, shadowColor);
            a.recycle();
        }
        // Runs even without attributes, so fillPaint always gets a colour before the first draw.
        setFillColor(fillColor);
    }

    public final void setFillColor(int color)
    {
        fillColor = color;
        fillPaint.setColor(fillColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The circle shrinks by the shadow width so the blur stays inside the view's bounds.
        canvas.drawCircle(centerX, centerY, radius - radius * shadowRatio, fillPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division happens before the float store. For w 101 and h 80: centerX 50, centerY
        // 40, radius 40, shadow blur 6, drawn circle radius 34.
        centerX = w / 2;
        centerY = h / 2;
        radius = Math.min(w, h) / 2;
        fillPaint.setShadowLayer(radius * shadowRatio, 0.0f, 0.0f, shadowColor);
        invalidate();
    }
}
