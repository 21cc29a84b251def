/*
 * Image view that draws a transparent circular hole with a ring around it over its image, at a
 * position set in XML or by setPosition. build turns on drawing and a hardware layer so the CLEAR
 * paint erases pixels in this view's layer only. onDraw draws the image first, then the ring, then
 * clears the circle.
 */
package br.tv.horizonte.combate.vod.android.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

import br.tv.horizonte.combate.vod.android.R;

public class TipImageView extends AppCompatImageView {

    /**
     * CLEAR-mode paint: anything drawn with it makes the covered pixels transparent.
     */
    private final Paint mBackgroundPaint = new Paint();
    private final Paint mBorderPaint = new Paint();
    private final float mRadius;
    private final float mBorderWidth;
    private final int mBorderColor;
    private final boolean mAntiAlias;
    private float mX = 0;
    private float mY = 0;

    /**
     * getDimension returns pixels, so the XML offsets are already in px, unlike setPosition. When
     * attributes are absent the defaults are offset 0, radius 100 and border width 1. The border
     * color is parsed from its string form with Color.parseColor.
     */
    public TipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.tip_imageview_attrs, 0, 0);
        try {
            mX = a.getDimension(R.styleable.tip_imageview_attrs_view_offset_x, 0);
            mY = a.getDimension(R.styleable.tip_imageview_attrs_view_offset_y, 0);
            mRadius = a.getDimension(R.styleable.tip_imageview_attrs_view_radius, 100);
            mBorderWidth = a.getDimension(R.styleable.tip_imageview_attrs_view_border_width, 1);
            mBorderColor = Color.parseColor(a.getString(R.styleable.tip_imageview_attrs_view_border_color));
            mAntiAlias = a.getBoolean(R.styleable.tip_imageview_attrs_view_antialias, true);
            build();
        } finally {
            a.recycle();
        }
    }

    private void build() {
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_HARDWARE, null);

        mBackgroundPaint.setAntiAlias(mAntiAlias);
        mBackgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mBorderPaint.setAntiAlias(mAntiAlias);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(mBorderColor);
    }

    /**
     * Takes dp and converts to pixels, e.g. 20 dp on a density 3 screen gives 60 px. invalidate
     * schedules a redraw at the new spot.
     */
    public void setPosition(float x, float y) {
        mX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, getContext().getResources().getDisplayMetrics());
        mY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, y, getContext().getResources().getDisplayMetrics());
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The stroke is centered on the radius, so clearing the same circle afterwards erases its
        // inner half. With radius 100 and width 4, only the ring from 100 to 102 px stays visible.
        canvas.drawCircle(mX, mY, mRadius, mBorderPaint);
        canvas.drawCircle(mX, mY, mRadius, mBackgroundPaint);
    }
}
