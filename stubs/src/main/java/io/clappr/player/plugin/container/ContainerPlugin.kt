// Stand-in for Clappr (io.clappr.player): a plugin of a container (built by the Loader with each Container).
package io.clappr.player.plugin.container

import io.clappr.player.components.Container
import io.clappr.player.plugin.Plugin

open class ContainerPlugin(val container: Container) : Plugin()
