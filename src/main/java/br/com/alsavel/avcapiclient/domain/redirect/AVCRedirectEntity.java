package br.com.alsavel.avcapiclient.domain.redirect;

import java.io.Serializable;

/**
 * Where the user is sent to update; Serializable like AVCEntity, which holds it.
 */
public class AVCRedirectEntity implements Serializable {
    /**
     * Null when the redirect has neither a url nor a package.
     */
    public AVCRedirectType type;
    /**
     * Read it with type: a url when SITE, an Android package name when APP.
     */
    public String path;
    public String productName;

    @Override
    public String toString() {
        return "AVCRedirectEntity{" +
                "type=" + type +
                ", path='" + path + '\'' +
                ", productName='" + productName + '\'' +
                '}';
    }
}
