/*
 * Sends one video to a Cast receiver and keeps its artwork fixed. loadRemoteMedia stores the
 * position, autoplay flag, video id and context. configMedia then builds a MediaInfo whose content
 * id is the video id and whose custom data carries the player configuration, registers a listener
 * on the session's RemoteMediaClient and starts the load. Every listener callback calls setImage,
 * which swaps the metadata images for a single image taken from a string resource. removeClient
 * stops playback and drops the session, and the fight list is only held for callers.
 */
package br.tv.horizonte.combate.vod.android.utils;

import android.content.Context;
import android.net.Uri;

import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.analytics.GAListener;

import com.selvoro.video.player.PlayerOption;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import tv.com.selvoro.sessioncontroller.mobile.MobileSessionController;
import tv.alsavel.fightssdk.models.Fight;

public class LoadRemoteMedia {

    final String TAG = "COMBATE - RemoteClient";
    Context mContext;
    Uri path;
    /**
     * Start position handed to RemoteMediaClient.load, which the Cast API reads in milliseconds.
     */
    int mPosition;
    boolean mAutoPlay;
    String mIdVideo;
    public boolean stopped;

    CastSession mCastSession;
    MobileSessionController sessionController;
    MediaQueueItem queueItem;
    MediaInfo mediaInfo;
    /**
     * Set by configMedia and read by setImage. It stays null until a session that has a client is
     * configured.
     */
    RemoteMediaClient remoteMediaClient = null;
    private final List<MediaQueueItem> mQueue = new CopyOnWriteArrayList<>();
    ArrayList<Fight> fights;


    public LoadRemoteMedia () {
        this.sessionController = new MobileSessionController();
    }

    /**
     * path is parsed before the session check, so it is set even when a null session makes the
     * call return without loading anything. context must be non-null here.
     */
    public void loadRemoteMedia(int position, String idVideo, boolean autoPlay, CastSession castSession, Context context) {
        this.mCastSession = castSession;
        this.mPosition = position;
        this.mAutoPlay = autoPlay;
        mIdVideo = idVideo;
        this.mContext = context;

        this.path = Uri.parse(mContext.getString(R.string.image_base_cast));
        if (this.mCastSession == null) {
            return;
        }

        configMedia();
    }

    private void configMedia() {
        this.remoteMediaClient = this.mCastSession.getRemoteMediaClient();
        // With no remote client yet, nothing is configured or loaded.
        if (this.remoteMediaClient == null)
            return;

        Map<String, Object> playerConfig = new HashMap<String, Object>();
        // The access token and the cast-play analytics event are added only for an authenticated
        // session, so anonymous loads carry no token.
        if (sessionController.isAuthenticated()) {
            playerConfig.put(PlayerOption.TOKEN.getValue(), LoadRemoteMedia.this.sessionController.userData().getAccessToken());
            GAListener.getInstance(mContext).sendEventCastPlay();
        }
        Map<String, Object> gaConfig = new HashMap<String, Object>();
        // gaConfig is put into playerConfig before it is filled. This works because the map is
        // stored by reference and the JSON is built only after all the puts.
        playerConfig.put("ga", gaConfig);
        gaConfig.put("productUA", mContext.getString(R.string.GA_UA));

        // This extras entry is a JSON string value, while the player extras below are a nested
        // map, so the custom data holds both shapes.
        gaConfig.put("extras", "{\"cd50\":\"chromecast\"}");

        Map<String, Object> playerExtras = new HashMap<String, Object>();
        playerExtras.put("cd21", "anonimo");
        playerExtras.put("cd22", "VaZTcIXPlArNFov07tDHvdjVq_zNpxvEwfRJFLrjKLs");
        playerExtras.put("cd50", "chromecast");
        playerConfig.put("extras", playerExtras);

        // The JSONObject constructor turns the nested maps into nested JSON objects inside the
        // custom data.
        this.mediaInfo = new MediaInfo.Builder(mIdVideo)
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType("application/video-id")
            .setCustomData (new JSONObject(playerConfig))
            .build();

        // Every callback, status and queue updates included, reapplies the image, so metadata
        // updates from the receiver end with path as the only image. Each configMedia call adds
        // another listener to the client.
        this.remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                LoadRemoteMedia.this.setImage();
            }
            @Override
            public void onMetadataUpdated() {
                android.util.Log.d(TAG, "onMetadataUpdated");
                LoadRemoteMedia.this.setImage();
            }
            @Override
            public void onQueueStatusUpdated() {
                android.util.Log.d(TAG, "onQueueStatusUpdated");
                LoadRemoteMedia.this.setImage();
            }
            @Override
            public void onPreloadStatusUpdated() {
                android.util.Log.d(TAG, "onPreloadStatusUpdated");
                LoadRemoteMedia.this.setImage();
            }
            @Override
            public void onSendingRemoteMediaRequest() {
                android.util.Log.d(TAG, "onSendingRemoteMediaRequest");
                LoadRemoteMedia.this.setImage();
            }
            @Override
            public void onAdBreakStatusUpdated() {
                android.util.Log.d(TAG, "onAdBreakStatusUpdated");
                LoadRemoteMedia.this.setImage();
            }
        });

            // The load runs after the listener is attached, so status updates caused by this
            // request already reach setImage.
            this.remoteMediaClient.load(this.mediaInfo, mAutoPlay, mPosition);

    }

    /**
     * Does nothing until the client reports media info with metadata. After that it clears all
     * images and adds one built from path, leaving exactly that one entry.
     */
    private void setImage() {

        if(this.remoteMediaClient == null )
            return;

        if(remoteMediaClient.getMediaInfo() == null)
            return;

        if(remoteMediaClient.getMediaInfo().getMetadata() == null )
            return;

        this.remoteMediaClient.getMediaInfo().getMetadata().clearImages();
        this.remoteMediaClient.getMediaInfo().getMetadata().addImage(new WebImage(path));
    }


    /**
     * Acts only when both a session and its client exist. stop is sent before togglePlayback, and
     * the session reference is cleared only in that case, so a call made while the client is null
     * leaves it set.
     */
    public void removeClient() {
        if(this.mCastSession != null) {
            RemoteMediaClient  rmc = this.mCastSession.getRemoteMediaClient();
            if(rmc != null)
            {
                rmc.stop();
                rmc.togglePlayback();
                this.mCastSession = null;
            }
        }
    }

    /**
     * Stores the caller's list as given, and getFights returns that same reference.
     */
    public void setFights(ArrayList<Fight> mFights) {
        this.fights = mFights;
    }

    public ArrayList<Fight> getFights() {
        return this.fights;
    }


}
