/*
 * Defines the numeric player error codes 1000 to 1007. Each code maps to two strings: a
 * user-facing message in Portuguese and a short internal tag. Codes outside this set get a generic
 * message and the "load-error" tag.
 */
package com.selvoro.video.player.base

import android.support.annotation.Keep

@Keep
object ErrorCode {
    /**
     * These are plain vals, not consts, so each when below compares the argument against them by
     * equality, in order.
     */
    val AUTHENTICATION = 1000
    val DEVICE_UNAUTHORIZED = 1001
    val GEOBLOCK = 1002
    val SIMULTANEOUS_ACCESS = 1003
    val VIDEO_NOT_FOUND = 1004
    val LOCATION_UNAVAILABLE = 1005
    val GEOFENCING = 1006
    val RESTRICTED_CONTENT = 1007

    /**
     * Any code not listed here, including Clappr's own codes, falls to the generic final message.
     */
    fun messageFor(errorCode: Int): String {
        return when (errorCode) {
            AUTHENTICATION -> "Conteúdo disponível apenas para assinantes"
            DEVICE_UNAUTHORIZED -> "Conteúdo disponível apenas" +
                " para dispositivos cadastrados"
            GEOBLOCK -> "O vídeo não pode ser exibido nesta região"
            SIMULTANEOUS_ACCESS -> "Já existe um assinate assistindo aos vídeos com este login e senha." +
                " Verifique se você não está acessando o vídeo em mais de um dispositivo."
            VIDEO_NOT_FOUND -> "Vídeo não encontrado"
            LOCATION_UNAVAILABLE -> "Conteúdo disponível apenas" +
                " com informação de localização"
            RESTRICTED_CONTENT -> "Este vídeo possui restrições de exibição"
            GEOFENCING -> "O vídeo não esta disponível nesta localidade"
            else -> "Não foi possível exibir o vídeo"
        }
    }

    /**
     * The Clappr PLAYBACK_ERROR code and every unknown code both give "load-error". For example,
     * 1002 gives "GB" and 9999 gives "load-error".
     */
    internal fun errorInternalDescription(code: Int): String = when (code) {
        AUTHENTICATION -> "AUT"
        DEVICE_UNAUTHORIZED -> "DEV"
        GEOBLOCK -> "GB"
        VIDEO_NOT_FOUND -> "NF"
        SIMULTANEOUS_ACCESS -> "simultaneous-access"
        GEOFENCING -> "geofencing"
        LOCATION_UNAVAILABLE -> "location-unavailable"
        RESTRICTED_CONTENT -> "restricted-content-error"
        io.clappr.player.base.ErrorCode.PLAYBACK_ERROR -> "load-error"
        else -> "load-error"
    }
}
