// Stand-in for Clappr (io.clappr.player): the event bus object. Handlers run in the order they were added.
// trigger works on a snapshot: a handler added while an event is being delivered waits for the next trigger,
// and one removed meanwhile (off, stopListening) is not called. BaseObject.context is the app context the
// player's views and plugins use (set by Player.initialize).
package io.clappr.player.base

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import java.util.concurrent.atomic.AtomicLong

open class BaseObject : EventInterface {

    companion object {
        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        var context: Context? = null

        private val nextId = AtomicLong()
    }

    /** event name -> (listener id -> handler), in insertion order. */
    private val handlers = HashMap<String, LinkedHashMap<String, Callback>>()
    private val eventOf = HashMap<String, String>()
    /** ids of the handlers this object put on other objects through listenTo. */
    private val listening = LinkedHashMap<String, EventInterface>()

    override fun on(eventName: String, handler: Callback): String {
        val id = "listener" + nextId.incrementAndGet()
        handlers.getOrPut(eventName) { LinkedHashMap() }[id] = handler
        eventOf[id] = eventName
        return id
    }

    override fun once(eventName: String, handler: Callback): String {
        var id = ""
        id = on(eventName, Callback.wrap { bundle ->
            off(id)
            handler.invoke(bundle)
        })
        return id
    }

    override fun off(listenId: String) {
        val eventName = eventOf.remove(listenId) ?: return
        handlers[eventName]?.let {
            it.remove(listenId)
            if (it.isEmpty()) handlers.remove(eventName)
        }
    }

    override fun trigger(eventName: String) = trigger(eventName, null)

    override fun trigger(eventName: String, userInfo: Bundle?) {
        val snapshot = handlers[eventName]?.entries?.map { it.key to it.value } ?: return
        for ((id, handler) in snapshot) {
            if (eventOf.containsKey(id)) handler.invoke(userInfo)
        }
    }

    override fun listenTo(obj: EventInterface, eventName: String, handler: Callback): String {
        val id = obj.on(eventName, handler)
        listening[id] = obj
        return id
    }

    override fun stopListening() {
        val all = listening.entries.map { it.key to it.value }
        listening.clear()
        all.forEach { (id, obj) -> obj.off(id) }
    }

    override fun stopListening(listenId: String?) {
        if (listenId == null) return stopListening()
        listening.remove(listenId)?.off(listenId)
    }
}
