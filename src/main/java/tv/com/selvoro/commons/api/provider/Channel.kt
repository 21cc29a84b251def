/*
 * Gson-mapped channel record; idGloboVideos and serviceID read snake_case JSON keys, and serviceID
 * may be null.
 */
package tv.com.selvoro.commons.api.provider

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Channel(val ceid: String,
                   val name: String,
                   @SerializedName("id_globo_videos") val idGloboVideos: Long,
                   @SerializedName("service_id") val serviceID: Long? = null): Serializable
