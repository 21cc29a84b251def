/*
 * Gson maps the JSON provider_accounts field, through SerializedName, onto this list of
 * ProviderAccount values.
 */
package tv.com.selvoro.sessioncontroller.domain

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class UserProviderResponseModel(
    @SerializedName("provider_accounts")
    val providerAccounts: List<ProviderAccount>
) : Serializable
