// Stand-in for Clappr (io.clappr.player): the registry of plugin and playback classes.
// Plugins are kept by name (a class registered under a name already taken replaces the earlier one, in its
// place); each core or container gets one of every plugin whose one-argument constructor takes it.
// Playbacks: the one registered last is asked first; the first whose companion (PlaybackSupportInterface)
// supports the source and mime type is built with (source, mimeType, options). Classes without a companion
// NamedType name are not registered.
package io.clappr.player.plugin

import io.clappr.player.base.BaseObject
import io.clappr.player.base.NamedType
import io.clappr.player.base.Options
import io.clappr.player.components.Playback
import io.clappr.player.components.PlaybackSupportInterface
import java.lang.reflect.InvocationTargetException
import kotlin.reflect.KClass
import kotlin.reflect.full.companionObjectInstance

object Loader {

    private val plugins = LinkedHashMap<String, KClass<out Plugin>>()
    private val playbacks = mutableListOf<KClass<out Playback>>()

    fun registerPlugin(pluginClass: KClass<out Plugin>): Boolean {
        val name = (pluginClass.companionObjectInstance as? NamedType)?.name ?: return false
        plugins[name] = pluginClass
        return true
    }

    fun registerPlayback(playbackClass: KClass<out Playback>): Boolean {
        if (playbackClass.companionObjectInstance !is PlaybackSupportInterface) return false
        playbacks.remove(playbackClass)
        playbacks.add(0, playbackClass)
        return true
    }

    fun loadPlugins(component: BaseObject): List<Plugin> = plugins.values.mapNotNull { pluginClass ->
        pluginClass.java.constructors
            .firstOrNull { it.parameterTypes.size == 1 && it.parameterTypes[0].isInstance(component) }
            ?.let { build(it, component) as Plugin }
    }

    fun loadPlayback(source: String, mimeType: String?, options: Options): Playback? {
        val chosen = playbacks.firstOrNull {
            (it.companionObjectInstance as PlaybackSupportInterface).supportsSource(source, mimeType)
        } ?: return null
        val constructor = chosen.java.constructors.first {
            it.parameterTypes.contentEquals(arrayOf(String::class.java, String::class.java, Options::class.java))
        }
        return build(constructor, source, mimeType, options) as Playback
    }

    private fun build(constructor: java.lang.reflect.Constructor<*>, vararg args: Any?): Any = try {
        constructor.newInstance(*args)
    } catch (e: InvocationTargetException) {
        throw e.cause ?: e
    }
}
