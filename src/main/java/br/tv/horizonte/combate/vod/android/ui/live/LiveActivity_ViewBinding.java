/*
 * Fills LiveActivity's view fields from a root view and wires three click targets to
 * target.clickLayout(), then undoes all of it in unbind(). The one-argument constructor uses the
 * window's decor view as that root, so the whole activity hierarchy is searched. Views fetched
 * through Utils.findRequired* must exist in the layout or binding fails with an exception. The
 * transparent overlay views are looked up with plain findViewById, so layouts without them still
 * bind. unbind() may run only once per binding, after which the activity's fields are null again.
 */
package br.tv.horizonte.combate.vod.android.ui.live;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.utils.TipImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LiveActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind(); unbind() uses it to detect a second call.
   */
  private LiveActivity target;

  /**
   * Kept separately from the activity's cast field so unbind() can still reach the view to remove
   * its listener after that field is cleared.
   */
  private View mTutorialQualityBoxView;
  /**
   * Stays null when the layout has no view_transparent; unbind() checks for that.
   */
  private View mTransparentView;
  /**
   * Stays null when the layout has no layout_metadata_transparent, same as mTransparentView.
   */
  private View mMetadataTransparentView;

  @UiThread
  public LiveActivity_ViewBinding(LiveActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveActivity_ViewBinding(final LiveActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbarView = Utils.findRequiredViewAsType(source, R.id.live_toolbar, "field 'mToolbarView'", Toolbar.class);
    target.mCentralizeView = Utils.findRequiredViewAsType(source, R.id.live_align_center_vertical, "field 'mCentralizeView'", LinearLayout.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.description_lay, "field 'mDescriptionView'", LinearLayout.class);
    target.mEventTitleView = Utils.findRequiredViewAsType(source, R.id.live_title, "field 'mEventTitleView'", TextView.class);
    target.mEventDescriptionView = Utils.findRequiredViewAsType(source, R.id.live_description, "field 'mEventDescriptionView'", TextView.class);
    target.mLiveHideView = Utils.findRequiredView(source, R.id.live_hide, "field 'mLiveHideView'");
    target.mLiveBarView = Utils.findRequiredViewAsType(source, R.id.live_link_bar, "field 'mLiveBarView'", RelativeLayout.class);
    target.mViewSwitcherView = Utils.findRequiredViewAsType(source, R.id.view_switcher, "field 'mViewSwitcherView'", ViewSwitcher.class);
    target.mTabsView = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabsView'", TabLayout.class);
    target.player = Utils.findRequiredViewAsType(source, R.id.vod_player, "field 'player'", FrameLayout.class);
    target.playerContainer = Utils.findRequiredViewAsType(source, R.id.vod_player_container, "field 'playerContainer'", RelativeLayout.class);
    target.playerTapume = Utils.findRequiredViewAsType(source, R.id.btn_play, "field 'playerTapume'", RelativeLayout.class);
    target.playerTapumeCard = Utils.findRequiredViewAsType(source, R.id.player_tapume_card, "field 'playerTapumeCard'", ImageView.class);
    // Fetched as a plain View first so the same object can be cast into the activity field and
    // also kept for the click listener.
    view = Utils.findRequiredView(source, R.id.view_tutorial_quality_box, "field 'viewTutorialQualityBox'");
    target.viewTutorialQualityBox = Utils.castView(view, R.id.view_tutorial_quality_box, "field 'viewTutorialQualityBox'", ConstraintLayout.class);
    mTutorialQualityBoxView = view;
    // The debouncing listener keeps a burst of rapid taps from reaching clickLayout() as separate
    // clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLayout();
      }
    });
    target.tipImageView = Utils.findRequiredViewAsType(source, R.id.tip_imageview, "field 'tipImageView'", TipImageView.class);
    // Optional lookup: if this id is absent, no listener is set and mTransparentView stays null.
    view = source.findViewById(R.id.view_transparent);
    if (view != null) {
          mTransparentView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.clickLayout();
        }
      });
    }
    // Optional lookup like view_transparent; all three click targets route to the same
    // clickLayout() handler.
    view = source.findViewById(R.id.layout_metadata_transparent);
    if (view != null) {
          mMetadataTransparentView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.clickLayout();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is cleared before anything else, so a repeated unbind() hits the null check and
    // throws instead of clearing twice.
    LiveActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarView = null;
    target.mCentralizeView = null;
    target.mDescriptionView = null;
    target.mEventTitleView = null;
    target.mEventDescriptionView = null;
    target.mLiveHideView = null;
    target.mLiveBarView = null;
    target.mViewSwitcherView = null;
    target.mTabsView = null;
    target.player = null;
    target.playerContainer = null;
    target.playerTapume = null;
    target.playerTapumeCard = null;
    target.viewTutorialQualityBox = null;
    target.tipImageView = null;

    // No null check is needed because the constructor always set this view or failed.
    mTutorialQualityBoxView.setOnClickListener(null);
    mTutorialQualityBoxView = null;
    // The optional overlays are guarded because they may never have been found.
    if (mTransparentView != null) {
    mTransparentView.setOnClickListener(null);
    mTransparentView = null;
    }
    if (mMetadataTransparentView != null) {
    mMetadataTransparentView.setOnClickListener(null);
    mMetadataTransparentView = null;
    }
  }
}
