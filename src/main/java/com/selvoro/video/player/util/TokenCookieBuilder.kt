/*
 * Builds a cookie from the container's token option: null without a token, a name carrying the
 * video's tokenId when set, otherwise GLBID.
 */
package com.selvoro.video.player.util

import com.selvoro.video.player.PlayerOption
import com.selvoro.video.player.plugin.container.VideoInfo

import io.clappr.player.components.Container

object TokenCookieBuilder {
  fun buildTokenCookie(container: Container, videoInfo: VideoInfo?): String? {
    val token = container.options[PlayerOption.TOKEN.value]
    return token?.let {
      if (videoInfo != null && videoInfo.tokenId != null) {
        String.format("WMPTOKEN_%s=%s", videoInfo.tokenId, token)
      } else {
        String.format("GLBID=%s", token)
      }
    }
  }
}
