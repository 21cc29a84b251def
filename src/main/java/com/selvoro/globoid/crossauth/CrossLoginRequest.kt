/*
 * Groups the product name, service ID and user code of one login request.
 */
package com.selvoro.globoid.crossauth

data class CrossLoginRequest(
    val productName: String,
    val serviceID: String,
    val userCode: String)
