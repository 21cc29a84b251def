// Stand-in for Clappr (io.clappr.player): a UI plugin of the core (built by the Loader with the Core).
package io.clappr.player.plugin.core

import io.clappr.player.components.Core
import io.clappr.player.plugin.UIPlugin

open class UICorePlugin(val core: Core) : UIPlugin()
