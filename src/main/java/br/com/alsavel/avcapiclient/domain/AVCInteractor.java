/*
 * Runs an AVC check as a use case. execute stores its arguments and callback in fields and hands
 * this object to the InteractorExecutor, whose call to run queries the repository with them. Every
 * outcome reaches the callback through MainThread: the entity on success, an up-to-date entity on
 * a server-reported error, and the exception message otherwise. Builder.create wires Prefs, the
 * executor, the main-thread poster and the network repository.
 */
package br.com.alsavel.avcapiclient.domain;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.com.alsavel.avcapiclient.data.AVCApiClient;
import br.com.alsavel.avcapiclient.data.AVCRepository;
import br.com.alsavel.avcapiclient.data.Prefs;
import br.com.alsavel.avcapiclient.domain.base.Interactor;
import br.com.alsavel.avcapiclient.domain.base.InteractorExecutor;
import br.com.alsavel.avcapiclient.domain.base.MainThread;
import br.com.alsavel.avcapiclient.domain.base.ThreadExecutor;
import br.com.alsavel.avcapiclient.domain.level.AVCEntity;
import br.com.alsavel.avcapiclient.domain.level.AVCLevel;
import br.com.alsavel.avcapiclient.presentation.UIThread;

/*
Interactor Class
Main class for use this library
 */
public class AVCInteractor extends Interactor {

    /*
    Internal fields
     */
    private Integer mPlatformNumber;
    /**
     * These fields hold the arguments of the latest execute call until run reads them.
     */
    private Integer versionNumber;
    private String playerVersion;
    private Integer mApplicationNumber;
    private AVCCallback avcCallback;
    private AVCRepositoryContract mRepository;

    /*
    Class methods
     */
    AVCInteractor(InteractorExecutor interactorExecutor,
                  MainThread mainThread,
                  AVCRepositoryContract repository) {
        super(interactorExecutor, mainThread);
        mRepository = repository;
    }

    private void postErrorMessage(final String errorMessage){

        // errorMessage is final so that the posted Runnable can still use it after run has
        // returned.
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                avcCallback.onFailure(errorMessage);
            }
        });
    }

    private void postAVCEntity(final AVCEntity avcEntity) {
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                avcCallback.onSuccess(avcEntity);
            }
        });
    }

    @Override
    public void run() {
        try {
            AVCEntity avcEntity = mRepository
                    .checkAVC(mPlatformNumber, mApplicationNumber, versionNumber, playerVersion);

            postAVCEntity(avcEntity);
        } catch (AVCException e) {
            // A server error does not fail the check. The app is reported as up to date, with no
            // redirect or message and with ads enabled, while the stored flag stays as it was.
            postAVCEntity(new AVCEntity(null, AVCLevel.UP_TO_DATE, null, true));
        } catch (Exception e) {
            // Network, parsing and other errors reach onFailure with the exception's message,
            // which can be null.
            postErrorMessage(e.getMessage());
        }
    }


    /*
    Public methods
    */

    /**
     *
     * @param mPlatformNumber id da plataforma
     * @param mApplicationNumber id da aplicação
     * @param versionNumber versão do App
     * @param avcCallback callback de retorno
     */
    public void execute(@NonNull Integer mPlatformNumber,
                        @NonNull Integer mApplicationNumber,
                        @NonNull Integer versionNumber,
                        @Nullable String playerVersion,
                        AVCCallback avcCallback) {
        this.mPlatformNumber = mPlatformNumber;
        this.mApplicationNumber = mApplicationNumber;
        this.versionNumber = versionNumber;
        this.playerVersion = playerVersion;
        this.avcCallback = avcCallback;

        // The result arrives only through the callback, once the executor calls run.
        mInteractorExecutor.run(this);
    }

    /*
    Retorna se os Ads devem ser ativados
     */
    public boolean isAdsEnabled(){
        // Returns the flag stored by the last reply without an error, or false if there has been
        // none.
        return Prefs.isAdsEnabled();
    }

    /*
    Public classes
     */
    public static class Builder {
        /**
         * Prefs.init must precede any check, since the repository and mapper both use Prefs.
         */
        public AVCInteractor create(@NonNull Context context) {
            Prefs.init(context);
            return new AVCInteractor(
                    ThreadExecutor.getInstance(),
                    UIThread.getInstance(),
                    new AVCRepository(new AVCApiClient(context))
            );
        }
    }
}
