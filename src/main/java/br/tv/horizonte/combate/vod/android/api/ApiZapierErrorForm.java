/*
 * Posts an error-report form to a webhook. sendForm rebuilds a Retrofit client with a header
 * interceptor and a base URL from string resources. It fills the hook id from another resource
 * into the path and sends the given map as form-encoded fields. The outcome is reduced to three
 * callbacks: success, failure with a code, or exception.
 */
package br.tv.horizonte.combate.vod.android.api;

import android.content.Context;

import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.api.model.ZapierErrorFormResponse;

import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class ApiZapierErrorForm {

    Context mContext;
    ApiModel apiModel;
    ApiZapierErrorFormHeader apiHeader;

    public static ApiZapierErrorForm instance;

    public static ApiZapierErrorForm getInstance(Context context) {

        if (ApiZapierErrorForm.instance == null) {

            ApiZapierErrorForm.instance = new ApiZapierErrorForm(context);

        }

        return ApiZapierErrorForm.instance;

    }

    public ApiZapierErrorForm(Context context) {
        this.mContext = context;
    }

    /**
     * Rebuilds the interceptor, client and service on every call. apiModel is null until this
     * runs, which is why sendForm calls it first.
     */
    void setup() {

        apiHeader = new ApiZapierErrorFormHeader(this.mContext);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(apiHeader);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.mContext.getString(R.string.zapier_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        this.apiModel = retrofit.create(ApiModel.class);

    }

    public void sendForm(Map<String, Object> fields, final SendFormCallback kaCallback) {

        this.setup();

        // Each map entry becomes one form field, and Retrofit turns each Object value into text
        // before encoding it.
        Call<ZapierErrorFormResponse> call = this.apiModel.sendErrorForm(this.mContext.getString(R.string.zapier_id), fields);

        call.enqueue(new Callback<ZapierErrorFormResponse>() {
            @Override
            public void onResponse(final Call<ZapierErrorFormResponse> call, final Response<ZapierErrorFormResponse> response) {

                // Only exactly 200 counts as success. Any other status, 201 and 500 alike, is
                // reported as 400.
                if (response.code() == 200) {

                    kaCallback.onSuccess();

                } else {

                    kaCallback.onFailure(400);

                }

            }

            @Override
            public void onFailure(final Call<ZapierErrorFormResponse> call, Throwable t) {

                // Transport failures land here instead of onFailure, and carry no status code.
                kaCallback.onException(t);

            }
        });

    }

    public interface ApiModel {
        @FormUrlEncoded
        @POST("hooks/catch/ZAPIER_ACCOUNT_ID/{zapier_id}/")
        Call<ZapierErrorFormResponse> sendErrorForm(@Path("zapier_id") String zapier_id,
                                                    @FieldMap Map<String, Object> fields
        );
    }

    public interface SendFormCallback {
        void onSuccess();

        void onFailure(int responseCode);

        void onException(Throwable t);
    }

}
