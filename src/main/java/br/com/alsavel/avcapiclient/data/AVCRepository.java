/*
 * Implements the repository contract on top of AVCApiClient. It fetches the model, turns a
 * server-reported error into AVCException, saves the ads flag, and maps the model to an AVCEntity.
 */
package br.com.alsavel.avcapiclient.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.com.alsavel.avcapiclient.domain.AVCException;
import br.com.alsavel.avcapiclient.domain.AVCRepositoryContract;
import br.com.alsavel.avcapiclient.domain.level.AVCEntity;

public class AVCRepository implements AVCRepositoryContract {

    private AVCApiClient api;

    public AVCRepository(AVCApiClient api) {
        this.api = api;
    }

    @Override
    public AVCEntity checkAVC(@NonNull Integer platformNumber,
                              @NonNull Integer applicationNumber,
                              @NonNull Integer versionNumber,
                              @Nullable String playerVersion)
            throws Exception {
        AVCModel model = api.getAvc(platformNumber, applicationNumber, versionNumber, playerVersion);
        // Throwing here, before the save, leaves the ads flag from the last reply without an
        // error.
        if (model.errorMessage != null) throw new AVCException(model.errorMessage);
        // Must run before mapping, because the mapper reads the ads flag back from Prefs.
        Prefs.setAdsEnabled(model.isAdsEnabled);
        return AVCDataMapper.avcModelToAVCEntity(model);
    }
}
