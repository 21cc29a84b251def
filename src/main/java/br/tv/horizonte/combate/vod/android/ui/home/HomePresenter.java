/*
 * Connects the home screen view to HomeModel, which gets this presenter as its listener. Activity
 * lifecycle calls ask the model to refresh. The onUpdate callbacks then fill the view's
 * last-events, featured and next-events lists. While the activity is paused, viewIsInBackground
 * makes those callbacks drop their results and raise the needToUpdate flags, so the next resume
 * requests the data again. countLast and countNext stop a list from being rebuilt once it is
 * filled. Clicks send analytics and then navigate, and Cast state changes set the view's bottom
 * padding.
 */
package br.tv.horizonte.combate.vod.android.ui.home;

import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.analytics.GAListener;
import br.tv.horizonte.combate.vod.android.utils.AlertUtils;
import br.tv.horizonte.combate.vod.android.utils.FightUtils;
import br.tv.horizonte.combate.vod.android.utils.Log;
import br.tv.horizonte.combate.vod.android.utils.ScreenUtils;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tv.com.selvoro.sessioncontroller.mobile.MobileSessionController;
import tv.alsavel.fightssdk.models.Event;
import tv.alsavel.fightssdk.models.Fight;

class HomePresenter implements HomeInteface.ViewEvents, HomeInteface.ModelEvents {

    private final HomeInteface.PresenterViewEvents view;
    private final AppCompatActivity activity;
    private final HomeModel model;
    private CastContext mCastContext;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    private CastStateListener mCastStateListener;
    public CastSession mCastSession;
    /**
     * The two grays alternated as track backgrounds: first is cinza_6 and second is cinza_5.
     */
    private Pair<Integer, Integer> colors;
    /**
     * Sizes of the last rendered result sets; the update callbacks only build a list while the
     * matching count is 0, and the shown code only ever sets them after building.
     */
    public int countLast, countNext;
    /**
     * Both need flags start true, so the first resume requests last events and requests next
     * events again.
     */
    private boolean viewIsInBackground = false, needToUpdateLastEvents = true,
            needToUpdateNextEvents = true;
    /**
     * A 0/1 toggle that picks the next track color; the featured and last-event sections share it.
     */
    private int lastEventTrackColor = 0;

    HomePresenter(AppCompatActivity activity,
                  HomeInteface.PresenterViewEvents view) {
        this.activity = activity;
        this.view = view;
        model = new HomeModel(activity, this);
        colors = new Pair<>(ContextCompat.getColor(activity, R.color.cinza_6),
                ContextCompat.getColor(activity, R.color.cinza_5));
    }

    @Override
    public void onActivityCreated() {
        // Cast is only set up when isPlayServicesAvailable passes; when it fails, mCastContext stays null
        // and isCasting returns false.
        if (ScreenUtils.isPlayServicesAvailable(activity)) {
            mCastContext = CastContext.getSharedInstance(activity);
            listenerCast();
        }
        // Last events are not requested here; they wait for onActivityResumed because
        // needToUpdateLastEvents starts true.
        model.updateEditorialTracks();
        model.updateNextEvents();
        setPaddingCast();
    }

    @Override
    public void onActivityResumed() {
        GAListener.getInstance(activity).eventSendScreen("/home");
        viewIsInBackground = false;
        if (needToUpdateLastEvents) {
            // The flag is cleared before the request so that a result landing while paused can set
            // it again; resetting the toggle makes the first last-event track use colors.second.
            needToUpdateLastEvents = false;
            lastEventTrackColor = 0;
            model.updateLastEvents();
        }
        if (needToUpdateNextEvents) {
            needToUpdateNextEvents = false;
            model.updateNextEvents();
        }
        setPaddingCast();

        MobileSessionController mobileSessionController = new MobileSessionController();

        // A new controller is built on each resume; the site-redirect fragment is shown only when
        // the user is not authenticated.
        view.toggleSiteRedirectFrag(!mobileSessionController.isAuthenticated());
    }

    @Override
    public void onActivityPaused() {
        viewIsInBackground = true;
    }

    @Override
    public void onActivityDestroyed() {
        // Both can be null when Play Services was unavailable at creation.
        if (mCastContext != null && mCastStateListener != null) {
            mCastContext.removeCastStateListener(mCastStateListener);
        }

    }

    @Override
    public void onActivityMenuCreated(MenuItem menuItem) {

    }

    @Override
    public void onUpdateLastEvents(ArrayList<String> eventNames, ArrayList<ArrayList<Fight>> lastEvents) {
        if (!viewIsInBackground) {
            int color = 0;
            // The list is cleared before the null check, so a null result leaves an empty section
            // without the no-videos fragment.
            view.clearLastEventsList();
            if (eventNames == null || lastEvents == null) return;

            Log.d("CombatePlay", "passei" + lastEvents.size());
            if (lastEvents.isEmpty()) {
                view.showNoVideosFragment();
                view.onRetryEventListener();
            } else {
                if (countLast == 0 && lastEvents.size() > 0) {
                    for (ArrayList<Fight> event : lastEvents) {
                        if (event.size() > 0) {
                            // Example: with the toggle at 0 and events of sizes 3, 0 and 2, the
                            // first gets colors.second and the third gets colors.first; the empty
                            // event is skipped and does not flip the toggle.
                            if (lastEventTrackColor == 0) {
                                color = colors.second;
                                lastEventTrackColor = 1;
                            } else {
                                color = colors.first;
                                lastEventTrackColor = 0;
                            }
                            FightListAdapter lastEventAdapter = view.addLastEventList(
                                    eventNames.get(lastEvents.indexOf(event)).toUpperCase(), color);
                            lastEventAdapter.update(event);
                        }
                    }
                    // The count includes events that were skipped for being empty.
                    countLast = lastEvents.size();
                }
            }
        } else if (!needToUpdateLastEvents) {
            needToUpdateLastEvents = true;
        }
    }

    @Override
    public void onUpdateTrackEvents(ArrayList<String> eventNames, ArrayList<Fight> lastEvents) {
        int color;
        if (!viewIsInBackground) {
            if (lastEvents.isEmpty()) return;
            // The featured track always uses colors.second and leaves the toggle at 1, so a
            // last-event track built next without a reset starts with colors.first. Results that
            // arrive while paused are dropped, and no flag is set for a later refetch.
            lastEventTrackColor = 1;
            if (lastEvents.size() > 0) {
                color = colors.second;
                FightListAdapter trackedEventAdapter = view.addTrackEventList("VÍDEOS EM DESTAQUE", color);
                trackedEventAdapter.update(lastEvents);
            }
        }
    }

    @Override
    public void onUpdateNextEvents(ArrayList<Event> nextEvents) {
        if (!viewIsInBackground) {
            if (nextEvents == null) return;
            Log.d("CombatePlay", "passei next" + nextEvents.size());
            ArrayList<Event> eventsWithFight = new ArrayList<>();
            // Once countNext is nonzero, later results neither clear nor rebuild the section.
            if (nextEvents.size() > 0 && countNext == 0) {
                view.clearNextEvents();
                for (Event event : nextEvents) {
                    // Any exception along the card/main/fights chain just leaves that event out.
                    try {
                        if (!event.getCards().getMain().getFights().isEmpty()) {
                            eventsWithFight.add(event);
                        }
                    } catch (Exception e) {
                    }
                }
                if (!eventsWithFight.isEmpty()) {
                    FightNextEventsListAdapter nextEventAdapter = view.addNextEventList();
                    nextEventAdapter.update(eventsWithFight);
                    // countNext counts every received event, including those filtered out.
                    countNext = nextEvents.size();
                } else {
                    // When no event has fights, the section is refetched on the next resume.
                    if (!needToUpdateNextEvents) {
                        needToUpdateNextEvents = true;
                    }
                }
            }
        } else if (!needToUpdateNextEvents) {
            needToUpdateNextEvents = true;
        }
    }

    @Override
    public void onClickLastEvent(String title, Fight fight, int position, int section) {
        GAListener.getInstance(activity).eventClickHomeCardPosition(title, position, section, FightUtils.buildFightersTitle(fight));
        // Last-event clicks open the VOD with false; featured clicks pass true.
        ScreenUtils.goToVOD(activity, fight, false);
        if(AlertUtils.UserUtils.getInstance().getFirstPlay()) {
            // The first-play flag is cleared before the event is sent, so first-play is reported
            // only once while the flag stays cleared.
            AlertUtils.UserUtils.getInstance().setFirstPlay();
            // Example: model "X" on SDK 28 gives "X/28".
            String model = Build.MODEL + "/" + Build.VERSION.SDK_INT;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String date = sdf.format(new Date());
            String nameEvent = fight.getVideo().getTitle();
            String videoID = String.valueOf(fight.getVideo().getId());
            GAListener.getInstance(activity).eventFirstPlay(position, "vod", videoID, model, nameEvent);
        }
    }

    @Override
    public void onClickTrackEvent(String title, Fight fight, int position, int section) {
        GAListener.getInstance(activity).eventClickHomeCardPosition(title, position, section, FightUtils.buildFightersTitle(fight));
        ScreenUtils.goToVOD(activity, fight, true);
        if(AlertUtils.UserUtils.getInstance().getFirstPlay()) {
            AlertUtils.UserUtils.getInstance().setFirstPlay();
            String model = Build.MODEL + "/" + Build.VERSION.SDK_INT;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String date = sdf.format(new Date());
            String nameEvent = fight.getVideo().getTitle();
            String videoID = String.valueOf(fight.getVideo().getId());
            // Same first-play reporting as onClickLastEvent.
            GAListener.getInstance(activity).eventFirstPlay(position, "vod", videoID, model, nameEvent);
        }
    }

    @Override
    public void onClickNextEvent(Event event, int position) {
        GAListener.getInstance(activity).eventClickNextEvents(position, event.getName());
        ScreenUtils.goToNextEvent(activity, event);
    }

    @Override
    public void onClickSeeMore() {
        ScreenUtils.goToSite(activity);
    }

    @Override
    public void onClickRetry() {
        // Retry requests all three sections and skips the need flags; the countLast/countNext
        // guards still apply to the results.
        model.updateLastEvents();
        model.updateNextEvents();
        model.updateEditorialTracks();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AlertUtils.UserUtils.REQUEST_CODE_SUCCESS) {
            if (resultCode == AlertUtils.UserUtils.RESPONSE_CODE_SUCCESS) {
                // A successful result of this request hides the review prompt.
                view.hideAppReview();
            }
        }
    }

    @Override
    public void showAd() {
        view.showAd();
    }

    private boolean isCasting() {
        // True only when a current session with a remote media client exists; each step of the
        // chain is null-checked.
        return (mCastContext != null
                && mCastContext.getSessionManager() != null
                && mCastContext.getSessionManager().getCurrentCastSession() != null
                && mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null);
    }

    /**
     * Se a versão salva for diferente da versão atual, reseta o contador de review;
     * depois incrementa o contador e decide se mostra o pedido de review.
     */
    private void appReviewDecision() {
        AlertUtils.UserUtils userUtils = AlertUtils.UserUtils.sharedInstance(activity);
        if (!userUtils.getPrefVersionName().equals(userUtils.getVersionName())) {
            userUtils.setReviewCount(-1);
        }
        userUtils.setReviewCount(1);
        if (userUtils.isAppReview()) view.showAppReview();
        else view.hideAppReview();
    }

    private void setPaddingCast() {
        if (isCasting()) {
            // While casting, the view gets the height_home_next integer as padding; otherwise it
            // gets 0.
            view.verifyCast(activity.getResources().getInteger(R.integer.height_home_next));
        } else {
            view.verifyCast(0);
        }
    }

    /**
     * listener das mudanças de estado do cast
     */
    private void listenerCast() {
        // The listener is kept in a field so onActivityDestroyed can remove it.
        mCastContext.addCastStateListener(mCastStateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int newState) {
                // 2 = não conectado
                if (newState == 2) {
                    view.verifyCast(0);
                } else {
                    // Every other state rechecks isCasting to pick the padding.
                    setPaddingCast();
                }
            }
        });
    }
}
