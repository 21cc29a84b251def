package tv.com.selvoro.sessioncontroller.domain

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 *{
 *   "ueid": "0320",
 *   "name": "..",
 *   "slug": "sky",
 *   "image_white": "..",
 *   "image": "..",
 *   "association_date": "2016-08-31 20:32:55",
 *   "update_date": "2017-02-21 03:58:12",
 *   "is_owner": true,
 *   "channels": [..]
 *}
 */
data class ProviderAccount (

        val ueid: String,

        val name: String,

        val slug: String,

        @SerializedName("image_white")
        val imageWhite: String,

        val image: String,

        @SerializedName("association_date")
        val associationDate: String,

        @SerializedName("update_date")
        val updateDate: String,

        @SerializedName("is_owner")
        val isOwner: Boolean,

        val channels: List<Channel>

) : Serializable
