// Stand-in for Clappr (io.clappr.player): the player's options, a map of named values plus the source to
// play and its mime type. ClapprOption: the option names Clappr itself reads.
package io.clappr.player.base

class Options(
    var source: String? = null,
    var mimeType: String? = null,
    val options: HashMap<String, Any> = HashMap()
) : MutableMap<String, Any> by options

enum class ClapprOption(val value: String) {
    /** Position in seconds where the first play of a source starts. */
    START_AT("startAt")
}
