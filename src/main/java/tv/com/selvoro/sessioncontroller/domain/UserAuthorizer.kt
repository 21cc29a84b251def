/*
 * Holds an authorizer's identity, names, image URLs and the product channels it allows, and lets
 * callers look up the channel for one service.
 */
package tv.com.selvoro.sessioncontroller.domain

import java.io.Serializable

data class UserAuthorizer(val isOwner: Boolean,
                          val ueid: String,
                          val slug: String,
                          val name: String,
                          val imageUrl: String,
                          val whiteImageUrl: String,
                          val allowedProducts: List<ProductChannel>) : Serializable {

    fun channelForService(serviceID: String): ProductChannel? {
        // Returns the first channel whose serviceID matches, so any later duplicates are ignored;
        // returns null when nothing matches or the list is empty.
        return allowedProducts.firstOrNull { it.serviceID == serviceID }
    }
}
