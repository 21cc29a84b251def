/*
 * Assigns the fragment's three view fields from the inflated root by id, failing if any of them is
 * missing, and sets them back to null in unbind().
 */
package br.tv.horizonte.combate.vod.android.ui.live;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.tv.horizonte.combate.vod.android.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VideoPlaceholderCastFragment_ViewBinding implements Unbinder {
  private VideoPlaceholderCastFragment target;

  @UiThread
  public VideoPlaceholderCastFragment_ViewBinding(VideoPlaceholderCastFragment target, View source) {
    this.target = target;

    target.mViewCast = Utils.findRequiredView(source, R.id.view_cast, "field 'mViewCast'");
    target.mVideoThumb = Utils.findRequiredViewAsType(source, R.id.video_live_thumb, "field 'mVideoThumb'", ImageView.class);
    target.mTxtCastName = Utils.findRequiredViewAsType(source, R.id.txt_name_cast, "field 'mTxtCastName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlaceholderCastFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a second unbind() hit the null check and throw.
    this.target = null;

    target.mViewCast = null;
    target.mVideoThumb = null;
    target.mTxtCastName = null;
  }
}
