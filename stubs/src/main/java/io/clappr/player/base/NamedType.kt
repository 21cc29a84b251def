// Stand-in for Clappr (io.clappr.player): implemented by the companion objects of plugins and playbacks; the
// Loader registers and finds them by this name.
package io.clappr.player.base

interface NamedType {
    val name: String?
}
