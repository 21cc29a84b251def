/* Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib): a layout holding the screen's content above
 * a menu behind it. showMenu slides the content right (to the view width less the behind offset) and shows the
 * menu; showContent slides it back and hides the menu (INVISIBLE). With touch mode TOUCHMODE_FULLSCREEN and
 * sliding enabled, a horizontal drag anywhere moves the content and settles open or closed; a tap on the content
 * closes an open menu. Any other touch mode (the code uses 2 to stop drag-opening) turns dragging off. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout behind;
    private final FrameLayout above;
    private View behindView;
    private boolean open;
    private boolean slidingEnabled = true;
    private int touchModeAbove = TOUCHMODE_FULLSCREEN;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private float fadeDegree;
    private final int touchSlop;
    private float downX, downY, startTranslation;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind);
        addView(above);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The menu's view; it is shown only while the menu is open. */
    public void setBehindContent(View view) {
        behind.removeAllViews();
        behind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behindView = view;
        view.setVisibility(open ? VISIBLE : INVISIBLE);
    }

    /** The screen's own content, drawn above the menu. */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    /** How much of the content stays in view while the menu is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** How far the menu fades out as the content covers it while dragging (0 none, 1 fully). */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public boolean isMenuShowing() {
        return open;
    }

    public void toggle() {
        if (open) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * In this stub the content jumps to its place at once; the library's showMenu and showContent
     * slide it there with an animation.
     */
    public void showMenu() {
        open = true;
        moveContent(openWidth());
    }

    public void showContent() {
        open = false;
        moveContent(0);
    }

    private int openWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void moveContent(float x) {
        above.setTranslationX(x);
        if (behindView != null) {
            float fraction = openWidth() > 0 ? x / openWidth() : (open ? 1 : 0);
            behindView.setVisibility(open || dragging ? VISIBLE : INVISIBLE);
            behindView.setAlpha(1 - fadeDegree * (1 - fraction));
        }
        invalidate();
    }

    /**
     * In the library TOUCHMODE_MARGIN (0) still lets a drag from the screen's edge open the menu;
     * here any mode other than TOUCHMODE_FULLSCREEN turns dragging off.
     */
    private boolean canDrag() {
        return slidingEnabled && touchModeAbove == TOUCHMODE_FULLSCREEN;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = above.getTranslationX();
                dragging = false;
                // a touch on the uncovered content of an open menu is ours (it closes the menu)
                return open && downX >= startTranslation;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (canDrag() && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return canDrag() || open;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && canDrag() && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    moveContent(Math.max(0, Math.min(openWidth(), startTranslation + dx)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                dragging = false;
                if (wasDragging && above.getTranslationX() > openWidth() / 2f) {
                    showMenu();
                } else {
                    showContent();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
        behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        above.layout(0, 0, r - l, b - t);
        behind.layout(0, 0, behind.getMeasuredWidth(), b - t);
        if (!dragging) {
            moveContent(open ? openWidth() : 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int x = (int) above.getTranslationX();
        if (shadow != null && x > 0) {
            shadow.setBounds(x - shadowWidth, 0, x, getHeight());
            shadow.draw(canvas);
        }
    }
}
