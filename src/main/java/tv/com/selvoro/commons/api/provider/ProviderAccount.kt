/*
 * Gson-mapped record of one provider account, holding its owner flag, its channels, and its
 * association and update dates.
 */
package tv.com.selvoro.commons.api.provider

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ProviderAccount(val ueid: String,
                           val name: String,
                           val slug: String,
                           val image: String,
                           @SerializedName("association_date") val associationDate: String,
                           @SerializedName("update_date") val updateDate: String,
                           @SerializedName("is_owner") val isOwner: Boolean,
                           val channels: List<Channel>): Serializable
