/*
 * Static helpers that turn fight data into display strings and media objects: a fighters title,
 * the name of the recent event holding a fight, and conversions between Fight and the player and
 * home-screen media types. A dp-based bottom padding setter and a fixed API base string are also
 * here. getLastEventNameByFight reads the shared CurrentData singleton, so its answer depends on
 * whatever event list was last stored there.
 */
package br.tv.horizonte.combate.vod.android.utils;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import br.tv.horizonte.combate.vod.android.player.PlayerMedia;
import br.tv.horizonte.combate.vod.android.ui.home.models.Media;

import java.util.List;

import tv.alsavel.fightssdk.models.Event;
import tv.alsavel.fightssdk.models.Fight;
import tv.alsavel.fightssdk.models.Fighters;
import tv.alsavel.fightssdk.models.Video;
import tv.alsavel.fightssdk.utilities.CurrentData;

public class FightUtils {

    /**
     * Fallback label that getLastEventNameByFight returns when no recent event contains the fight.
     */
    public static final String TRACK_EDITORIAL_TITLE = "VÍDEOS EM DESTAQUE";

    /**
     * Returns "Red x Blue" when both corner names are non-empty. Returns an empty string when the
     * fighters object exists but either name is null or empty. Returns the video title when there
     * are no fighters at all.
     */
    public static String buildFightersTitle(Fight fight) {
        String fightersName = "";
        String redCorner = "";
        String blueCorner = "";
        if (fight.getFighters() != null) {
            Fighters fighters = fight.getFighters();

            if (fighters.getRedCorner() != null) {
                redCorner = fight.getFighters().getRedCorner().getName();
            }
            if (fighters.getBlueCorner() != null) {
                blueCorner = fight.getFighters().getBlueCorner().getName();
            }
            if (TextUtils.isEmpty(redCorner) || TextUtils.isEmpty(blueCorner)) {
                return fightersName;
            }
            fightersName = redCorner + " x " + blueCorner;
        } else {
            fightersName = fight.getVideo().getTitle();
        }

        return fightersName;
    }

    public static String getLastEventNameByFight(Fight fight) {
        String eventName = "";
        List<Event> events = CurrentData.getInstance().getLastEvents();
        if(events != null)
        {
            for (Event event : events) {
                // Main cards of every event are searched first, so a fight listed on both a main
                // and a preliminary card resolves to the first event whose main card has it.
                // Events lacking cards, a main card or its fight list are skipped.
                if (event.getCards() == null || event.getCards().getMain() == null || event.getCards().getMain().getFights() == null) continue;
                for (Fight eventFight : event.getCards().getMain().getFights()) {
                    // Matching is by int video id, not by Fight identity, and event fights without
                    // a video are ignored.
                    if (eventFight.getVideo() != null && eventFight.getVideo().getId() == fight.getVideo().getId() ) {
                        return event.getName();
                    }
                }
            }

            // Preliminary cards are searched only after no main card matched.
            for (Event event : events) {
                if (event.getCards() == null || event.getCards().getPreliminary() == null || event.getCards().getPreliminary().getFights() == null) continue;
                for (Fight eventFight : event.getCards().getPreliminary().getFights()) {
                    if (eventFight.getVideo() != null && eventFight.getVideo().getId() == fight.getVideo().getId() ) {
                        return event.getName();
                    }
                }
            }
        }

        // eventName is never assigned inside the loops, so reaching this point always yields the
        // editorial title, including when the event list is null.
        if(eventName.equals( "")) eventName = TRACK_EDITORIAL_TITLE;
        return eventName;
    }

    /**
     * wall starts true and becomes the inverse of the video's open flag. If either guarded lookup
     * throws NullPointerException, its default is kept: an empty thumbnail or wall true.
     */
    public static PlayerMedia convertFightToMedia(Fight fight) throws NumberFormatException {
        boolean wall = true;
        int id = fight.getVideo().getId();
        String thumbnail = "";

        try {
            thumbnail = fight.getVideo().getUrlThumbnail();
        } catch (NullPointerException e) {}

        try {
            wall = !fight.getVideo().isOpen();
        } catch (NullPointerException e) {}


        return new PlayerMedia (id, wall, thumbnail
        );
    }

    /**
     * Returns null when the media or its video is missing. Otherwise it builds a Video with null
     * titles replaced by empty strings and the open flag false, and wraps it in a Fight whose
     * second argument is null.
     */
    public static Fight convertMediaToFight(Media media) throws NumberFormatException {
        if(media == null || media.video == null)
            return null;

        Video video = new Video(media.video.videoId, false, (media.videoTitle != null) ? media.videoTitle : (""),
            (media.title != null) ? media.title : (""), (media.imageUrl), media.duration);

        return new Fight(video, null);
    }

    /**
     * Sets only the bottom padding and zeroes the other three. dp is scaled by screen density and
     * truncated, e.g. 25 dp at density 1.5 gives 37 px.
     */
    public static void changeHeightView(View view, int dp) {
        DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
        int pixels = (int) (dp * displayMetrics.density);
        view.setPadding(0,0,0,pixels);
    }

    /**
     * Returns the same fixed base address string on every call.
     */
    public static String getBaseAPI() {
        return "https://api.vodservice.example";
    }
}
