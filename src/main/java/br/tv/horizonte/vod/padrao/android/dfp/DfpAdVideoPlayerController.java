package br.tv.horizonte.vod.padrao.android.dfp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the IMA SDK's VideoAdPlayer on top of DfpAdVideoPlayer. It never resumes content itself:
 * the end of ad playback is signalled by broadcasting BROADCAST_CONTENT_RESUME_REQUESTED_ACTION.
 */
public class DfpAdVideoPlayerController implements AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener {
	private DfpAdVideoPlayer mVideoPlayer;
	private ViewGroup mAdUiContainer;
	private ImaSdkFactory mSdkFactory;
	private AdsLoader mAdsLoader;
	private AdsManager mAdsManager;
	/**
	 * Decides whether player events go to the SDK's ad callbacks or count as content. It is set by
	 * loadAd and playAd and cleared in init and on CONTENT_RESUME_REQUESTED.
	 */
	private boolean mIsAdDisplayed;
	private final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks = new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(1);
	private VideoAdPlayer mVideoAdPlayer;
	private ContentProgressProvider mContentProgressProvider;
	private String mDefaultAdTagUrl;
	public static String BROADCAST_CONTENT_RESUME_REQUESTED_ACTION = "android.DfpAdVideoPlayerController.CONTENT_RESUME_REQUESTED";
	private boolean clickedLearnMoreButton;
	private Context mContext;

	public DfpAdVideoPlayerController(final Context context, final ViewGroup adUiContainer, final DfpAdVideoPlayer dfpAdVideoPlayer, String adTagUrl) {
		this.mContext = context;
		this.mAdUiContainer = adUiContainer;
		this.mVideoPlayer = dfpAdVideoPlayer;
		this.mDefaultAdTagUrl = adTagUrl;
		clickedLearnMoreButton = false;

		// Builds the ad player and progress provider that requestAds hands to the SDK. Each call
		// also adds one more callback to the video player, so further calls duplicate event
		// forwarding.
		init();

		ImaSdkSettings imaSdkSettings = new ImaSdkSettings();
		imaSdkSettings.setLanguage("pt-BR");

		mSdkFactory = ImaSdkFactory.getInstance();
		mAdsLoader = mSdkFactory.createAdsLoader(this.mContext, imaSdkSettings);
		mAdsLoader.addAdErrorListener(this);
		mAdsLoader.addAdsLoadedListener(this);
	}

	public void init() {
		mIsAdDisplayed = false;

		// Create the MediaPlayer implementation that the SDK will use to play
		// the ad.
		mVideoAdPlayer = new VideoAdPlayer() {
			@Override
			public void playAd() {
				mIsAdDisplayed = true;
				mVideoPlayer.play();
			}

			@Override
			public void loadAd(String url) {
				mIsAdDisplayed = true;
				mVideoPlayer.setVideoPath(url);
			}

			@Override
			public void stopAd() {
				mVideoPlayer.stopPlayback();
			}

			@Override
			public void pauseAd() {
				mVideoPlayer.pause();
			}

			@Override
			public void resumeAd() {
				playAd();
			}

			@Override
			public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
				mAdCallbacks.add(videoAdPlayerCallback);
			}

			@Override
			public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
				mAdCallbacks.remove(videoAdPlayerCallback);
			}

			@Override
			public VideoProgressUpdate getAdProgress() {
				// Until an ad is loaded and the player has a positive duration, the SDK gets
				// VIDEO_TIME_NOT_READY.
				if (!mIsAdDisplayed || mVideoPlayer.getDuration() <= 0) {
					return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
				}
				return new VideoProgressUpdate(mVideoPlayer.getCurrentPosition(), mVideoPlayer.getDuration());
			}
		};
		// Set up a content progress provider to report the content playback
		// progress to the SDK.
		mContentProgressProvider = new ContentProgressProvider() {
			@Override
			public VideoProgressUpdate getContentProgress() {
				// Progress is reported only while no ad is showing, so ad playback is never passed
				// to the SDK as content time.
				if (!mIsAdDisplayed) {
					if (mVideoPlayer.getDuration() <= 0)
						return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
					return new VideoProgressUpdate(mVideoPlayer.getCurrentPosition(), mVideoPlayer.getDuration());
				}
				return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
			}
		};
		this.mVideoPlayer.addPlayerCallback(new IDfpAdVideoPlayer.PlayerCallback() {
			
			@Override
			public void onResume()
			{
				if (mIsAdDisplayed) {
					for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
						callback.onResume();
					}
				}
			}
			
			@Override
			public void onPlay()
			{
				if (mIsAdDisplayed) {
					for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
						callback.onPlay();
					}
				}
			}
			
			@Override
			public void onPause()
			{
				if (mIsAdDisplayed) {
					for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
						callback.onPause();
					}
				}
			}
			
			@Override
			public void onError()
			{
				if (mIsAdDisplayed) {
					for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
						callback.onError();
					}
				}
			}
			
			@Override
			public void onCompleted()
			{
				// During an ad this ends the ad for the SDK. Otherwise the content itself finished
				// and the loader is told.
				if (mIsAdDisplayed) {
					for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
						callback.onEnded();
					}
				} else {
					onContentComplete();
				}
			}
		});
	}

	public void pauseContentForAdPlayback() {
		// Content is stopped rather than paused. Restarting it is left to whoever handles the
		// resume broadcast.
		mVideoPlayer.stopPlayback();
	}

	public void resumeContentAfterAdPlayback() {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_CONTENT_RESUME_REQUESTED_ACTION);
		mContext.sendBroadcast(intent);
	}

	private void requestAds() {
		requestAds(mDefaultAdTagUrl);
	}

	private void requestAds(String adTagUrl) {
		// Tells the loader the previous content finished before a new request is built.
		mAdsLoader.contentComplete();	
		
		// A fresh container for every request, binding the SDK to this player and the ad UI view.
		AdDisplayContainer mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
		mAdDisplayContainer.setPlayer(mVideoAdPlayer);
		mAdDisplayContainer.setAdContainer(mAdUiContainer);
		
		AdsRequest request = mSdkFactory.createAdsRequest();
		request.setAdTagUrl(adTagUrl);
		request.setAdDisplayContainer(mAdDisplayContainer);
		request.setContentProgressProvider(mContentProgressProvider);
		mAdsLoader.requestAds(request);
	}

	@Override
	public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
		// Ads were successfully loaded, so get the AdsManager instance.
		// AdsManager has events for ad playback and errors.
		mAdsManager = adsManagerLoadedEvent.getAdsManager();
		// Attach event and error event listeners.
		mAdsManager.addAdErrorListener(this);
		mAdsManager.addAdEventListener(this);
		// Leads to the LOADED event, where playback is started.
		mAdsManager.init();
	}

	// AdEvent.AdEventListener implementation
	@Override
	public void onAdEvent(AdEvent adEvent) {
		Log.i("ImaExample", "Event: " + adEvent.getType());
		switch (adEvent.getType()) {
		case LOADED:
			// AdEventType.LOADED will be fired when ads are ready to be
			// played.
			// AdsManager.start() begins ad playback. This method is ignored
			// for VMAP or ad rules playlists, as the SDK will automatically
			// start executing the playlist.
			mAdsManager.start();
			break;
		case CONTENT_PAUSE_REQUESTED:
			// AdEventType.CONTENT_PAUSE_REQUESTED is fired immediately before
			// a video ad is played.
			// Set Ad UI visibility to true.
			mAdUiContainer.setVisibility(View.VISIBLE);
			pauseContentForAdPlayback();
			break;
		case CONTENT_RESUME_REQUESTED:
			// The SDK's content resume request, skip, ad errors and a LOG event with errorCode
			// "1009" all end in the same resume broadcast.
			mIsAdDisplayed = false;
			resumeContentAfterAdPlayback();
			break;
		case ALL_ADS_COMPLETED:
			// Guards against a second ALL_ADS_COMPLETED after the manager was already destroyed.
			if (mAdsManager != null) {
				// Ads have finished playing.
				mAdsManager.destroy();
				mAdsManager = null;
			}
			break;
		case CLICKED:
			// Never reset here. From now on play() only broadcasts resume and requests no more
			// ads.
			clickedLearnMoreButton = true;
			break;
		case LOG:
			if(adEvent.getAdData() != null && adEvent.getAdData().containsKey("errorCode") && "1009".equals(adEvent.getAdData().get("errorCode")))
				resumeContentAfterAdPlayback();
			break;
		case SKIPPED:
			resumeContentAfterAdPlayback();
			
			break;
		default:
			break;
		}

	}

	// AdErrorEvent.AdErrorListener implementation
	@Override
	public void onAdError(AdErrorEvent adErrorEvent) {
		// Something went wrong with the ads plugin or the ad. Log the error
		// and play the content.
		Log.e("ImaExample", "Ad Error: " + adErrorEvent.getError().getMessage());
		resumeContentAfterAdPlayback();
	}

	// Note: Function must be called on content completed
	public void onContentComplete() {
		mAdsLoader.contentComplete();
	}
	
	/**
	 * Either requests ads from the default tag or, after a click, goes straight back to content.
	 */
	public void play(){
		if(clickedLearnMoreButton){
			resumeContentAfterAdPlayback();
		}else{
			requestAds();
		}
	}
}
