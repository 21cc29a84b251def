/*
 * Receives the outcome of a check, posted by AVCInteractor: either an entity or an error message.
 */
package br.com.alsavel.avcapiclient.domain;

import br.com.alsavel.avcapiclient.domain.level.AVCEntity;

public interface AVCCallback {

    void onSuccess(AVCEntity avcEntity);

    void onFailure(String errorMessage);
}
