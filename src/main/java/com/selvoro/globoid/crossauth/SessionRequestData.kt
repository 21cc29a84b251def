/*
 * Groups the product name, device name and service ID, plus whether the session is authorized.
 */
package com.selvoro.globoid.crossauth

data class SessionRequestData(
    val productName: String,
    val deviceName: String,
    val serviceID: String,
    val authorized: Boolean)
