package tv.com.selvoro.sessioncontroller.domain

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * {
 *       "ceid": "0050",
 *       "name": "GloboNews",
 *       "id_globo_videos": 161,
 *       "service_id": 189278
 * }
 */
data class Channel (

    val ceid: String,

    val name: String,
    @SerializedName("id_globo_videos")
    val idGloboVideos: Long,

    @SerializedName("service_id")
    val serviceID: Long? = null

) : Serializable
