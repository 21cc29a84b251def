/*
 * Downloads the editorial media list, converts each Media into a Fight with FightUtils, and keeps
 * the result in a static list shared by every instance. Each fetch calls setUp, which rebuilds the
 * Retrofit client with a header interceptor carrying the token string resource. setUp must
 * therefore run before apiModel is used. getFights returns the shared list, which holds the last
 * successful fetch, or nothing before one.
 */
package br.tv.horizonte.combate.vod.android.api;

import android.content.Context;

import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.ui.home.models.Media;
import br.tv.horizonte.combate.vod.android.utils.FightUtils;
import br.tv.horizonte.combate.vod.android.utils.Log;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

import tv.alsavel.fightssdk.models.Fight;

public class ApiEditorial {
    /**
     * Static and refilled in place, so every holder of this reference, across all instances, sees
     * later fetches.
     */
    static ArrayList<Fight> fightArrayList;
    apiModel apiModel;
    ApiEditorialHeader apiHeader;
    public static ApiEditorial instance;
    Context mContext;

    static {
        fightArrayList = new ArrayList<>();
    }

    public static ApiEditorial getInstance(Context context) {
        if (ApiEditorial.instance == null) {
            ApiEditorial.instance = new ApiEditorial(context);
        }

        return ApiEditorial.instance;
    }

    public ApiEditorial(Context context) {
        this.mContext = context;
    }

    /**
     * Builds a new interceptor, OkHttp client and service on every call. apiModel stays null until
     * this has run once.
     */
    public void setUp() {
        apiHeader = new ApiEditorialHeader(this.mContext);
        apiHeader.setToken(this.mContext.getString(R.string.api_editorial_token));

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(apiHeader);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.mContext.getString(R.string.url_api_editorial))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        this.apiModel = retrofit.create(apiModel.class);
    }

    public void getEditorialTracks(final ApiCallback<ArrayList<Fight>> kaCallback) {

        this.setUp();


        Call<ArrayList<Media>> call = this.apiModel.get();
        call.enqueue(new Callback<ArrayList<Media>>() {
            @Override
            public void onResponse(final Call<ArrayList<Media>> call, final Response<ArrayList<Media>> response) {
                if (response.isSuccessful()) {
                    try {

                        ArrayList<Media> mediaArrayList = response.body();
                        ArrayList<Fight> convertedFights = new ArrayList<>();
                        for (Media media : mediaArrayList) {
                            convertedFights.add(FightUtils.convertMediaToFight(media));
                        }
                        fightArrayList.clear();
                        fightArrayList.addAll(convertedFights);

                    } catch (Exception e) {

                        // A null body or a failed conversion lands here; the shared list is left
                        // untouched and the failure is reported to the caller.
                        Log.d("ApiEditorial Error", " : " + e.getMessage());
                        kaCallback.onFailure(e);
                        return;

                    }

                    // Hands over the shared list itself, not a copy, so the next successful fetch
                    // clears and refills the very object the caller received.
                    kaCallback.onResponse(fightArrayList);


                } else {

                    // Any non-2xx status ends here with a fixed message, and the actual status
                    // code is not passed on.
                    kaCallback.onFailure(new Throwable("Erro Request"));

                }
            }

            @Override
            public void onFailure(final Call<ArrayList<Media>> call, Throwable t) {

                kaCallback.onFailure(t);


            }
        });

    }

    /**
     * Refreshes with no listener; the only visible effect is the updated list that getFights
     * returns.
     */
    public void getEditorialTracks() {

        this.getEditorialTracks(new ApiCallback<ArrayList<Fight>>() {

            @Override
            public void onResponse(ArrayList<Fight> response) {

            }

            @Override
            public void onFailure(Throwable t) {

            }
        });

    }

    public ArrayList<Fight> getFights() {

        return fightArrayList;

    }


    public interface apiModel {
        @GET("v1/combate/")
        Call<ArrayList<Media>> get();
    }

    public interface ApiCallback<T> {
        void onResponse(T response);

        void onFailure(Throwable t);
    }

}
