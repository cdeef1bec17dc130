/*
 * A view that draws an image fitted and centred in its bounds, darkens everything outside a
 * movable crop rectangle, and cuts the matching part out of the bitmap. setDrawable stores the
 * image and marks the layout as stale. The next onDraw then computes drawableRect and a centred
 * cropRect from the view size and screen density, and paints the image, the shade and the frame.
 * onTouchEvent drags cropRect with one finger that went down inside it and pushes it back into the
 * view on release. getCroppedImage maps cropRect from view pixels back to bitmap pixels through
 * drawableRect, so it needs a layout pass to have run first.
 */
package com.open.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView2 extends View {


    /**
     * Touch states. ACTION_MOVE drags the frame only while idle (a single pointer). Dragging and
     * zooming are reached only while more than one pointer is down.
     */
    private final int stateIdle = 1;
    private final int stateDragging = 2;
    private final int stateZooming = 3;
    private int touchState = stateIdle;
    private final int baseWidth = 300;
    private final int baseHeight = 300;
    /**
     * Crop size in dp, converted in onDraw. Their ratio keeps the frame's shape when it is shrunk
     * to fit the view.
     */
    private int cropWidth = 300;
    private int cropHeight = 300;
    /**
     * Image width divided by height, set in onDraw.
     */
    protected float aspectRatio = 0.0f;
    protected final float touchSlop = 5.0f;
    protected final float frameRatio = 0.333333f;
    protected Drawable imageDrawable;
    protected Rect imageRect = new Rect();
    /**
     * onDraw sets both image rects to the same fitted rectangle. drawableRect gives the image's
     * draw bounds and is the base for mapping in getCroppedImage.
     */
    protected Rect drawableRect = new Rect();
    protected Rect cropRect = new Rect();
    protected CropFrame cropFrame;
    /**
     * Stays true until onDraw has computed the rects. setDrawable sets it again, so a new image
     * also re-centres the frame.
     */
    protected boolean needsLayout = true;
    private float touchX = 0.0f;
    private float touchY = 0.0f;
    /**
     * Decided on ACTION_DOWN. While false, moves update the touch point but leave the frame where
     * it is.
     */
    private boolean touchInsideCrop = true;
    protected Context context;

    public CropImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public CropImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Requests software rendering on API 11 and up. An exception here is only printed,
                // and the frame is still created.
                setLayerType(LAYER_TYPE_SOFTWARE, null);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cropFrame = new CropFrame(context);
    }


    public void setDrawable(Drawable drawable) {
        imageDrawable = drawable;
        // Because the layout is marked stale, the redraw triggered by invalidate recomputes both
        // rects.
        needsLayout = true;
        invalidate();
    }

    /*
     * Returns the part of the image under the crop frame, at the image's own size.
     */
    public Bitmap getCroppedImage() {
        // The cast assumes a BitmapDrawable. scale is bitmap pixels per view pixel: a 2000 px wide
        // bitmap drawn 500 px wide gives 4.
        Bitmap bitmap = ((BitmapDrawable) imageDrawable).getBitmap();
        float scale = bitmap.getWidth() / (float) drawableRect.width();
        Rect part = new Rect(cropRect);
        // Limits the region to the drawn image. A frame with no overlap becomes empty, which gives
        // zero width and height.
        if (!part.intersect(drawableRect)) part.setEmpty();
        // Example: part.left 150 and drawableRect.left 100 with scale 4 give x = 200 in the
        // bitmap.
        int x = (int) ((part.left - drawableRect.left) * scale);
        int y = (int) ((part.top - drawableRect.top) * scale);
        // The min keeps the region inside the bitmap when scaling overshoots its edge.
        int width = Math.min((int) (part.width() * scale), bitmap.getWidth() - x);
        int height = Math.min((int) (part.height() * scale), bitmap.getHeight() - y);
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Runs before the action switch on every event. A second pointer moves the state from idle
        // to dragging, and the next multi-pointer event moves it to zooming. Any single-pointer
        // event returns the state to idle. When it leaves a multi-pointer state, it also resets
        // the touch point so the next move does not jump.
        if (event.getPointerCount() > 1) {
            if (touchState == stateIdle) {
                touchState = stateDragging;
            } else if (touchState == stateDragging) {
                touchState = stateZooming;
            }
        } else {
            if (touchState == stateDragging || touchState == stateZooming) {
                touchX = event.getX();
                touchY = event.getY();
            }
            touchState = stateIdle;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Initialize our touch coords (used when moving)
                touchX = event.getX();
                touchY = event.getY();

                // See if we should perform a crop move
                touchInsideCrop = cropRect.contains((int) event
                        .getX(), (int) event.getY());

                break;

            case MotionEvent.ACTION_UP:
                // See if the crop frame is outside the view
                int newX = cropRect.left;
                int newY = cropRect.top;
                boolean move = false;
                // Each edge is checked separately, and the right and bottom checks run last so
                // they win if the frame overhangs both sides. Example: view 400 wide, frame 300
                // wide at left 150 (right 450) gives newX 100.
                if (cropRect.left < 0) {
                    newX = 0;
                    move = true;
                }
                if (cropRect.top < 0) {
                    newY = 0;
                    move = true;
                }
                if (cropRect.right > getWidth()) {
                    newX = getWidth() - cropRect.width();
                    move = true;
                }
                if (cropRect.bottom > getHeight()) {
                    newY = getHeight() - cropRect.height();
                    move = true;
                }

                // Set the new crop rect
                cropRect.offsetTo(newX, newY);

                // Redraws only when the frame was actually pulled back.
                if (move) invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                // Only the idle state moves the frame. Dragging and zooming leave it untouched.
                if (touchState == stateZooming) break;
                if (touchState == stateIdle) {
                    // Calculate deltas for moving the canvas or crop
                    int dx = (int) (event.getX() - touchX);
                    int dy = (int) (event.getY() - touchY);

                    // The touch point is updated even when the touch began outside the frame, so
                    // each delta is measured from the previous event.
                    touchX = event.getX();
                    touchY = event.getY();

                    // If the event didn't actually move, ignore it
                    if ((dx == 0 && dy == 0) || !touchInsideCrop) break;

                    // Move the crop rect and redraw
                    cropRect.offset(dx, dy);
                    invalidate();
                }

                break;
        }

        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn without a drawable of nonzero intrinsic size, which also keeps the
        // aspect ratio from dividing by zero.
        if (imageDrawable == null || imageDrawable.getIntrinsicWidth() == 0 || imageDrawable.getIntrinsicHeight() == 0)
            return;

        if (needsLayout) {
            aspectRatio = imageDrawable.getIntrinsicWidth() / (float) imageDrawable.getIntrinsicHeight();

            float density = context.getResources().getDisplayMetrics().density;
            // The image is placed at its intrinsic size in pixels, capped to the view width, then
            // to the view height. Example: a 1000x500 image at density 2 in a 1080x1920 view gives
            // 1080x540 at x 0, y 690.
            int width = Math.min(getWidth(), (int) (density * imageDrawable.getIntrinsicWidth() + 0.5f));
            int height = (int) (width / aspectRatio);
            if (height > getHeight()) {
                height = getHeight();
                width = (int) (height * aspectRatio);
            }
            int x = (getWidth() - width) / 2;
            int y = (getHeight() - height) / 2;

            imageRect.set(x, y, x + width, y + height);
            drawableRect.set(imageRect);

            // Center the crop frame, scaled down to fit the view
            width = dpToPx(context, cropWidth);
            height = dpToPx(context, cropHeight);
            // The frame shrinks to fit the view and keeps its ratio. Example: 300 dp at density 3
            // is 900 px, which a 720 px wide view reduces to 720x720.
            if (width > getWidth()) {
                width = getWidth();
                height = width * cropHeight / cropWidth;
            }
            if (height > getHeight()) {
                height = getHeight();
                width = height * cropWidth / cropHeight;
            }
            x = (getWidth() - width) / 2;
            y = (getHeight() - height) / 2;
            cropRect.set(x, y, x + width, y + height);

            needsLayout = false;
        }


        // Bounds are applied on every draw, so changes made to the rects by touch handling show
        // up.
        imageDrawable.setBounds(drawableRect);
        cropFrame.setBounds(cropRect);

        imageDrawable.draw(canvas);

        canvas.save();
        // Clipping out cropRect makes the translucent black fill darken only the area outside the
        // frame. restore removes the clip before the frame is drawn.
        canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
        canvas.drawColor(Color.parseColor("#a0000000"));
        canvas.restore();

        cropFrame.draw(canvas);
    }


    private static int dpToPx(Context context, float dp)
    {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel.
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
