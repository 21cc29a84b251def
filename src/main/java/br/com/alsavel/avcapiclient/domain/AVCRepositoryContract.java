/*
 * Lets AVCInteractor fetch a check result without knowing its source. An AVCException thrown here
 * is handled apart from other exceptions.
 */
package br.com.alsavel.avcapiclient.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.com.alsavel.avcapiclient.domain.level.AVCEntity;

public interface AVCRepositoryContract {

    AVCEntity checkAVC(@NonNull Integer platformNumber,
                       @NonNull Integer applicationNumber,
                       @NonNull Integer versionNumber,
                       @Nullable String playerVersion)
            throws Exception;
}
