/*
 * Connects PlayerFragment's viewGroupPlayer field to the rlPlayer RelativeLayout in the inflated
 * view and releases it again. unbind works once and then refuses further calls.
 */
package br.tv.horizonte.combate.vod.android.ui.vod;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import br.tv.horizonte.combate.vod.android.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PlayerFragment_ViewBinding implements Unbinder {
  private PlayerFragment target;

  @UiThread
  public PlayerFragment_ViewBinding(PlayerFragment target, View source) {
    this.target = target;

    // Throws if the view has no rlPlayer child or that child is not a RelativeLayout.
    target.viewGroupPlayer = Utils.findRequiredViewAsType(source, R.id.rlPlayer, "field 'viewGroupPlayer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerFragment target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewGroupPlayer = null;
  }
}
