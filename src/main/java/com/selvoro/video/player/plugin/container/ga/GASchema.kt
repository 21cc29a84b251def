/*
 * Fills a Google Analytics event builder with the custom parameters, custom dimensions and custom
 * metrics for one video playback hit. Each add method reads the session's video info, the player
 * options and the Android context, then writes through a private setter that skips blank or
 * non-positive values. The dimension and parameter methods require session.getVideoInfo() to be
 * non-null, since they dereference it with !!. Bucket metrics write to the session's milestone
 * collection, so calling the metric method more than once per event changes later results.
 */
package com.selvoro.video.player.plugin.container.ga

import android.content.Context
import android.os.Build
import android.support.annotation.Keep
import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.R
import com.selvoro.video.player.plugin.container.VideoInfo
import com.selvoro.video.player.util.DeviceUtils
import com.selvoro.video.player.util.TimeRangeFormatter
import com.google.android.gms.analytics.HitBuilders
import io.clappr.player.base.Options

@Keep
class GASchema {
    /**
     * Each id is passed unchanged to setCustomDimension as the dimension index.
     */
    @Keep
    enum class GACustomDimensionIds(val id: Int) {
        AMBIENT(1),
        PLATFORM(36),
        PLATFORM_MANUFACTURER(37),
        ARCHIVED(100),
        SUBSCRIBER_ONLY(101),
        VIDEO_ID(102),
        CHANNEL(103),
        PROGRAM(104),
        EPISODE_NAME(105),
        DOMAIN(106),
        KIND(107),
        CATEGORY(108),
        LENGTH_RANGE(109),
        GSAT_OP(110),
        PRODUTC_ISP(111),
        CHANNEL_ID(112),
        PROGRAM_ID(113),
        KEEP_WATCHING(114),
        AD_LOAD_ERROR(115),
        EXHIBITED_AT(116),
        CREATED_AT(117),
        LENGTH(118),
        AUTO_PLAY(119),
        QUALITY(120),
        PLAYER_VERSION(121),
        SCHEMA_VERSION(122),
        AFFILIATE_CODE(123),
        SERVICE_ID(124)
    }

    /**
     * Each id is passed to setCustomMetric as the metric index; the values sent are counts or
     * seconds, never zero.
     */
    @Keep
    enum class GACustomMetricIds(val id: Int) {
        VIDEO_START(100),
        VIDEO_PLAYTIME(101),
        VIDEO_COMPLETE(102),
        VIDEO_BUCKET10(103),
        VIDEO_BUCKET25(104),
        VIDEO_BUCKET50(105),
        VIDEO_BUCKET75(106),
        VIDEO_BUCKET90(107),
        VIDEO_BUCKET100(108),
        VIDEO_SEEK(109),
        VIDEO_LOAD(110),
        VIDEO_LOADTIME(111)
    }

    /**
     * Short parameter keys, sent through EventBuilder.set with a leading ampersand, as the
     * Analytics SDK expects for raw hit fields.
     */
    @Keep
    enum class GACustomParamIds(val id: String) {
        CLIENT_ID("cid"),
        TRACK_ID("tid"),
        EVENT_CATEGORY("ec"),
        EVENT_ACTION("ea"),
        EVENT_LABEL("el"),
        NON_INTERACTION("ni"),
        APP_NAME("an"),
        APP_ID("aid"),
        APP_VERSION("av"),
        CACHE_BUSTER("z");
    }

    companion object {
        /**
         * Mutable and shared by every hit, so a change here alters the SCHEMA_VERSION dimension of
         * all later events.
         */
        var schemaVersion = "2.0"
        /**
         * Not blank, so dimensions falling back to it are still sent rather than dropped.
         */
        private var UNKONWN_VALUE = "undefined"
        /**
         * Blank, so setDimension drops any dimension that falls back to it.
         */
        private var EMPTY_VALUE = ""
        /**
         * Keys are matched after lowercasing the video kind; kinds not listed here pass through
         * unchanged.
         */
        private val kindMap = hashMapOf("excerpt" to "short",
                "segment" to "short",
                "episode" to "full")

        /**
         * The track id is not set here; addGATrackId must be called separately for the hit to
         * carry it.
         */
        @JvmStatic
        fun addGACustomParamData(eventBuilder: HitBuilders.EventBuilder, context: Context?, action: GAAction, session: GAPlugin.PlaybackSession, options: Options) {
            session.getVideoInfo()!!.apply {
                setParam(eventBuilder, GACustomParamIds.CLIENT_ID, options[PlayerOption.GA_CLIENT_ID.value]?.toString().orEmpty())
                setParam(eventBuilder, GACustomParamIds.EVENT_CATEGORY, "video")
                setParam(eventBuilder, GACustomParamIds.EVENT_ACTION, action.formattedName)
                // Milestone hits get a label such as "minute - 3" from the session's milestone;
                // all other actions use the video title.
                setParam(eventBuilder, GACustomParamIds.EVENT_LABEL, if (action == GAAction.MILESTONE) "minute - ${session.getMilestone()}" else title)
                setParam(eventBuilder, GACustomParamIds.NON_INTERACTION, action.nonIteractionEvent.toString())
                // With a null context this resolves to an empty string, so setParam leaves the app
                // name out.
                setParam(eventBuilder, GACustomParamIds.APP_NAME, context?.applicationInfo?.loadLabel(context.packageManager)?.toString() ?: "")
                setParam(eventBuilder, GACustomParamIds.APP_ID, context?.packageName ?: "")
                setParam(eventBuilder, GACustomParamIds.APP_VERSION, context?.packageManager?.getPackageInfo(context.packageName, 0)?.versionName ?: "")
                // The current time in milliseconds makes each hit's URL distinct so it is not
                // served from a cache.
                setParam(eventBuilder, GACustomParamIds.CACHE_BUSTER, System.currentTimeMillis().toString())
            }
        }

        @JvmStatic
        fun addGACustomDimensionData(eventBuilder: HitBuilders.EventBuilder, context: Context?, session: GAPlugin.PlaybackSession, options: Options) {
            session.getVideoInfo()!!.apply {
                setDimension(eventBuilder, GACustomDimensionIds.AMBIENT, "app")
                setDimension(eventBuilder, GACustomDimensionIds.PLATFORM, getResourceString(R.string.app_platform, context))
                // The manufacturer is reported only on Android TV; elsewhere the empty value makes
                // setDimension skip it.
                setDimension(eventBuilder, GACustomDimensionIds.PLATFORM_MANUFACTURER, if (DeviceUtils.isRunningInAndroidTv(context)) Build.MANUFACTURER else "")
                setDimension(eventBuilder, GACustomDimensionIds.ARCHIVED, if (archived) "acervo" else "grade")
                setDimension(eventBuilder, GACustomDimensionIds.SUBSCRIBER_ONLY, if (subscriberOnly) "fechado" else "aberto")
                setDimension(eventBuilder, GACustomDimensionIds.VIDEO_ID, videoId.toString())
                setDimension(eventBuilder, GACustomDimensionIds.CHANNEL, channel)
                setDimension(eventBuilder, GACustomDimensionIds.PROGRAM, program)
                setDimension(eventBuilder, GACustomDimensionIds.EPISODE_NAME, title)
                // Joins the package name with the app_domain resource string; a null context
                // yields "undefined" instead.
                setDimension(eventBuilder, GACustomDimensionIds.DOMAIN, context?.let { context.packageName?.let { "${it}${getResourceString(R.string.app_domain, context)}" } } ?: UNKONWN_VALUE)
                // For example kind "Episode" becomes "episode", maps to "full"; kind "Trailer" has
                // no mapping and becomes "trailer"; a null kind gives "" and is skipped.
                setDimension(eventBuilder, GACustomDimensionIds.KIND, getFormattedVideoKind(this).lowercase())
                setDimension(eventBuilder, GACustomDimensionIds.CATEGORY, category.lowercase())
                // Live streams send no length range because the empty string is dropped.
                setDimension(eventBuilder, GACustomDimensionIds.LENGTH_RANGE, if (isLive) "" else TimeRangeFormatter.formatDurationRange(duration))
                setDimension(eventBuilder, GACustomDimensionIds.GSAT_OP, options[PlayerOption.PAY_TV_SERVICE_PROVIDER.value]?.toString()?.lowercase().orEmpty())
                setDimension(eventBuilder, GACustomDimensionIds.PRODUTC_ISP, session.getUserInfo()?.displayName ?: UNKONWN_VALUE)
                setDimension(eventBuilder, GACustomDimensionIds.CHANNEL_ID, channelId.toString())
                setDimension(eventBuilder, GACustomDimensionIds.PROGRAM_ID, programId.toString())
                // True when the session was started from a saved position.
                setDimension(eventBuilder, GACustomDimensionIds.KEEP_WATCHING, session.isStartAtSet().toString())
                setDimension(eventBuilder, GACustomDimensionIds.AD_LOAD_ERROR, false.toString())
                setDimension(eventBuilder, GACustomDimensionIds.EXHIBITED_AT, exhibitedAt)
                setDimension(eventBuilder, GACustomDimensionIds.CREATED_AT, createdAt)
                // Duration divided by 1000, the same conversion markBucket uses for seconds.
                setDimension(eventBuilder, GACustomDimensionIds.LENGTH, (duration / 1000).toString())
                setDimension(eventBuilder, GACustomDimensionIds.AUTO_PLAY, true.toString())
                setDimension(eventBuilder, GACustomDimensionIds.QUALITY, options[PlayerOption.VIDEO_QUALITY.value]?.toString()?.lowercase().orEmpty())
                setDimension(eventBuilder, GACustomDimensionIds.PLAYER_VERSION, "5.6.0")
                setDimension(eventBuilder, GACustomDimensionIds.SCHEMA_VERSION, schemaVersion)
                setDimension(eventBuilder, GACustomDimensionIds.AFFILIATE_CODE, affiliateCode ?: UNKONWN_VALUE)
                setDimension(eventBuilder, GACustomDimensionIds.SERVICE_ID, serviceId?.toString() ?: EMPTY_VALUE)
            }
        }

        /**
         * Each metric is computed only when the action enables it; zeros are discarded by
         * setMetric, so only active metrics reach the hit.
         */
        @JvmStatic
        fun addGACustomMetricData(eventBuilder: HitBuilders.EventBuilder, action: GAAction, session: GAPlugin.PlaybackSession) {
            setMetric(eventBuilder, GACustomMetricIds.VIDEO_START, if (action.trackStart) 1 else 0)
            setMetric(eventBuilder, GACustomMetricIds.VIDEO_PLAYTIME, if (action.trackSecondsWatched) session.getWatchedSeconds() else 0)
            setMetric(eventBuilder, GACustomMetricIds.VIDEO_COMPLETE, if (action.trackComplete) 1 else 0)
            // All six thresholds are checked on the same hit, so if playback is past several
            // unmarked buckets, each of them reports 1 at once.
            setMetric(eventBuilder, GACustomMetricIds.VIDEO_BUCKET10, if (action.calculateBucket) markBucket(10, session) else 0)
            setMetric(eventBuilder, GACustomMetricIds.VIDEO_BUCKET25, if (action.calculateBucket) markBucket(25, session) else 0)
            setMetric(eventBuilder, GACustomMetricIds.VIDEO_BUCKET50, if (action.calculateBucket) markBucket(50, session) else 0)
            setMetric(eventBuilder, GACustomMetricIds.VIDEO_BUCKET75, if (action.calculateBucket) markBucket(75, session) else 0)
            setMetric(eventBuilder, GACustomMetricIds.VIDEO_BUCKET90, if (action.calculateBucket) markBucket(90, session) else 0)
            setMetric(eventBuilder, GACustomMetricIds.VIDEO_BUCKET100, if (action.calculateBucket) markBucket(100, session) else 0)
            // Counts a seek only when the action tracks seeks and the session is currently
            // seeking.
            setMetric(eventBuilder, GACustomMetricIds.VIDEO_SEEK, if (action.trackSeek && session.isSeeking()) 1 else 0)
            // A load counts only when the last playback time is positive; the load time below is
            // then sent, and a zero time is dropped.
            setMetric(eventBuilder, GACustomMetricIds.VIDEO_LOAD, if (action.trackLoading && session.getLastPlaybackSeconds() > 0) 1 else 0)
            setMetric(eventBuilder, GACustomMetricIds.VIDEO_LOADTIME, if (action.trackLoading) session.getLastPlaybackSeconds() else 0)
        }

        @JvmStatic
        fun addGATrackId(eventBuilder: HitBuilders.EventBuilder, trackId: String) {
            setParam(eventBuilder, GACustomParamIds.TRACK_ID, trackId)
        }

        /**
         * Blank or whitespace-only values are skipped, leaving the dimension unset on the hit.
         */
        private fun setDimension(eventBuilder: HitBuilders.EventBuilder, dimension: GACustomDimensionIds, value: String) {
            if (value.isNotBlank()) eventBuilder.setCustomDimension(dimension.id, value)
        }

        /**
         * Values of zero or less are skipped; any Number is converted to float first.
         */
        private fun setMetric(eventBuilder: HitBuilders.EventBuilder, metric: GACustomMetricIds, value: Number) {
            if (value.toFloat() > 0) eventBuilder.setCustomMetric(metric.id, value.toFloat())
        }

        /**
         * Blank values are skipped; the key gets the ampersand prefix required for raw parameters.
         */
        private fun setParam(eventBuilder: HitBuilders.EventBuilder, param: GACustomParamIds, value: String) {
            if (value.isNotBlank()) eventBuilder.set("&${param.id}", value)
        }

        // Returns 1 only the first time the watched share of the video reaches the given percentage
        private fun markBucket(bucketPercentage: Int, session: GAPlugin.PlaybackSession): Int {
            val durationSeconds = session.getVideoInfo()!!.duration / 1000
            // The positive-duration check avoids dividing by zero when the duration is unknown or
            // shorter than one second.
            if (durationSeconds > 0 && session.getSegmentSeconds() / durationSeconds * 100 >= bucketPercentage && !session.getMilestones().contains(bucketPercentage)) {
                // Recording the threshold in the session's shared collection makes every later
                // call for this bucket return 0.
                session.getMilestones().add(bucketPercentage)
                return 1
            }

            return 0
        }

        private fun getResourceString(resourceId: Int, context: Context?): String {
            // Returns an empty string when no context is available, which callers treat as a value
            // to skip.
            return context?.getString(resourceId) ?: ""
        }

        private fun getFormattedVideoKind(videoInfo: VideoInfo): String {
            // Returns an empty string for a null kind; a mapped or unmapped kind keeps the case
            // from kindMap or the original.
            return videoInfo.kind?.let { kindMap[it.lowercase()] ?: it } ?: ""
        }
    }
}
