// Stand-in for Clappr (io.clappr.player): the event names. Event: public events (playback, player);
// InternalEvent: events the core and containers send to plugins.
package io.clappr.player.base

enum class Event(val value: String) {
    READY("ready"),
    ERROR("error"),
    PLAYING("playing"),
    DID_COMPLETE("didComplete"),
    DID_PAUSE("didPause"),
    STALLED("stalled"),
    DID_STOP("didStop"),
    DID_SEEK("didSeek"),
    POSITION_UPDATE("positionUpdate"),
    WILL_PLAY("willPlay"),
    WILL_PAUSE("willPause"),
    WILL_SEEK("willSeek"),
    WILL_STOP("willStop"),
    REQUEST_FULLSCREEN("requestFullscreen"),
    EXIT_FULLSCREEN("exitFullscreen"),
    REQUEST_POSTER_UPDATE("requestPosterUpdate"),
    DID_UPDATE_POSTER("didUpdatePoster")
}

enum class InternalEvent(val value: String) {
    DID_CHANGE_ACTIVE_CONTAINER("didChangeActiveContainer"),
    DID_CHANGE_PLAYBACK("didChangePlayback"),
    DID_ENTER_FULLSCREEN("didEnterFullscreen"),
    DID_EXIT_FULLSCREEN("didExitFullscreen"),
    DID_LOAD_SOURCE("didLoadSource"),
    DID_UPDATE_OPTIONS("didUpdateOptions")
}
