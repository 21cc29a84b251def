package com.selvoro.video.player.plugin.control.modal

import io.clappr.player.components.MediaOption

/** A row of an option list: the title shown for a playback's media option. */
data class MediaOptionItem(val title: String?, val mediaOption: MediaOption)
