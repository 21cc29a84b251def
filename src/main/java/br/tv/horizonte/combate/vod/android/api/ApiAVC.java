/*
 * Fetches an AVCModel for an app id and version code from a fixed host through Retrofit and passes
 * it to an AVCCallback. One shared instance builds the Retrofit client and service once, in its
 * constructor. getAVC only enqueues the request, so the callback fires asynchronously.
 */
package br.tv.horizonte.combate.vod.android.api;

import br.tv.horizonte.combate.vod.android.api.model.AVCModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class ApiAVC {

    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static ApiAVC instance;

    private String URL_AVC_API = "http://apps.vendor.example/";
    private Retrofit retrofit;
    private ApiAVCService service;

    public static ApiAVC getInstance() {
        if (instance == null) {
            instance = new ApiAVC();
        }
        return instance;
    }

    public ApiAVC() {
        retrofit = new Retrofit.Builder()
                .baseUrl(URL_AVC_API)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Retrofit generates the ApiAVCService implementation here. Both ids go into the URL
        // template as plain integers: app 3 and version 12 give
        // plataforma/1/aplicacao/3/versao/12/.
        service = retrofit.create(ApiAVCService.class);
    }

    interface ApiAVCService {
        @GET("plataforma/1/aplicacao/{avc_app}/versao/{version_code}/")
        Call<AVCModel> getAVC(@Path("avc_app") int avc_app_id,
                              @Path("version_code") int version_code);

    }


    public void getAVC(int avc_app_id, int version_code, final AVCCallback<AVCModel> kaCallback) {
        service.getAVC(avc_app_id, version_code)
                .enqueue(new Callback<AVCModel>() {

                    @Override
                    public void onResponse(Call<AVCModel> call, Response<AVCModel> response) {
                        // Retrofit leaves the body null for non-2xx statuses, so an HTTP error
                        // status reaches onFailure with this fixed message instead of onResponse.
                        if (response != null && response.body() != null) {
                            kaCallback.onResponse(response.body());
                        } else {
                            kaCallback.onFailure(new Throwable("Null response / response body"));
                        }
                    }

                    @Override
                    public void onFailure(Call<AVCModel> call, Throwable t) {
                        kaCallback.onFailure(t);
                    }
                });
    }

    public interface AVCCallback<T> {
        void onResponse(T response);

        void onFailure(Throwable t);
    }
}
