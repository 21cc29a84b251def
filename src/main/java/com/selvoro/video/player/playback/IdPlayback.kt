/*
 * render chains two requests. The security request starts only after the video metadata has
 * parsed, and playAuthorized runs only after both. It then hands the stream URL to the inherited
 * prepareSource, so the MediaPlayer path (STALLED, READY, automatic play) takes over. mediaType
 * follows the metadata once it has loaded, and the parent's duration rule before that. Every
 * failed step goes through the parent's fail, with the message that the player's ErrorCode gives
 * for the code.
 */
package com.selvoro.video.player.playback

import android.os.Bundle
import android.support.annotation.Keep
import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.base.ErrorCode
import com.selvoro.video.player.base.InternalOption
import com.selvoro.video.player.base.MetadataEvent
import com.selvoro.video.player.logging.Logger
import com.selvoro.video.player.network.SessionClient
import com.selvoro.video.player.network.StreamUrlBuilder
import com.selvoro.video.player.plugin.container.CdnProvider
import com.selvoro.video.player.plugin.container.MediaResource
import com.selvoro.video.player.plugin.container.ParcelableInfo
import com.selvoro.video.player.plugin.container.UserInfo
import com.selvoro.video.player.plugin.container.VideoInfo
import com.selvoro.video.player.plugin.container.VideoSource
import com.selvoro.video.player.plugin.container.VideoThumbnails
import com.selvoro.video.player.util.Environment
import io.clappr.player.base.Options
import io.clappr.player.components.PlaybackSupportInterface
import org.json.JSONObject

/**
 * Plays a video id (mime type application/video-id). It reads the video's metadata from the video API
 * (GET {video}/videos/{id}) and its authorized resource from the security API (GET {security}/videos/{id}, with
 * the session token as the GLBID cookie), sends both to the plugins as DID_LOAD_MEDIA_METADATA ("videoInfo",
 * "userInfo", "adInfo"), then plays the tokenized stream URL (StreamUrlBuilder): the resource's stream of the chosen
 * PlayerOption.VIDEO_QUALITY (its "streams" by quality value), else its url. A failed step ends in ERROR with
 * the player's ErrorCode: 404 VIDEO_NOT_FOUND, 401 AUTHENTICATION, anything else Clappr's PLAYBACK_ERROR.
 * The hosts are the environment's (Environment), or both InternalOption.ID_PLAYBACK_BASE_URL when set.
 */
@Keep
open class IdPlayback(source: String, mimeType: String?, options: Options) : AndyExoplayerPlayback(source, mimeType, options) {

    @Keep
    companion object : PlaybackSupportInterface {
        const val MIME_TYPE = "application/video-id"

        override val name = "idPlayback"

        override fun supportsSource(source: String, mimeType: String?) = mimeType == MIME_TYPE
    }

    /**
     * Set only after both responses have parsed and the stream URL is built, just before the
     * metadata event. Until then it is null.
     */
    var videoInfo: VideoInfo? = null
        private set

    /**
     * The API's type decides, so a live video stays LIVE even if the player reports a duration.
     */
    override val mediaType: MediaType
        get() = videoInfo?.let { if (it.isLive) MediaType.LIVE else MediaType.VOD } ?: super.mediaType

    private val environment = Environment.fromOptions(options)
    /**
     * One base URL replaces both hosts. A value that is not a String is ignored.
     */
    private val baseUrl = options[InternalOption.ID_PLAYBACK_BASE_URL.value] as? String

    override fun render() {
        // Here source is the video id, e.g. "123" requests {host}/videos/123.
        request("${baseUrl ?: environment.video}/videos/$source", null) { video ->
            val token = options[PlayerOption.TOKEN.value] as? String
            // Without a token, the request is sent with no cookie.
            request("${baseUrl ?: environment.security}/videos/$source", token?.let { "GLBID=$it" }) { authorization ->
                playAuthorized(video, authorization)
            }
        }
    }

    private fun playAuthorized(video: JSONObject, authorization: JSONObject) {
        // getJSONObject throws when "resource" is missing. The catch in request turns that into
        // PLAYBACK_ERROR.
        val info = videoInfo(video, authorization.getJSONObject("resource"))
        val user = authorization.optJSONObject("user")?.let {
            // A user exists only when "user" is an object. Its "id" is required, and an empty name
            // becomes a null displayName.
            UserInfo(it.getString("id")).apply { displayName = it.optString("name").ifEmpty { null } }
        }
        val ad = video.optJSONObject("ad")
        // Each missing or empty ad field becomes null, and a video with no "ad" gives all nulls.
        val adInfo = ParcelableInfo().apply {
            accountId = ad?.optString("account")?.ifEmpty { null }
            adUnit = ad?.optString("unit")?.ifEmpty { null }
            cmsId = ad?.optString("cms")?.ifEmpty { null }
            customParams = ad?.optString("custom_params")?.ifEmpty { null }
        }
        // The URL is built before videoInfo is stored or the event is sent, so if building it
        // throws, videoInfo stays null and the plugins hear nothing.
        val streamUrl = StreamUrlBuilder().buildUrl(info, user)
        videoInfo = info
        // Plugins receive the metadata before the stream starts preparing.
        trigger(MetadataEvent.DID_LOAD_MEDIA_METADATA.value, Bundle().apply {
            putParcelable("videoInfo", info)
            putParcelable("userInfo", user)
            putParcelable("adInfo", adInfo)
        })
        // The inherited prepareSource releases any earlier player before opening this URL.
        prepareSource(streamUrl)
    }

    /**
     * "id" and "title" are required and throw when missing. The other fields default to 0, "" or
     * false, some empty strings become null, and serviceId is null when absent.
     */
    private fun videoInfo(video: JSONObject, resource: JSONObject) = VideoInfo(
        videoId = video.getInt("id"),
        title = video.getString("title"),
        program = video.optString("program"),
        programId = video.optInt("program_id"),
        channel = video.optString("channel"),
        channelId = video.optInt("channel_id"),
        category = video.optString("category"),
        kind = video.optString("kind").ifEmpty { null },
        isLive = video.optString("type") == "Live",
        archived = video.optBoolean("archived"),
        subscriberOnly = video.optBoolean("subscriber_only"),
        duration = video.optInt("duration"),
        exhibitedAt = video.optString("exhibited_at"),
        createdAt = video.optString("created_at"),
        affiliateCode = video.optString("affiliate_code").ifEmpty { null },
        serviceId = if (video.has("service_id")) video.getInt("service_id") else null,
        thumbnails = video.optJSONObject("thumbnails")?.let { VideoThumbnails(it.getString("url")) }
    ).apply {
        val quality = options[PlayerOption.VIDEO_QUALITY.value] as? String
        // A quality such as "high" uses streams.high when that is non-empty. Otherwise the
        // required "url" is used.
        val url = quality?.let { resource.optJSONObject("streams")?.optString(it) }?.ifEmpty { null }
            ?: resource.getString("url")
        source = VideoSource(url, resource.optString("token").ifEmpty { null }, resource.optBoolean("hash_key"))
        // "_id" is required. The resource shares the URL and token chosen for the source.
        this.resource = MediaResource(resource.getString("_id")).also {
            it.url = url
            it.token = source?.token
            it.enabled = resource.optBoolean("encrypted")
            it.language = resource.optString("language").ifEmpty { null }
        }
        // A missing cdn reaches fromCdnName as an empty string.
        cdnProvider = CdnProvider.fromCdnName(resource.optString("cdn"))
        tokenId = resource.optString("token_id").ifEmpty { null }
        customTemplate = resource.optString("query_string_template").ifEmpty { null }
        isUserRequired = resource.optBoolean("user_required")
    }

    /** GETs a JSON object; any failure (status, parsing, the next step) ends the playback in ERROR. */
    private fun request(url: String, cookie: String?, next: (JSONObject) -> Unit) {
        SessionClient.asyncGet(url, cookie, object : SessionClient.RequestCallback() {
            override fun onSuccess(response: String) {
                // Anything thrown by parsing or by next, including playAuthorized, ends here.
                try {
                    next(JSONObject(response))
                } catch (e: Exception) {
                    // This path logs nothing and always uses Clappr's code.
                    failWith(io.clappr.player.base.ErrorCode.PLAYBACK_ERROR)
                }
            }

            override fun onError(exception: Exception) {
                Logger.error(name, "$url: $responseCode", exception)
                // For example, 401 gives AUTHENTICATION, 404 gives VIDEO_NOT_FOUND, and 500 or any
                // other code gives Clappr's PLAYBACK_ERROR.
                failWith(when (responseCode) {
                    401 -> ErrorCode.AUTHENTICATION
                    404 -> ErrorCode.VIDEO_NOT_FOUND
                    else -> io.clappr.player.base.ErrorCode.PLAYBACK_ERROR
                })
            }
        })
    }

    /**
     * The message comes from the player's ErrorCode.messageFor, even for Clappr's code.
     */
    private fun failWith(code: Int) = fail(ErrorCode.messageFor(code), code)
}
