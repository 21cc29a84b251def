/*
 * Result of an AVC check as handed to AVCCallback: an optional redirect, the update level, the
 * server message and the ads flag. AVCDataMapper fills it through the empty constructor, and
 * AVCInteractor builds its fallback through the full one.
 */
package br.com.alsavel.avcapiclient.domain.level;

import br.com.alsavel.avcapiclient.domain.redirect.AVCRedirectEntity;

import java.io.Serializable;

public class AVCEntity implements Serializable {
    public AVCRedirectEntity redirectEntity;
    public AVCLevel avcLevel;
    public String message;
    public boolean isAdsEnabled;

    public AVCEntity(AVCRedirectEntity redirectEntity, AVCLevel avcLevel, String message, boolean isAdsEnabled) {
        this.redirectEntity = redirectEntity;
        this.avcLevel = avcLevel;
        this.message = message;
        this.isAdsEnabled = isAdsEnabled;
    }

    public AVCEntity() {

    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AVCEntity{");
        // A missing redirect prints as an empty string rather than as null.
        sb.append("redirectEntity=").append(redirectEntity != null ? redirectEntity.toString() : "");
        sb.append(", avcLevel=").append(avcLevel);
        sb.append(", message='").append(message).append('\'');
        sb.append(", isAdsEnabled ='").append(isAdsEnabled).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
