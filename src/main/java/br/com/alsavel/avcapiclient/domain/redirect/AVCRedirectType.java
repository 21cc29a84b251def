package br.com.alsavel.avcapiclient.domain.redirect;

/**
 * SITE: the path is a url; APP: the path is an Android package.
 */
public enum AVCRedirectType {
    /**
     * There are only two kinds. A redirect with neither leaves its type null instead.
     */
    SITE,
    APP
}
