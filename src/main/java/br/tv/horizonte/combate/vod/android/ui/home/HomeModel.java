/*
 * Each update method starts one asynchronous request and passes its callback result to the
 * ModelEvents presenter given at construction. The three requests are independent and can be made
 * in any order. Every failure is logged. Only the last-events failure also calls the presenter,
 * with empty lists; editorial and next-events failures leave the presenter uncalled. Editorial
 * fights arrive as one flat list, so the model gives them a one-element name list holding
 * FightUtils.TRACK_EDITORIAL_TITLE.
 */
package br.tv.horizonte.combate.vod.android.ui.home;

import android.support.v7.app.AppCompatActivity;

import br.tv.horizonte.combate.vod.android.api.ApiEditorial;
import br.tv.horizonte.combate.vod.android.api.ApiFights;
import br.tv.horizonte.combate.vod.android.utils.FightUtils;
import br.tv.horizonte.combate.vod.android.utils.Log;

import java.util.ArrayList;

import tv.alsavel.fightssdk.models.Event;
import tv.alsavel.fightssdk.models.Fight;

/**
 * Fetches Home's three sections (featured videos from the editorial API, last events with their
 * fights and next events from the fights API) and hands each result to the presenter.
 */
class HomeModel {
    private static final String TAG = "HomeModel";

    /**
     * Used only as the Context for ApiEditorial.getInstance.
     */
    private final AppCompatActivity activity;
    private final HomeInteface.ModelEvents presenter;

    HomeModel(AppCompatActivity activity, HomeInteface.ModelEvents presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    void updateEditorialTracks() {
        ApiEditorial.getInstance(activity).getEditorialTracks(new ApiEditorial.ApiCallback<ArrayList<Fight>>() {
            @Override
            public void onResponse(ArrayList<Fight> fights) {
                // onUpdateTrackEvents takes a list of names, but the editorial answer is a single
                // section, so exactly one title is paired with the whole fights list.
                ArrayList<String> names = new ArrayList<>();
                names.add(FightUtils.TRACK_EDITORIAL_TITLE);
                presenter.onUpdateTrackEvents(names, fights);
            }

            @Override
            public void onFailure(Throwable t) {
                // The presenter is not called, so the track section gets no update from this
                // attempt.
                Log.e(TAG, "editorial: " + t.getMessage());
            }
        });
    }

    /**
     * A failure is handed on as an empty result, so Home offers the retry.
     */
    void updateLastEvents() {
        ApiFights.getLastFightsRetrofit(new ApiFights.PreviousEventsCallback() {
            @Override
            public void onResponse(ArrayList<String> eventNameArray, ArrayList<ArrayList<Fight>> eventVideoArray) {
                presenter.onUpdateLastEvents(eventNameArray, eventVideoArray);
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "last events: " + t.getMessage());
                // These are new, non-null lists, so the presenter can handle a failure exactly
                // like a response with no events.
                presenter.onUpdateLastEvents(new ArrayList<String>(), new ArrayList<ArrayList<Fight>>());
            }
        });
    }

    void updateNextEvents() {
        ApiFights.getNextEventsRetrofit(new ApiFights.NextEventsCallback() {
            @Override
            public void onResponse(ArrayList<Event> list) {
                // The list goes to the presenter unchanged, with no filtering or copying here.
                presenter.onUpdateNextEvents(list);
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "next events: " + t.getMessage());
            }
        });
    }
}
