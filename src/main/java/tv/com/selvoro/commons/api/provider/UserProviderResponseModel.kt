/*
 * Top-level response body that maps the provider_accounts JSON array to ProviderAccount objects.
 */
package tv.com.selvoro.commons.api.provider

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class UserProviderResponseModel (@SerializedName("provider_accounts") val providerAccounts: List<ProviderAccount>): Serializable
