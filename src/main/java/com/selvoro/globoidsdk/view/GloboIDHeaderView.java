/*
 * Header bar with back and close icons for the hosting activity. Back delegates to onBackPressed,
 * and close finishes the activity unless it is already finishing. The layout is inflated and wired
 * when the view is first attached. The show and hide methods toggle each icon afterwards.
 */
package com.selvoro.globoidsdk.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvoro.globoidsdk.R;

public class GloboIDHeaderView extends RelativeLayout {

  private ImageView backButton;
  private ImageView closeButton;

  public GloboIDHeaderView(Context context) {
    this(context, null);
  }

  public GloboIDHeaderView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GloboIDHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Inflated on the first attach only, not in the constructor.
    if (backButton != null) {
      // A non-null backButton means setup already ran, so attaching again does not inflate a
      // second copy.
      return;
    }
    inflate(getContext(), R.layout.view_globoid_header, this);

    // The layout editor has no hosting activity, so setup stops right after inflation.
    if (isInEditMode()) {
      return;
    }

    // Requires the view's context to be an Activity; any other context fails this cast.
    final Activity activity = (Activity) getContext();

    backButton = (ImageView) findViewById(R.id.view_globoid_header_backbutton);
    closeButton = (ImageView) findViewById(R.id.view_globoid_header_close);

    hideBackButton();
    showCloseButton();

    backButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        activity.onBackPressed();
      }
    });

    closeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (activity.isFinishing()) return;
        activity.finish();
      }
    });
  }

  /**
   * Works only after the first attach, because the buttons are null until then. invalidate and
   * requestLayout redraw and re-measure, since GONE changes the layout.
   */
  public void showBackButton() {
    backButton.setVisibility(View.VISIBLE);
    invalidate();
    requestLayout();
  }

  public void hideBackButton() {
    backButton.setVisibility(View.GONE);
    invalidate();
    requestLayout();
  }

  public void showCloseButton() {
    closeButton.setVisibility(View.VISIBLE);
    invalidate();
    requestLayout();
  }

  public void hideCloseButton() {
    closeButton.setVisibility(View.GONE);
    invalidate();
    requestLayout();
  }

}
