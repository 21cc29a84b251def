/*
 * Builds a Retrofit client from the base URL in the app's string resources and uses it to fetch
 * the AVC status of one platform, application and app version. getAvc runs the request
 * synchronously on the calling thread and returns the Gson-parsed AVCModel.
 */
package br.com.alsavel.avcapiclient.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.com.alsavel.avcapiclient.R;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class AVCApiClient {

    private final AVCService service;

    public AVCApiClient(@NonNull Context context) {
        service = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.AVC_URL_BASE))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AVCService.class);
    }

    public AVCModel getAvc(@NonNull Integer platformNumber,
                           @NonNull Integer applicationNumber,
                           @NonNull Integer versionNumber,
                           @Nullable String playerVersion)
            throws Exception {

        int version = 2;
        // execute() blocks until the reply arrives and throws on network failure, and body() is
        // null for a non-2xx response.
        return service
                .getAvc(platformNumber, applicationNumber, versionNumber, playerVersion, version)
                .execute()
                .body();
    }

    interface AVCService {
        /**
         * The leading slash resolves the path against the host of the base URL, which drops any
         * path the base URL has. A null player value is left out of the query string.
         */
        @GET("/plataforma/{plataforma}/aplicacao/{aplicacao}/versao/{versao}")
        Call<AVCModel> getAvc(@Path("plataforma") Integer plataforma,
                              @Path("aplicacao") Integer aplicacao,
                              @Path("versao") Integer versao,
                              @Query("player") String player,
                              @Query("version") int version);
    }
}
