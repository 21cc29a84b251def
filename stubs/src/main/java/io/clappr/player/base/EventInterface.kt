// Stand-in for Clappr (io.clappr.player): what every object of the event bus offers. on/once register a
// handler on this object and return its id; off removes one by id; trigger calls this object's handlers for
// an event; listenTo/stopListening keep track of handlers this object put on others, so they can be dropped.
package io.clappr.player.base

import android.os.Bundle

interface EventInterface {
    fun on(eventName: String, handler: Callback): String
    fun once(eventName: String, handler: Callback): String
    fun off(listenId: String)
    fun trigger(eventName: String)
    fun trigger(eventName: String, userInfo: Bundle?)
    fun listenTo(obj: EventInterface, eventName: String, handler: Callback): String
    fun stopListening()
    fun stopListening(listenId: String?)
}
