/*
 * Draws one bitmap scaled to fill the view and clipped to the ellipse inscribed in the view
 * bounds, which is a circle when the view is square. The image comes from the src styleable
 * attribute at construction or from the public setters. Every path ends in setImageBitmap, which
 * stores the bitmap with its full source rect and asks for a redraw. onDraw clears its layer,
 * paints an opaque rounded rect, then draws the bitmap with SRC_IN so only the pixels inside that
 * shape remain.
 */
package com.selvoro.globoidsdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.selvoro.globoidsdk.R;

/**
 * Custom rounded image presenter. Supports only an image to be shown.
 */
public class RoundedImageView extends View {

    // Source bounds of the bitmap, from top left (0,0) to bottom right (WIDTH,HEIGHT)
    private Rect imageRect;

    /**
     * Destination rect reused across draws; it is reset to the view size each time instead of
     * being allocated in onDraw.
     */
    private RectF canvasRectF = new RectF();
    private Bitmap bitmap;

    /**
     * Opaque white and anti-aliased so the mask edge is smooth; only its alpha matters to the
     * SRC_IN step.
     */
    private Paint paint = new Paint() {{
        setColor(0xFFFFFFFF);
        setAntiAlias(true);
    }};

    /**
     * SRC_IN keeps the source bitmap only where the destination, the rounded rect, already has
     * alpha.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme()
                              .obtainStyledAttributes(attrs, R.styleable.RoundedImageView, 0, 0);

        Drawable drawable = a.getDrawable(R.styleable.RoundedImageView_src);
        if (drawable != null) {
            try {
                // A missing or undecodable image is logged and leaves the view empty instead of
                // failing inflation.
                setImageResource(drawable);
            } catch (IllegalArgumentException | Resources.NotFoundException e) {
                e.printStackTrace();
                // Error. Couldn't find image
            }
        }
        // A hardware layer gives the view its own offscreen buffer, so CLEAR and SRC_IN in onDraw
        // act on this view's pixels and not on what lies behind it.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private void setImageResource(Drawable image) {
        Bitmap bitmap;

        // A BitmapDrawable's bitmap is used as it is; any other drawable is rendered at its
        // intrinsic size into a new ARGB bitmap. A drawable with no intrinsic size reports -1,
        // which makes createBitmap throw IllegalArgumentException.
        if (image instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) image).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(
                image.getIntrinsicWidth(),
                image.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            image.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            image.draw(canvas);
        }

        setImageBitmap(bitmap);
    }

    public void setImageResource(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), resId);

        // decodeResource returns null when the resource cannot be decoded as an image.
        if (bitmap == null) {
            throw new IllegalArgumentException(
                "Image path not found: " + this.getResources().getString(resId));
        }

        setImageBitmap(bitmap);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // An empty bitmap is ignored and the previous image stays.
        if (bitmap.getByteCount() == 0) {
            return;
        }

        this.bitmap = bitmap;
        // The whole bitmap is the source, so onDraw stretches it to the view size without keeping
        // its aspect ratio.
        imageRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }

        int w = canvas.getWidth();
        int h = canvas.getHeight();

        canvasRectF.set(0, 0, w, h);

        // The paint still carries SRC_IN from the previous draw, so it is reset before the mask is
        // painted.
        paint.setXfermode(null);
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        // Radii of half the size give an ellipse: 100x100 gives radii 50 and 50, a circle, while
        // 200x100 gives 100 and 50; integer division rounds odd sizes down, so 101 gives 50.
        canvas.drawRoundRect(canvasRectF, w / 2, h / 2, paint);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(bitmap, imageRect, canvasRectF, paint);
    }
}
