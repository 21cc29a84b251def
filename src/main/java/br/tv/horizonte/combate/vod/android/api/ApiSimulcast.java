/*
 * Fetches the simulcast listing, a SimulcastModelRest, from a base URL stored in string resources,
 * sending an Authorization header built from a token resource. The single shared instance reads
 * both resources only on the first getInstance call. It then keeps its Retrofit client and service
 * for every later request. Each getSimulcasts call enqueues one request and reports through
 * ApiCallback.
 */
package br.tv.horizonte.combate.vod.android.api;

import android.content.Context;

import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.api.model.SimulcastModelRest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;

public class ApiSimulcast {

    private static ApiSimulcast sharedInstance;
    private final Retrofit retrofit;
    private final ApiSimulcastService service;
    private final String authorizationToken;

    /**
     * Later calls return the existing instance and ignore their context, so the resource values
     * stay fixed for the life of the process.
     */
    public static ApiSimulcast getInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new ApiSimulcast(
                    context.getString(R.string.simulcast_base_url),
                    context.getString(R.string.authorization_token)
            );
        }
        return sharedInstance;
    }

    private ApiSimulcast(String baseUrl, String token) {
        // The header value is the literal "token " followed by the resource text.
        authorizationToken = "token " + token;
        // Retrofit needs a base URL that ends in a slash, so one is appended. The relative path
        // combate is then added after it: a base of x/v2 becomes x/v2/, and requests go to
        // x/v2/combate.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = retrofit.create(ApiSimulcastService.class);
    }

    public void getSimulcasts(final ApiCallback<SimulcastModelRest> callback) {
        service.getSimulcasts(authorizationToken).enqueue(new Callback<SimulcastModelRest>() {

                                                              @Override
                                                              public void onResponse(Call<SimulcastModelRest> call, Response<SimulcastModelRest> response) {
                                                                  // Retrofit leaves the body null on non-2xx statuses,
                                                                  // so those are reported through onFailure with this
                                                                  // fixed message.
                                                                  if (response != null && response.body() != null) {
                                                                      callback.onResponse(response.body());
                                                                  } else {
                                                                      callback.onFailure(new Throwable("Null response / response body"));
                                                                  }
                                                              }

                                                              @Override
                                                              public void onFailure(Call<SimulcastModelRest> call, Throwable t) {
                                                                  callback.onFailure(t);
                                                              }
                                                          }
        );
    }

    public interface ApiCallback<T> {
        void onResponse(T response);

        void onFailure(Throwable t);
    }

    interface ApiSimulcastService {

        @GET("combate")
        Call<SimulcastModelRest> getSimulcasts(@Header("Authorization") String authorizationToken);
    }
}
