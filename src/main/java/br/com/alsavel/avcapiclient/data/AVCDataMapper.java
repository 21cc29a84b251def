/*
 * Turns the network AVCModel into the domain AVCEntity. It picks a redirect type from the redirect
 * fields, maps the numeric level to AVCLevel unless the app is already updated, and copies the
 * message. The ads flag is read back from Prefs rather than from the model, so the caller must
 * store it first, as AVCRepository does.
 */
package br.com.alsavel.avcapiclient.data;

import android.support.annotation.NonNull;

import br.com.alsavel.avcapiclient.domain.level.AVCEntity;
import br.com.alsavel.avcapiclient.domain.level.AVCLevel;
import br.com.alsavel.avcapiclient.domain.redirect.AVCRedirectEntity;
import br.com.alsavel.avcapiclient.domain.redirect.AVCRedirectType;

class AVCDataMapper {

    static AVCEntity avcModelToAVCEntity(@NonNull AVCModel avcModel) {

        AVCEntity lEntity = new AVCEntity();

        if (avcModel.redirect != null) {
            AVCRedirectModel lModelRed = avcModel.redirect;
            AVCRedirectEntity lEntityRed =  new AVCRedirectEntity();
            // A non-empty url wins over the store package. When both are null or empty, the
            // redirect keeps only its product name, and its type and path stay unset.
            if (lModelRed.url != null && !lModelRed.url.isEmpty()) {
                lEntityRed.type = AVCRedirectType.SITE;
                lEntityRed.path = lModelRed.url;
            } else if (lModelRed.androidPackage != null && !lModelRed.androidPackage.isEmpty()) {
                lEntityRed.type = AVCRedirectType.APP;
                lEntityRed.path = lModelRed.androidPackage;
            }
            lEntityRed.productName = lModelRed.productName;
            lEntity.redirectEntity = lEntityRed;
        }

        if (avcModel.isUpdated) {
            lEntity.avcLevel = AVCLevel.UP_TO_DATE;
        } else {
            // Only 0 to 3 are mapped, so level 2 gives CRITICAL, while any other number leaves
            // avcLevel unset.
            switch (avcModel.levelNumber) {
                case 0:
                    lEntity.avcLevel = AVCLevel.SIMPLE;
                    break;
                case 1:
                    lEntity.avcLevel = AVCLevel.MEDIUM;
                    break;
                case 2:
                    lEntity.avcLevel = AVCLevel.CRITICAL;
                    break;
                case 3:
                    lEntity.avcLevel = AVCLevel.DEATH;
                    break;
            }
        }

        lEntity.message = avcModel.message;
        boolean isEnabled = Prefs.isAdsEnabled();
        lEntity.isAdsEnabled = isEnabled;
        return lEntity;
    }
}
