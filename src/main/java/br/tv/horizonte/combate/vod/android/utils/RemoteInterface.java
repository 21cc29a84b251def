/*
 * Callback interface with one method that takes a video id as a String.
 */
package br.tv.horizonte.combate.vod.android.utils;

public interface RemoteInterface {
    void nextVideo(String idVideo);
}
