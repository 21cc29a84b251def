/*
 * Wraps an optional cause. The no-argument form uses a plain, message-less Exception as the cause.
 */
package com.selvoro.globoid.crossauth

internal class UnexpectedResponseException(inner: Exception?)
    : Exception("Unexpected response", inner) {

    constructor() : this(Exception())
}
