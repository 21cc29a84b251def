/*
 * Builds a stream URL by filling a query-string template and appending it to the source's base
 * URL. The key is the source token itself for Akamai sources and the hashed token otherwise. The
 * template is the video's custom template if one is set. Otherwise it is chosen by whether a user
 * is required or the source has a hash key.
 */
package com.selvoro.video.player.network;

import com.selvoro.video.player.network.token.TokenHasher;
import com.selvoro.video.player.plugin.container.CdnProvider;
import com.selvoro.video.player.plugin.container.UserInfo;
import com.selvoro.video.player.plugin.container.VideoInfo;

public class StreamUrlBuilder {

    private TokenHasher hasher;

    public StreamUrlBuilder() {
        this(new TokenHasher());
    }

    public StreamUrlBuilder(TokenHasher hasher) {
        this.hasher = hasher;
    }

    private String resolveKey(VideoInfo videoInfo) throws TokenHasher.TokenException {
        return (CdnProvider.AKAMAI == videoInfo.getCdnProvider()) ? videoInfo.getSource().getToken()
                : hasher.hash(videoInfo.getSource().getToken());
    }

    public String buildUrl(VideoInfo videoInfo, UserInfo userInfo) throws TokenHasher.TokenException {

        boolean closed = videoInfo.isClosed();
        String userId = (userInfo != null) ? userInfo.getUserId() : null;

        String key = resolveKey(videoInfo);

        String defaultTemplate = "{{hash}}&k={{key}}";

        if (videoInfo.isUserRequired()) {
            defaultTemplate = "h={{hash}}&u={{user}}&a={{openClosed}}&k={{key}}";

        } else if (videoInfo.getSource().hasHashKey()) {
            defaultTemplate = "h={{hash}}&k={{key}}";
        }

        String template = (videoInfo.getCustomTemplate() != null) ? videoInfo.getCustomTemplate() : defaultTemplate;

        // {{token}} and {{hash}} both take the key, while {{key}} becomes the literal "app".
        template = template.replaceAll("\\{\\{token\\}\\}", key);
        template = template.replaceAll("\\{\\{hash\\}\\}", key);
        template = template.replaceAll("\\{\\{key\\}\\}", "app");

        if (userId != null) {
            template = template.replaceAll("\\{\\{user\\}\\}", userId);
        }

        // Example: a closed video that requires user 42, with key K, gives "h=K&u=42&a=F&k=app".
        // An open video gives a=A.
        template = template.replaceAll("\\{\\{openClosed\\}\\}", closed ? "F" : "A");
        // Blanks leftover placeholders such as {{user}} when no user ID was given. The greedy
        // match runs from the first remaining {{ to the last }}.
        template = template.replaceAll("\\{\\{.*\\}\\}", "");

        String tokenizedUrl;

        // An empty template yields the bare base URL with no "?".
        if (template.length() == 0) {
            tokenizedUrl = videoInfo.getSource().getBaseUrl();

        } else {
            tokenizedUrl = String.format("%s?%s", videoInfo.getSource().getBaseUrl(), template);
        }

        return tokenizedUrl;
    }

}
