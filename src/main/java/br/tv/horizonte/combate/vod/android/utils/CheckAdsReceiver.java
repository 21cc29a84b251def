/*
 * Broadcast receiver that logs a start message on every broadcast it gets. If the device has an
 * active network, it then posts a request to AVCInteractor using the platform and product integers
 * from resources. The result goes only to the debug log, including whether the interactor reports
 * ads enabled. Failures are dropped, and nothing is stored or returned.
 */
package br.tv.horizonte.combate.vod.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import br.com.alsavel.avcapiclient.domain.AVCCallback;
import br.com.alsavel.avcapiclient.domain.AVCInteractor;
import br.com.alsavel.avcapiclient.domain.level.AVCEntity;
import br.tv.horizonte.combate.vod.android.R;

public class CheckAdsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        android.util.Log.i("ADS_ENABLED","Evento para checar publicidade ativa iniciado");
        checkAdsEnabled(context);
    }

    private void checkAdsEnabled(final Context context){

        if (DeviceUtils.isDeviceConnected(context)){
            // The Handler binds to the looper of the thread running onReceive, so the request runs
            // after onReceive returns rather than inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    final AVCInteractor avcInteractor = new AVCInteractor.Builder().create(context);
                    avcInteractor.execute(context.getResources().getInteger(R.integer.AVC_PLATAFORMA), context.getResources().getInteger(R.integer.AVC_PRODUTO), 100071, null, new AVCCallback() {
                        @Override
                        public void onSuccess(AVCEntity entity) {
                            android.util.Log.d("AVC_ENTITY","Has:"+ entity);
                            android.util.Log.d("ADS","Has ads:"+avcInteractor.isAdsEnabled());
                        }

                        @Override
                        public void onFailure(String message) {

                        }
                    });
                }
            });
        }
    }
}
