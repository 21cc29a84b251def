/*
 * Cast UI controller that hides the first three of its four stored views whenever the controller
 * it is bound to reports a media status update. The fourth view is kept but never changed.
 */
package br.tv.horizonte.combate.vod.android.utils;

import android.view.View;

import com.google.android.gms.cast.framework.media.uicontroller.UIController;

public class MyCustomUIController extends UIController {

    private View mFirstView;
    private View mSecondView;
    private View mThirdView;
    private View mFourthView;

    public MyCustomUIController(View mFirstView, View mSecondView, View mThirdView, View mFourthView){
        this.mFirstView = mFirstView;
        this.mSecondView = mSecondView;
        this.mThirdView = mThirdView;
        this.mFourthView = mFourthView;
    }

    @Override
    public void onSessionEnded() {
        super.onSessionEnded();
    }

    @Override
    public void onMediaStatusUpdated() {
        super.onMediaStatusUpdated();
        // GONE is set again on every update, and nothing here ever makes these views visible
        // again.
        this.mFirstView.setVisibility(View.GONE);
        this.mSecondView.setVisibility(View.GONE);
        this.mThirdView.setVisibility(View.GONE);
    }
}
