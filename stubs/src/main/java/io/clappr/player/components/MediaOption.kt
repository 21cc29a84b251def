// Stand-in for Clappr (io.clappr.player): a choice a playback offers (an audio track, a subtitle) and its kind.
package io.clappr.player.components

class MediaOption(val name: String, val type: MediaOptionType)

enum class MediaOptionType { AUDIO, SUBTITLE }
