// Stand-in for Clappr (io.clappr.player): the plugin base. A plugin is an event-bus object attached to a core
// or a container; its name is its companion's NamedType name. destroy() drops the handlers it put on others.
package io.clappr.player.plugin

import io.clappr.player.base.BaseObject
import io.clappr.player.base.NamedType
import kotlin.reflect.full.companionObjectInstance

open class Plugin : BaseObject() {

    enum class State { ENABLED, DISABLED }

    open var state: State = State.ENABLED

    open val name: String
        get() = (this::class.companionObjectInstance as? NamedType)?.name ?: javaClass.simpleName

    open fun destroy() {
        stopListening()
    }
}
