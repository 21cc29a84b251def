package br.tv.horizonte.combate.vod.android.player;

import com.selvoro.video.player.base.ErrorCode;

/**
 * Playback errors the screens report: each has the player's error code (no connection is the
 * device's own state, so it has none) and the text shown to the user.
 */
public enum PlayerError {
    NO_CONNECTION(-1, "Sem conexão com a internet. Verifique sua conexão e tente novamente."),
    GEOBLOCK(ErrorCode.INSTANCE.getGEOBLOCK()),
    GEOFENCING(ErrorCode.INSTANCE.getGEOFENCING()),
    LOCATION_UNAVAILABLE(ErrorCode.INSTANCE.getLOCATION_UNAVAILABLE()),
    SIMULTANEOUS_ACCESS(ErrorCode.INSTANCE.getSIMULTANEOUS_ACCESS()),
    VIDEO_NOT_FOUND(ErrorCode.INSTANCE.getVIDEO_NOT_FOUND()),
    AUTHENTICATION(ErrorCode.INSTANCE.getAUTHENTICATION()),
    /**
     * GENERIC has code 0 and takes its text from ErrorCode.messageFor(0).
     */
    GENERIC(0);

    public final int code;
    public final String message;

    /**
     * For player codes, the shown text comes from ErrorCode, so it follows the player library's
     * wording.
     */
    PlayerError(int code) {
        this(code, ErrorCode.INSTANCE.messageFor(code));
    }

    PlayerError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
