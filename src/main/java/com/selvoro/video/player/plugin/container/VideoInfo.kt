/*
 * Carries one video's metadata and its authorized resource across Parcels. The constructor fields
 * are fixed, and the resource fields are set after construction. writeToParcel and the private
 * Parcel constructor must read and write the same fields in the same order. Nullable values go
 * through ParcelUtils. A nested object is written as a leading key string, followed by its other
 * fields only when the object is non-null, and the reader reads those fields only when that key
 * comes back non-null.
 */
package com.selvoro.video.player.plugin.container

import android.os.Parcel
import android.os.Parcelable

/**
 * A video's metadata as the video API describes it (duration in ms; live when its type is "Live"), plus the
 * authorized resource the security API gave for it: the stream source, CDN, token id and query template.
 * "Closed" is subscriber-only content.
 */
class VideoInfo(
    val videoId: Int,
    val title: String,
    val program: String,
    val programId: Int,
    val channel: String,
    val channelId: Int,
    val category: String,
    val kind: String?,
    val isLive: Boolean,
    val archived: Boolean,
    val subscriberOnly: Boolean,
    val duration: Int,
    val exhibitedAt: String,
    val createdAt: String,
    val affiliateCode: String?,
    val serviceId: Int?,
    val thumbnails: VideoThumbnails?
) : Parcelable {

    /**
     * These are not set by the constructor. They are filled in later and also travel through the
     * Parcel.
     */
    var source: VideoSource? = null
    var resource: MediaResource? = null
    var cdnProvider: CdnProvider? = null
    var tokenId: String? = null
    var customTemplate: String? = null
    var isUserRequired: Boolean = false

    val isClosed: Boolean
        get() = subscriberOnly

    /**
     * This is null when no resource has been set.
     */
    val resourceId: String?
        get() = resource?.resourceId

    /**
     * The non-null strings use plain readString with `!!`. writeToParcel always writes them, so a
     * Parcel it produced never gives null here. Nullable values use ParcelUtils, matching the
     * writer.
     */
    private constructor(p: Parcel) : this(p.readInt(), p.readString()!!, p.readString()!!, p.readInt(), p.readString()!!,
        p.readInt(), p.readString()!!, ParcelUtils.readString(p), ParcelUtils.readBoolean(p), ParcelUtils.readBoolean(p),
        ParcelUtils.readBoolean(p), p.readInt(), p.readString()!!, p.readString()!!, ParcelUtils.readString(p),
        ParcelUtils.readInteger(p), ParcelUtils.readString(p)?.let { VideoThumbnails(it) }) {
        // When baseUrl reads back null, the token and hash flag were not written, so they are not
        // read. Kotlin evaluates arguments left to right, matching the write order: token, then
        // flag.
        source = ParcelUtils.readString(p)?.let { VideoSource(it, ParcelUtils.readString(p), ParcelUtils.readBoolean(p)) }
        // The same pattern as `source`: the resourceId decides whether url, token, enabled and
        // language follow, in that order.
        resource = ParcelUtils.readString(p)?.let {
            MediaResource(it).apply {
                url = ParcelUtils.readString(p)
                token = ParcelUtils.readString(p)
                enabled = ParcelUtils.readBoolean(p)
                language = ParcelUtils.readString(p)
            }
        }
        // Only the provider's cdnName is stored, and it is turned back into a provider with
        // fromCdnName.
        cdnProvider = ParcelUtils.readString(p)?.let { CdnProvider.fromCdnName(it) }
        tokenId = ParcelUtils.readString(p)
        customTemplate = ParcelUtils.readString(p)
        isUserRequired = ParcelUtils.readBoolean(p)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(videoId)
        dest.writeString(title)
        dest.writeString(program)
        dest.writeInt(programId)
        dest.writeString(channel)
        dest.writeInt(channelId)
        dest.writeString(category)
        ParcelUtils.writeString(dest, kind)
        ParcelUtils.writeBoolean(dest, isLive)
        ParcelUtils.writeBoolean(dest, archived)
        ParcelUtils.writeBoolean(dest, subscriberOnly)
        dest.writeInt(duration)
        dest.writeString(exhibitedAt)
        dest.writeString(createdAt)
        ParcelUtils.writeString(dest, affiliateCode)
        ParcelUtils.writeInteger(dest, serviceId)
        // Thumbnails are stored only as their url. The reader rebuilds them with
        // VideoThumbnails(url).
        ParcelUtils.writeString(dest, thumbnails?.url)
        // baseUrl is always written, null included, because the reader needs it to tell whether
        // the token and flag come next.
        ParcelUtils.writeString(dest, source?.baseUrl)
        source?.let {
            ParcelUtils.writeString(dest, it.token)
            ParcelUtils.writeBoolean(dest, it.hasHashKey())
        }
        ParcelUtils.writeString(dest, resource?.resourceId)
        resource?.let {
            ParcelUtils.writeString(dest, it.url)
            ParcelUtils.writeString(dest, it.token)
            ParcelUtils.writeBoolean(dest, it.enabled)
            ParcelUtils.writeString(dest, it.language)
        }
        ParcelUtils.writeString(dest, cdnProvider?.cdnName)
        ParcelUtils.writeString(dest, tokenId)
        ParcelUtils.writeString(dest, customTemplate)
        ParcelUtils.writeBoolean(dest, isUserRequired)
    }

    /**
     * 0 means the Parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoInfo> = object : Parcelable.Creator<VideoInfo> {
            override fun createFromParcel(source: Parcel) = VideoInfo(source)

            override fun newArray(size: Int) = arrayOfNulls<VideoInfo>(size)
        }
    }
}

/** Where a resource streams from (baseUrl) and the token that opens it; hashKey: the hash goes in as "h=". */
class VideoSource(val baseUrl: String, val token: String?, private val hashKey: Boolean) {
    /**
     * This exposes the private flag so that writeToParcel can store it.
     */
    fun hasHashKey() = hashKey
}

/** The base URL of a video's thumbnail sprites ({url}/x96/tile/{minute}.jpg). */
class VideoThumbnails(val url: String)
