/*
 * A passive view for HomePresenter. It inflates the layout, wires clicks to the presenter or to
 * ScreenUtils, forwards each lifecycle call, and builds rows when the presenter asks. The featured
 * track sits alone in tracksView and the event rows in lastEventsView. Each new row takes the next
 * value of sections as its analytics number. clearLastEventsList resets that counter to the number
 * of featured rows, so refreshed event rows are numbered after them. The no-videos fragment is
 * added and removed with state loss allowed, and its retry button is wired only after pending
 * transactions have run.
 */
package br.tv.horizonte.combate.vod.android.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.analytics.GAListener;
import br.tv.horizonte.combate.vod.android.utils.FightUtils;
import br.tv.horizonte.combate.vod.android.utils.ScreenUtils;
import br.tv.horizonte.combate.vod.android.utils.UserValidationController;

import java.util.ArrayList;

import tv.alsavel.fightssdk.models.Event;

/**
 * Home of the newer app: the featured videos, a row of fights per last event, the next events,
 * the site redirect for signed-out users, and the way to the live screen and the profile.
 */
public class HomeActivity extends AppCompatActivity implements HomeInteface.PresenterViewEvents {

    /**
     * Created in onCreate before the next-events adapter and the click listeners, which all hold
     * it.
     */
    private HomePresenter presenter;

    private ViewGroup tracksView;
    private ViewGroup lastEventsView;
    private View noVideosView;
    private View siteRedirectView;
    private View appReviewView;
    private View contentView;
    private FightNextEventsListAdapter nextEventsAdapter;

    /** Rows on Home, featured track included; a row's number is its section for analytics. */
    private int sections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        tracksView = findViewById(R.id.home_tracks);
        lastEventsView = findViewById(R.id.home_last_events);
        noVideosView = findViewById(R.id.home_no_videos);
        siteRedirectView = findViewById(R.id.home_site_redirect);
        appReviewView = findViewById(R.id.home_app_review);
        contentView = findViewById(R.id.home_content);

        // Must come before the adapters and listeners below, since each of them keeps this
        // presenter.
        presenter = new HomePresenter(this, this);

        RecyclerView nextEventsList = findViewById(R.id.home_next_events);
        nextEventsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        nextEventsAdapter = new FightNextEventsListAdapter(presenter);
        nextEventsList.setAdapter(nextEventsAdapter);

        siteRedirectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onClickSeeMore();
            }
        });
        appReviewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAppReview();
            }
        });
        findViewById(R.id.home_live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtils.goToLive(HomeActivity.this);
            }
        });
        findViewById(R.id.home_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAListener.getInstance(HomeActivity.this).eventClickProfile("home");
                ScreenUtils.goToProfile(HomeActivity.this);
            }
        });

        // Called after every view, adapter and listener is set, so any row the presenter asks for
        // at once finds its container ready.
        presenter.onActivityCreated();
        UserValidationController.INSTANCE.configure(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onActivityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onActivityPaused();
    }

    @Override
    protected void onDestroy() {
        // The presenter is told first, before the activity's own teardown in super.onDestroy.
        presenter.onActivityDestroyed();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is passed on, and the presenter decides what to
        // do with it.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void toggleSiteRedirectFrag(boolean show) {
        // Shown only when the presenter asks; a tap on it goes to onClickSeeMore.
        siteRedirectView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void clearLastEventsList() {
        lastEventsView.removeAllViews();
        // Event rows are renumbered after the featured row: with one featured track, sections
        // becomes 1 and the next event row is section 1.
        sections = tracksView.getChildCount();
        // The fragment is removed as well as its container hidden, so a later showNoVideosFragment
        // adds a fresh one.
        Fragment noVideos = getSupportFragmentManager().findFragmentById(R.id.home_no_videos);
        if (noVideos != null) {
            // commitAllowingStateLoss lets the removal run even after the state is saved, at the
            // price of its being lost if the activity is restored.
            getSupportFragmentManager().beginTransaction().remove(noVideos).commitAllowingStateLoss();
        }
        noVideosView.setVisibility(View.GONE);
    }

    @Override
    public void showNoVideosFragment() {
        noVideosView.setVisibility(View.VISIBLE);
        // replace drops any earlier fragment in the container, so repeated calls leave only one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_no_videos, new NoVideosRetryFragment())
                .commitAllowingStateLoss();
    }

    /**
     * A tap on the no-videos fragment's retry button fetches every section again.
     */
    @Override
    public void onRetryEventListener() {
        getSupportFragmentManager().executePendingTransactions(); // the fragment's view, with its button
        // The button is looked up through noVideosView because it lives in the fragment inside
        // that container. The tap first clears the rows and removes the fragment, then asks the
        // presenter to fetch again.
        noVideosView.findViewById(R.id.no_videos_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearLastEventsList();
                presenter.onClickRetry();
            }
        });
    }

    @Override
    public FightListAdapter addLastEventList(String title, int color) {
        return addTrack(lastEventsView, title, color, false);
    }

    @Override
    public FightListAdapter addTrackEventList(String title, int color) {
        // Only one featured track is kept, because the old one is removed before the new one is
        // added. sections is not reset here, so this row takes the counter's current value.
        tracksView.removeAllViews();
        return addTrack(tracksView, title, color, true);
    }

    private FightListAdapter addTrack(ViewGroup parent, String title, int color, boolean featured) {
        View track = LayoutInflater.from(this).inflate(R.layout.item_home_track, parent, false);
        track.setBackgroundColor(color);
        ((TextView) track.findViewById(R.id.track_title)).setText(title);
        RecyclerView list = track.findViewById(R.id.track_list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // sections++ hands out the current number and then advances it: with sections at 2 this
        // row is section 2 and the next row gets 3.
        FightListAdapter adapter = new FightListAdapter(this, title, sections++, featured, presenter);
        list.setAdapter(adapter);
        // Rows are appended, so their order on screen matches the order of the presenter's calls.
        parent.addView(track);
        return adapter;
    }

    @Override
    public void clearNextEvents() {
        // Empties the single adapter made in onCreate; the presenter refills it through
        // addNextEventList.
        nextEventsAdapter.update(new ArrayList<Event>());
    }

    @Override
    public FightNextEventsListAdapter addNextEventList() {
        // Returns the same adapter each time rather than a new one, and the presenter fills it
        // with update.
        return nextEventsAdapter;
    }

    @Override
    public void showAppReview() {
        // Hidden again by a tap on the view itself, through the listener set in onCreate.
        appReviewView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAppReview() {
        appReviewView.setVisibility(View.GONE);
    }

    /**
     * Home has no ad slot of its own: ads play before videos in the player.
     */
    @Override
    public void showAd() {
    }

    /**
     * Leaves room at the bottom for the cast mini controller while casting.
     */
    @Override
    public void verifyCast(int padding) {
        FightUtils.changeHeightView(contentView, padding);
    }
}
