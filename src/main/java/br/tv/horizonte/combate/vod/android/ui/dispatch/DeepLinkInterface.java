package br.tv.horizonte.combate.vod.android.ui.dispatch;

/**
 * Where a launch goes, as read from the intent's data by DeepLinkUtils; exactly one is called.
 */
public interface DeepLinkInterface {
    void noDeepLink();

    void goToLive();

    /**
     * videoId is a fight's video id. DispatchActivity looks it up among the last events' fights.
     */
    void goToVOD(int videoId);
}
