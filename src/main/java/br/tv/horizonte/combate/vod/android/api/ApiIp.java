/*
 * Looks up the device's public IP address by asking a fixed lookup service for JSON, then hands
 * the ip field to a CallbackIp. setup rebuilds the Retrofit service on every getIp call. A shared
 * instance is available through getInstance.
 */
package br.tv.horizonte.combate.vod.android.api;

import android.content.Context;

import br.tv.horizonte.combate.vod.android.api.entity.IpResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class ApiIp {

    Context mContext;
    private static final String url = "https://api.ipify.org/";
    private ApiModel apiModel;

    static ApiIp instance;

    public static ApiIp getInstance(Context context) {

        if (ApiIp.instance == null) {

            ApiIp.instance = new ApiIp(context);

        }

        return ApiIp.instance;

    }

    public ApiIp(Context context) {
        this.mContext = context;
    }

    void setup() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        this.apiModel = retrofit.create(ApiModel.class);

    }

    public void getIp(final CallbackIp kaCallback) {

        this.setup();

        // The format query asks for a JSON body, which the Gson converter maps onto IpResponse.
        Call<IpResponse> call = this.apiModel.getIp("json");

        call.enqueue(new Callback<IpResponse>() {
            @Override
            public void onResponse(final Call<IpResponse> call, final Response<IpResponse> response) {
                if (response.isSuccessful()) {

                    IpResponse ipResponse = response.body();
                    // CallbackIp is used raw here, so the ip value reaches the callback as its
                    // untyped response.
                    kaCallback.onResponse(ipResponse.ip);

                } else {

                    // Every non-2xx status is reported as 400, whatever the actual code was.
                    kaCallback.onFailure(400);

                }
            }

            @Override
            public void onFailure(final Call<IpResponse> call, Throwable t) {
                // Network and conversion errors go to onException, kept apart from status
                // failures.
                kaCallback.onException(t);
            }
        });

    }

    public interface ApiModel {

        @GET("/")
        Call<IpResponse> getIp(@Query("format") String format
        );
    }

}
