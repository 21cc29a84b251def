package com.selvoro.video.player.network.token

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * The stream hash of a resource token, for CDNs that take a hash rather than the token itself: the hex MD5 of
 * the token. No token, no hash.
 */
class TokenHasher {

    class TokenException(message: String, cause: Throwable? = null) : Exception(message, cause)

    @Throws(TokenException::class)
    fun hash(token: String?): String {
        /**
         * Empty counts as missing; an empty token would otherwise still hash.
         */
        if (token.isNullOrEmpty()) throw TokenException("No token to hash")
        val digest = try {
            MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            throw TokenException("No MD5", e)
        }
        /**
         * UTF-8 bytes; each digest byte becomes two lowercase hex digits, 32 characters in all.
         */
        return digest.digest(token.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
