/*
 * Abstract base for UI core plugins that sit in the media control, giving each a Position and
 * Panel, both NONE until set, plus enabled and idle checks.
 */
package com.selvoro.video.player.plugin

import android.support.annotation.Keep
import io.clappr.player.components.Core
import io.clappr.player.components.Playback
import io.clappr.player.plugin.Plugin
import io.clappr.player.plugin.core.UICorePlugin

@Keep
abstract class MediaControlPlugin(core: Core) : UICorePlugin(core) {

    open var position = Position.NONE
    open var panel = Panel.NONE

    open val isEnabled: Boolean
        get() = state == Plugin.State.ENABLED

    /**
     * With no active playback both comparisons see null, so this is false rather than idle.
     */
    open val isPlaybackIdle: Boolean
        get() = core.activePlayback?.state == Playback.State.IDLE || core.activePlayback?.state == Playback.State.NONE

    @Keep
    enum class Position {
        LEFT, RIGHT, NONE
    }

    @Keep
    enum class Panel {
        TOP, BOTTOM, CENTER, NONE
    }
}
