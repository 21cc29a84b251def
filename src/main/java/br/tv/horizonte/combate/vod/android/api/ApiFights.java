/*
 * Bridges the fights SDK to the app. The constructor connects RoomChannel and registers this
 * object, and each room callback becomes a broadcast of LIVE, NEXT or LAST that
 * ApiFightEventBroadcast can receive. Static helpers read the last events and the live event held
 * by CurrentData and flatten event cards into Fight lists, mostly keeping only fights with a video
 * and putting main-card fights before preliminary ones. Two static methods fetch previous and next
 * events over Retrofit from FightUtils.getBaseAPI and report through their own callback
 * interfaces.
 */
package br.tv.horizonte.combate.vod.android.api;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.Pair;

import br.tv.horizonte.combate.vod.android.utils.FightUtils;
import br.tv.horizonte.combate.vod.android.utils.Log;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

import tv.alsavel.fightssdk.IRoomCallback;
import tv.alsavel.fightssdk.RoomChannel;
import tv.alsavel.fightssdk.models.Event;
import tv.alsavel.fightssdk.models.Fight;
import tv.alsavel.fightssdk.utilities.CurrentData;

public class ApiFights implements IRoomCallback {
    /**
     * Only isMockOn reads this flag.
     */
    private static final boolean EVENT_MOCK = false;
    /**
     * Used only to send broadcasts from the room callbacks.
     */
    private Context context;

    public ApiFights(Context context) {
        this.context = context;
        // Any existing connection is closed before reconnecting, so each new ApiFights restarts
        // the shared channel with a 3000 ms heartbeat and adds itself as a room callback.
        if (RoomChannel.getInstance().isConnected()) {
            RoomChannel.getInstance().disconnect();
        }
        RoomChannel.getInstance().setHeartbeatIntervalInMS(3000).addRoomCallback(this).connect(context);
    }

    /**
     * Builds a fresh Retrofit client and service on every call; nothing is cached between
     * requests.
     */
    public static void getLastFightsRetrofit(final PreviousEventsCallback callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(FightUtils.getBaseAPI())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        PreviousEventsService service = retrofit.create(PreviousEventsService.class);
        service.getPreviousEvents().enqueue(new Callback<ArrayList<Event>>() {
            @Override
            public void onResponse(Call<ArrayList<Event>> call, Response<ArrayList<Event>> response) {

                Log.d("EVENTS", response.message());

                List<Event> list = response.body();

                // A non-2xx status also arrives with a null body, so it is reported through this
                // failure too.
                if (list == null) {

                    callback.onFailure(new Throwable("Response previous events null"));

                } else {

                    // The two lists run in parallel: index i of eventNameArray names the event
                    // whose video fights sit at index i of eventVideoArray. For events [E1, E2]
                    // where E2 has no cards, the names are [E1, E2] and the fights are [[...],
                    // []], so an event with nothing playable still gets its slot.
                    ArrayList<ArrayList<Fight>> eventVideoArray = new ArrayList<ArrayList<Fight>>();
                    ArrayList<String> eventNameArray = new ArrayList<>();

                    for (Event event : list) {

                        ArrayList<Fight> fightArrayList = new ArrayList<Fight>();

                        // Like convertLastEventToArrayEventFight, a missing card, main or fights
                        // list just contributes no fights.
                        if (event.getCards() != null && event.getCards().getMain() != null && event.getCards().getMain().getFights() != null)
                        for (Fight fight : event.getCards().getMain().getFights()) {

                            // Fights without a video are dropped. A main card [A with video, B
                            // without] and a preliminary card [C with video] give [A, C].
                            if (fight.getVideo() != null) {
                                fightArrayList.add(fight);
                            }

                        }

                        if (event.getCards() != null && event.getCards().getPreliminary() != null && event.getCards().getPreliminary().getFights() != null)
                        for (Fight fight : event.getCards().getPreliminary().getFights()) {

                            if (fight.getVideo() != null) {
                                fightArrayList.add(fight);
                            }

                        }

                        eventVideoArray.add(fightArrayList);
                        eventNameArray.add(event.getName());

                    }

                    callback.onResponse(eventNameArray, eventVideoArray);

                }


            }

            @Override
            public void onFailure(Call<ArrayList<Event>> call, Throwable t) {

                Log.d("EVENTS", t.getMessage());
                callback.onFailure(t);

            }
        });
    }

    /**
     * Always false, since EVENT_MOCK is a constant false.
     */
    public static boolean isMockOn() {
        return EVENT_MOCK;
    }

    /**
     * Returns the video fights of the first stored last event whose name equals eventName. It
     * returns a new empty list when no name matches or there are no last events. eventName must
     * not be null, because equals is called on it.
     */
    public static ArrayList<Fight> getFightsFromLastEventsByName(String eventName) {

        if (CurrentData.getInstance().getLastEvents() != null) {

            List<Event> events = CurrentData.getInstance().getLastEvents();

            for (Event event : events) {

                if (eventName.equals(event.getName())) {

                    return convertLastEventToArrayEventFight(event);

                }


            }

        }

        return new ArrayList<Fight>();

    }

    /**
     * Main-card video fights come before preliminary ones. A missing cards object, card or fights
     * list adds nothing.
     */
    private static ArrayList<Fight> convertLastEventToArrayEventFight(Event event) {

        ArrayList<Fight> fights = new ArrayList<Fight>();

        if (event.getCards() != null) {

            if (event.getCards().getMain() != null && event.getCards().getMain().getFights() != null) {

                for (Fight fight : event.getCards().getMain().getFights()) {

                    if (fight.getVideo() != null) {

                        fights.add(fight);

                    }

                }

            }

            if (event.getCards().getPreliminary() != null && event.getCards().getPreliminary().getFights() != null) {

                for (Fight fight : event.getCards().getPreliminary().getFights()) {

                    if (fight.getVideo() != null) {

                        fights.add(fight);

                    }


                }

            }

        }

        return fights;

    }

    /**
     * A null last-events list throws inside the try and is caught, leaving count at 0. The result
     * is false both for a null list and for an empty one.
     */
    public static boolean hasLastEvents() {

        int count = 0;

        try {

            count = CurrentData.getInstance().getLastEvents().size();

        } catch (NullPointerException e) {

            e.printStackTrace();

        }

        return count > 0;

    }

    /**
     * Searches the main card before the preliminary card and returns the first fight whose video
     * id matches, or null. A missing card is skipped.
     */
    public static Pair<String, Fight> getLastEventsFightById(int id) {

        if (CurrentData.getInstance().getLastEvents() != null) {

            // Events are scanned in their stored order, so if one video id appears in two events,
            // the earlier event's name is returned.
            for (Event event : CurrentData.getInstance().getLastEvents()) {

                if (event.getCards() != null && event.getCards().getMain() != null && event.getCards().getMain().getFights() != null)
                for (Fight fight : event.getCards().getMain().getFights()) {

                    if (fight.getVideo() != null && fight.getVideo().getId() == id) {

                        return new Pair<String, Fight>(event.getName(), fight);

                    }

                }

                if (event.getCards() != null && event.getCards().getPreliminary() != null && event.getCards().getPreliminary().getFights() != null)
                for (Fight fight : event.getCards().getPreliminary().getFights()) {

                    if (fight.getVideo() != null && fight.getVideo().getId() == id) {

                        return new Pair<String, Fight>(event.getName(), fight);

                    }

                }

            }

        }

        return null;
    }

    /**
     * Only checks that a live event exists; that event may still lack cards or fights.
     */
    public static boolean hasLiveEvent() {

        return CurrentData.getInstance().getLiveEvent() != null;

    }

    /**
     * Returns an empty string, not null, when there is no live event.
     */
    public static String getLiveEventName() {

        Event event = CurrentData.getInstance().getLiveEvent();

        if (event != null) {

            return event.getName();

        }

        return "";

    }

    /**
     * Keeps only fights with a video, main card first. Both card lists are fetched before either
     * loop runs. If the live event, its cards, or its main or preliminary card is missing, the
     * exception is caught before any fight is added, and the list comes back empty even when the
     * main card has fights.
     */
    public static ArrayList<Fight> getLiveEventVideos() {

        ArrayList<Fight> fights = new ArrayList<Fight>();

        try {

            List<Fight> mainCardFights = CurrentData.getInstance().getLiveEvent().getCards().getMain().getFights();
            List<Fight> preliCardFights = CurrentData.getInstance().getLiveEvent().getCards().getPreliminary().getFights();

            for (Fight fight : mainCardFights) {

                if (fight.getVideo() != null) {

                    fights.add(fight);

                }

            }

            for (Fight fight : preliCardFights) {

                if (fight.getVideo() != null) {
                    fights.add(fight);
                }

            }

        } catch (NullPointerException | IndexOutOfBoundsException e) {

            e.printStackTrace();

        }

        return fights;

    }

    /**
     * Returns every main-card fight, with or without video. A missing live event, cards or main
     * card yields an empty list.
     */
    public static ArrayList<Fight> getMainCard() {

        List<Fight> fightList = null;

        if (CurrentData.getInstance().getLiveEvent() != null && CurrentData.getInstance().getLiveEvent().getCards() != null
                && CurrentData.getInstance().getLiveEvent().getCards().getMain() != null) {

            fightList = CurrentData.getInstance().getLiveEvent().getCards().getMain().getFights();

        }

        ArrayList<Fight> fights = new ArrayList<Fight>();

        if (fightList != null) {

            for (Fight fight : fightList) {

                fights.add(fight);

            }

        }

        return fights;

    }

    /**
     * Works like getMainCard but for the preliminary card: it returns every fight, with or without
     * video, and an empty list when the live event, cards or preliminary card is missing.
     */
    public static ArrayList<Fight> getPreliminaryCard() {

        List<Fight> fightList = null;

        if (CurrentData.getInstance().getLiveEvent() != null && CurrentData.getInstance().getLiveEvent().getCards() != null
                && CurrentData.getInstance().getLiveEvent().getCards().getPreliminary() != null) {

            fightList = CurrentData.getInstance().getLiveEvent().getCards().getPreliminary().getFights();

        }

        ArrayList<Fight> fights = new ArrayList<Fight>();

        if (fightList != null) {

            for (Fight fight : fightList) {

                fights.add(fight);

            }

        }

        return fights;

    }

    /**
     * Unlike getLastFightsRetrofit, passes the event list on as received, with no filtering or
     * flattening.
     */
    public static void getNextEventsRetrofit(final NextEventsCallback callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(FightUtils.getBaseAPI())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        NextEventsService service = retrofit.create(NextEventsService.class);
        service.getNextEvents().enqueue(new Callback<ArrayList<Event>>() {
            @Override
            public void onResponse(Call<ArrayList<Event>> call, Response<ArrayList<Event>> response) {

                // A non-2xx status also yields a null body and is reported as this failure.
                if (response.body() == null) {

                    callback.onFailure(new Throwable("Response next events null"));

                } else {
                    Log.d("EVENTS", response.message());

                    callback.onResponse(response.body());

                }

            }

            @Override
            public void onFailure(Call<ArrayList<Event>> call, Throwable t) {

                Log.d("EVENTS", t.getMessage());

                callback.onFailure(t);

            }
        });
    }

    /**
     * The enum value travels as a Serializable extra, and ApiFightEventBroadcast casts it back
     * under the same key.
     */
    private void sendBroadcast(ApiFightsEventType type) {
        Intent intent = new Intent();
        intent.setAction(ApiFightEventBroadcast.BROADCAST_ACTION);
        intent.putExtra(ApiFightEventBroadcast.BROADCAST_TYPE, type);
        // The intent has only its action set, so delivery depends on which receivers are
        // registered for BROADCAST_ACTION.
        context.sendBroadcast(intent);
    }

    /**
     * The event payloads are not forwarded; listeners learn only which kind of update arrived.
     */
    @Override
    public void onLiveEventReceived(Event event) {
        sendBroadcast(ApiFightsEventType.LIVE);
    }

    @Override
    public void onNextEventsListReceived(List<Event> events) {
        sendBroadcast(ApiFightsEventType.NEXT);
    }

    @Override
    public void onPreviousEventsListReceived(List<Event> events) {
        sendBroadcast(ApiFightsEventType.LAST);
    }

    public interface NextEventsCallback {
        void onResponse(ArrayList<Event> list);

        void onFailure(Throwable t);
    }

    /**
     * Receives the two parallel lists built in getLastFightsRetrofit, one name per event with that
     * event's video fights at the same index.
     */
    public interface PreviousEventsCallback {
        void onResponse(ArrayList<String> eventNameArray, ArrayList<ArrayList<Fight>> eventVideoArray);

        void onFailure(Throwable t);
    }

    /**
     * The leading slash makes Retrofit resolve these paths from the host root, dropping any path
     * part of the base URL.
     */
    interface PreviousEventsService {
        @GET("/api/previous_events/")
        Call<ArrayList<Event>> getPreviousEvents();
    }

    interface NextEventsService {
        @GET("/api/next_events/")
        Call<ArrayList<Event>> getNextEvents();
    }


}
