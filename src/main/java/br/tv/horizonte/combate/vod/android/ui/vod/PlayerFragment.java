/*
 * Hosts a video player inside a support fragment. onCreate reads the video id, start position and
 * quality-change flag from the arguments. Once the view is bound, configPlayer fills a shared
 * option map (token, quality, analytics ids, device extras, ad settings, start time, pay-TV
 * provider), puts a Player into the rlPlayer container and configures it. bindEvents then routes
 * player events back to the host: completion notifies the activity, fullscreen requests drive
 * PlayerActivity, errors become alerts and an ad start sets an app-wide flag. onStop saves the
 * playback time so that a later quality-change instance can resume from it, and load() reuses the
 * same player and option map for another video.
 */
package br.tv.horizonte.combate.vod.android.ui.vod;

import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import br.com.alsavel.avcapiclient.domain.AVCInteractor;
import br.tv.horizonte.combate.vod.android.CustomApplication;
import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.analytics.GAHelper;
import br.tv.horizonte.combate.vod.android.analytics.GAListener;
import br.tv.horizonte.combate.vod.android.player.PlayerActivity;
import br.tv.horizonte.combate.vod.android.player.PlayerError;
import br.tv.horizonte.combate.vod.android.utils.AlertUtils;
import br.tv.horizonte.combate.vod.android.utils.DeviceUtils;
import br.tv.horizonte.combate.vod.android.utils.DfpType;
import br.tv.horizonte.combate.vod.android.utils.DfpUtils;
import br.tv.horizonte.combate.vod.android.utils.Log;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.comscore.Analytics;
import com.crashlytics.android.Crashlytics;
import com.selvoro.video.player.Player;
import com.selvoro.video.player.PlayerOption;
import com.selvoro.video.player.base.ErrorCode;
import com.selvoro.video.player.base.PlayerEvent;
import com.google.android.gms.analytics.Tracker;

import io.clappr.player.base.Callback;
import io.clappr.player.base.ClapprOption;
import io.clappr.player.base.ErrorInfo;
import io.clappr.player.base.Event;
import io.clappr.player.base.Options;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import tv.com.selvoro.sessioncontroller.domain.UserDataModel;
import tv.com.selvoro.sessioncontroller.mobile.MobileSessionController;

public class PlayerFragment extends Fragment {
    public static final String EXTRA_VIDEO_ID = "player_video_id";
    public static final String EXTRA_VIDEO_POSITION = "player_video_position";
    /**
     * Private because only newInstance writes it; when true, onCreate replaces the passed position
     * with the saved playback time.
     */
    private static final String EXTRA_IS_QUALITY_CHANGE = "player_video_is_quality_change";

    /**
     * Null until configPlayer runs from onViewCreated; onStop, onPause, onDestroyView and load
     * check for null before using it.
     */
    protected Player player;
    /**
     * Kept across calls: configPlayer fills it, and load reuses it with only the VIDEO_QUALITY
     * entry refreshed, so every other entry, START_AT included, keeps its first value.
     */
    private final HashMap<String, Object> optionMap = new HashMap<>();
    /**
     * Passed to the player as START_AT; it comes from the arguments, or from the saved time on a
     * quality change.
     */
    double position;
    String videoId;
    /**
     * Cancelled and set to null by stopTimer, which runs on completion and in destroyPlayer.
     */
    private Timer timer;
    private View rootView;
    private boolean isQualityChange;

    MobileSessionController sessionController;

    /**
     * Giving the fragment an empty Bundle keeps getArguments non-null even when it is built
     * without newInstance; newInstance then replaces this Bundle with the real arguments.
     */
    public PlayerFragment() {
        sessionController = new MobileSessionController();
        this.setArguments(new Bundle());
    }

    @BindView(R.id.rlPlayer) RelativeLayout viewGroupPlayer;

    public static PlayerFragment newInstance(String videoId, double position, boolean isQualityChange) {
        PlayerFragment f = new PlayerFragment();

        Bundle args = new Bundle();
        args.putString(EXTRA_VIDEO_ID, videoId);
        args.putDouble(EXTRA_VIDEO_POSITION, position);
        args.putBoolean(EXTRA_IS_QUALITY_CHANGE, isQualityChange);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Missing keys fall back to an empty id, position 0 and no quality change.
            videoId = getArguments().getString(EXTRA_VIDEO_ID, "");
            position = getArguments().getDouble(EXTRA_VIDEO_POSITION, 0);
            isQualityChange = getArguments().getBoolean(EXTRA_IS_QUALITY_CHANGE, false);

            // The saved time is read as a long and reinterpreted bit for bit as a double, which
            // ignores the position given to newInstance.
            if (isQualityChange) {
                // Resume from the stored playback time
                position = Double.longBitsToDouble(
                        AlertUtils.UserUtils.sharedInstance(getContext()).getCurrentVideoTime());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.layout_player, container, false);
        // Fills viewGroupPlayer through PlayerFragment_ViewBinding; this must happen before
        // play(), which reads that field.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Playback starts here rather than in onCreate because configPlayer needs the bound
        // container and an attached context.
        play();
    }

    private void configPlayer() {
        if (viewGroupPlayer.getParent() != null) {
            viewGroupPlayer.removeAllViews();
        }

        System.gc();

        String dfpUnit = DfpUtils.getAdUnit(DfpType.VOD);
        Map<String, String> horizonExtras = new HashMap<>();
        try {
            // The "gst" extra is added only when the fragment is attached and the device has a
            // udid. Any exception is logged and configuration continues with the extras map left
            // empty.
            if(isAdded() && getContext() != null && Player.getDeviceData() != null
                    && Player.getDeviceData().getUdid() != null) {
                horizonExtras.put("gst",
                        Player.getDeviceData().getUdid());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // Token
        if(sessionController.isAuthenticated()) {
            optionMap.put(PlayerOption.TOKEN.getValue(), sessionController.userData().getAccessToken());
        }

        if(AlertUtils.UserUtils.sharedInstance(getContext()).quality() != null) {
            optionMap.put(PlayerOption.VIDEO_QUALITY.getValue(),
                    AlertUtils.UserUtils.sharedInstance(getContext()).quality().getValue());
        }

        // Google Analytics
        Tracker tracker = GAHelper.getTracker();
        optionMap.put(PlayerOption.GA_PRODUCT_UA.getValue(), getContext().getString(R.string.GA_UA));
        // "&cid" is the analytics tracker's client id field.
        optionMap.put(PlayerOption.GA_CLIENT_ID.getValue(), tracker.get("&cid"));
        optionMap.put(PlayerOption.HORIZON_EXTRAS.getValue(), horizonExtras);
        optionMap.put(PlayerOption.AD_UNIT.getValue(), dfpUnit);

        optionMap.put(ClapprOption.START_AT.getValue(), position);

        AVCInteractor avcInteractor = new AVCInteractor.Builder().create(getContext());

        // Ads
        if (avcInteractor.isAdsEnabled() && !CustomApplication.getInstance().isAdsHasPlayed()) {
            optionMap.put(PlayerOption.DISABLE_ADS.getValue(), false);
        } else {
            optionMap.put(PlayerOption.DISABLE_ADS.getValue(), true);
        }

        player = new Player();

        UserDataModel userDataModel = sessionController.userData();

        // The provider name is sent only when the whole chain from user data to authorizer name is
        // non-null.
        if (AlertUtils.UserUtils.sharedInstance(getActivity()) != null && userDataModel != null
                && userDataModel.getAuthorizer() != null && userDataModel.getAuthorizer().getName() != null) {
            optionMap.put(PlayerOption.PAY_TV_SERVICE_PROVIDER.getValue(), userDataModel.getAuthorizer().getName());
        }

        // Uses the activity's framework FragmentManager, since Player is committed as an
        // android.app fragment replacing the contents of rlPlayer.
        FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.rlPlayer, player);
        fragmentTransaction.commit();

        // The "application/video-id" type tells the player that the source is a video id rather
        // than a URL.
        Options playerOptions = new Options(String.valueOf(videoId), "application/video-id", optionMap);

        player.configure(playerOptions);
    }

    /**
     * Safe to call repeatedly, because the null check makes later calls do nothing.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait change the player state; any other orientation value leaves
        // it unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            player.setFullscreen(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            player.setFullscreen(false);
        }
    }

    public void play() {
        playVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyPlayer();
    }

    /**
     * The player must be configured first, because bindEvents registers listeners on the player
     * field that configPlayer assigns.
     */
    private void playVideo() {

        /**
         * Configura o player.
         */
        configPlayer();

        /**
         * Bind events.
         */
        bindEvents();
    }

    /**
     * Converts the exact binary value of the double and rounds it half up, for example round(1.25,
     * 1) gives 1.3. Negative places throw.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    private void bindEvents() {
        player.on(Event.DID_COMPLETE.getValue(), new Callback(){
            @Override
            public void invoke(@Nullable Bundle meta) {
                stopTimer();
                // Only hosts that implement PresenterViewEvents are told the video finished.
                if (getActivity() instanceof VODInterface.PresenterViewEvents) {
                    ((VODInterface.PresenterViewEvents) getActivity())
                            .videoFinishedPlaying(videoId);
                }
            }
        });

        player.on(Event.REQUEST_FULLSCREEN.getValue(), new Callback(){

            @Override
            public void invoke(Bundle bundle) {
                enterLayoutToFullscreen();
            }
        });

        player.on(Event.EXIT_FULLSCREEN.getValue(), new Callback() {
            @Override
            public void invoke(Bundle bundle) {
                exitLayoutToFullscreen();
            }
        });

        player.on(Event.ERROR.getValue(), new Callback() {
            @Override
            public void invoke(Bundle bundle) {
                // The ErrorInfo is stored in the bundle under the ERROR event's own key.
                ErrorInfo errorInfo = bundle.getParcelable(Event.ERROR.getValue());
                int errorCode = errorInfo.getCode();
                String errorMessage = errorInfo.getMessage();

                // Connectivity is checked first, so while offline every error code shows
                // NO_CONNECTION.
                if (!DeviceUtils.isDeviceConnected(getContext())) {
                    showError(PlayerError.NO_CONNECTION);
                } else if (errorCode == ErrorCode.INSTANCE.getGEOBLOCK()) {
                    showError(PlayerError.GEOBLOCK);
                } else if (errorCode == ErrorCode.INSTANCE.getGEOFENCING()) {
                    showError(PlayerError.GEOFENCING);
                } else if (errorCode == ErrorCode.INSTANCE.getLOCATION_UNAVAILABLE()) {
                    showError(PlayerError.LOCATION_UNAVAILABLE);
                } else if (errorCode == ErrorCode.INSTANCE.getSIMULTANEOUS_ACCESS()) {
                    showError(PlayerError.SIMULTANEOUS_ACCESS);
                } else if (errorCode == ErrorCode.INSTANCE.getVIDEO_NOT_FOUND()) {
                    showError(PlayerError.VIDEO_NOT_FOUND);
                } else if (errorCode == ErrorCode.INSTANCE.getAUTHENTICATION()) {
                    // Only authentication errors pass the player's own message; every other case
                    // uses the PlayerError default text.
                    showError(PlayerError.AUTHENTICATION, errorMessage);
                } else {
                    showError(PlayerError.GENERIC);
                }
            }
        });

        player.on(PlayerEvent.WILL_PLAY_AD.getValue(), new Callback() {
            @Override
            public void invoke(Bundle bundle) {
                // configPlayer reads this flag to disable ads for later players.
                CustomApplication.getInstance().setAdsHasPlayed(true);
            }
        });
    }

    /**
     * The error is reported to analytics before the alert is shown; a null message falls back to
     * error.message.
     */
    private void showError(PlayerError error, String errorMessage) {
        GAListener.getInstance(getActivity()).eventPlayerError(error);

        if(errorMessage == null) {
            errorMessage = error.message;
        }

        AlertUtils.playbackFailed(getActivity(), errorMessage);
    }

    private void showError(PlayerError error) {
        showError(error, null);
    }

    private void enterLayoutToFullscreen() {
        // In hosts other than PlayerActivity, fullscreen requests are ignored.
        if (getActivity() instanceof PlayerActivity) {
            player.setFullscreen(true);
            ((PlayerActivity) getActivity()).forceFullscreen();
        }
    }

    private void exitLayoutToFullscreen() {
        if (getActivity() instanceof PlayerActivity) {
            player.setFullscreen(false);
            ((PlayerActivity) getActivity()).forceNormalScreen();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (player != null) {
            destroyPlayer();
        }
    }

    /**
     * Stops the timer and playback, removes the event listeners and tears down the player's view,
     * in that order.
     */
    public void destroyPlayer() {
        stopTimer();

        player.stop();
        player.stopListening();
        player.onDestroyView();
    }

    @Override
    public void onStop() {
        // Saves the position that onCreate reads back when a quality-change instance is created.
        super.onStop();
        if (player != null) {
            player.pause();
            Log.d("PlayerFragment", "Time: " + player.getPosition());
            AlertUtils.UserUtils.sharedInstance(getContext()).setCurrentVideoTime(player.getPosition());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses playback whenever the fragment leaves the foreground; the analytics foreground
        // state is updated afterwards.
        if (player != null) {
            player.pause();
        }

        //Comscore - exit a foreground state
        Analytics.notifyExitForeground();
    }

    @Override
    public void onResume() {
        super.onResume();

        //Comscore - enter a foreground state
        Analytics.notifyEnterForeground();
    }

    /**
     * Does nothing before the player exists. Otherwise it stops the current video and reconfigures
     * the same player with the reused option map before loading the new id.
     */
    public void load(String videoId) {
        if (player != null) {
            this.videoId = videoId;
            player.stop();

            if(AlertUtils.UserUtils.sharedInstance(getContext()).quality() != null) {
                optionMap.put(PlayerOption.VIDEO_QUALITY.getValue(),
                        AlertUtils.UserUtils.sharedInstance(getContext()).quality().getValue());
            } else {
                // Removing the entry keeps a quality that has since been cleared from carrying
                // over into the new video.
                optionMap.remove(PlayerOption.VIDEO_QUALITY.getValue());
            }

            Options playerOptions = new Options(videoId, "application/video-id", optionMap);

            player.configure(playerOptions);
            player.load(videoId, "application/video-id");
        }
    }
}
