/*
 * Signals that a given user code was not found, using a fixed message.
 */
package com.selvoro.globoid.crossauth

internal class InvalidUserCodeException : Exception("Given user code not found")
