/*
 * The activity builds VODPresenter from the FIGHT_EXTRA fight and the TRACK_EVENT_EXTRA flag,
 * wires the toolbar, quality menu and live bar to it, and then calls onActivityCreated. The
 * presenter answers through PresenterViewEvents. It chooses updateMedia to play a fight or
 * showTapume to block it, and makeFightListFrag to list the event's fights. currentFight tracks
 * whichever fight was last shown, so a subscription result acts on that fight. When a video ends,
 * videoFinishedPlaying asks the presenter for the next one.
 */
package br.tv.horizonte.combate.vod.android.ui.vod;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.player.PlayerActivity;
import br.tv.horizonte.combate.vod.android.ui.fightslists.FightAdapter;
import br.tv.horizonte.combate.vod.android.utils.FightUtils;
import br.tv.horizonte.combate.vod.android.utils.ImageUtils;
import br.tv.horizonte.combate.vod.android.utils.ScreenUtils;

import com.selvoro.video.player.PlayerOption;

import java.util.ArrayList;

import tv.alsavel.fightssdk.models.Fight;

/**
 * A fight of a past event (or a featured video) in the player, or a tapume when it needs a login;
 * below it the other fights of the same event, played in turn; a bar to the live screen while an
 * event is live. Extras: FIGHT_EXTRA (the fight) and TRACK_EVENT_EXTRA (true for a featured video).
 */
public class VODActivity extends PlayerActivity implements VODInterface.PresenterViewEvents {
    public static final String FIGHT_EXTRA = "FIGHT_EXTRA";
    public static final String TRACK_EVENT_EXTRA = "TRACK_EVENT_EXTRA";
    /**
     * Any request started with this code goes back to the presenter in onActivityResult, whatever
     * the result code.
     */
    static final int REQUEST_CROSS_SUBSCRIBE = 100;

    private VODPresenter presenter;
    /**
     * Starts as the intent's fight and is replaced on each updateMedia or showTapume call.
     */
    private Fight currentFight;
    private FightAdapter fightAdapter;

    private Toolbar toolbar;
    private View liveLinkBar;
    private TextView liveLinkBarText;
    private View tapume;
    private ImageView tapumeCard;
    private TextView titleView;
    private TextView eventNameView;
    private TextView descriptionView;
    private View details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod);

        // The views are looked up right after setContentView; every one of these ids must exist in
        // activity_vod.
        toolbar = findViewById(R.id.vod_toolbar);
        liveLinkBar = findViewById(R.id.vod_live_link_bar);
        liveLinkBarText = findViewById(R.id.vod_live_link_bar_title);
        tapume = findViewById(R.id.btn_play);
        tapumeCard = findViewById(R.id.player_tapume_card);
        titleView = findViewById(R.id.vod_title);
        eventNameView = findViewById(R.id.vod_event_name);
        descriptionView = findViewById(R.id.vod_description);
        details = findViewById(R.id.vod_details);

        currentFight = (Fight) getIntent().getSerializableExtra(FIGHT_EXTRA);
        boolean isEditorialTrack = getIntent().getBooleanExtra(TRACK_EVENT_EXTRA, false);
        presenter = new VODPresenter(this, currentFight, isEditorialTrack);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onHomeSelected();
            }
        });
        // The submenu has one item per quality option, and the item id is the option's ordinal.
        Menu quality = toolbar.getMenu().addSubMenu(R.string.video_quality);
        for (PlayerOption.QualityOption option : PlayerOption.QualityOption.values()) {
            quality.add(Menu.NONE, option.ordinal(), Menu.NONE, option.getValue());
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                PlayerOption.QualityOption[] options = PlayerOption.QualityOption.values();
                // The submenu's own item has id Menu.NONE, which is 0, the same id as the first
                // option, so hasSubMenu must exclude it.
                if (!item.hasSubMenu() && item.getItemId() >= 0 && item.getItemId() < options.length) {
                    presenter.onChangeVideoQualityOptions(options[item.getItemId()], VODActivity.this);
                    return true;
                }
                return false;
            }
        });
        liveLinkBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.liveLinkBarClicked();
            }
        });

        // This is called last, after every listener is set, so the presenter's first callbacks
        // find the screen ready.
        presenter.onActivityCreated(currentFight);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        // The presenter is told before the activity's own teardown runs.
        presenter.onActivityDestroyed();
        super.onDestroy();
    }

    /**
     * Back from the cross-subscribe offer: the fight plays if the user can now watch it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CROSS_SUBSCRIBE) {
            // The result code is ignored; the presenter decides from the login state whether
            // currentFight can now play.
            presenter.onCrossResultLogin(currentFight);
        }
    }

    /**
     * A login that failed or was cancelled: the signed-out user is offered the subscription once.
     */
    public void onLoginResult() {
        // ScreenUtils decides whether the subscription screen is shown.
        ScreenUtils.gotoCrossSubscriberIfNeeded(this);
    }

    @Override
    protected void onFullscreenChanged(boolean fullscreen) {
        int visibility = fullscreen ? View.GONE : View.VISIBLE;
        toolbar.setVisibility(visibility);
        details.setVisibility(visibility);
    }

    @Override
    public void setLiveLinkBarText(String text) {
        liveLinkBarText.setText(text);
    }

    @Override
    public void setLiveLinkBarVisibility(int visibility) {
        liveLinkBar.setVisibility(visibility);
    }

    @Override
    public void updateMedia(Fight fight, String eventName) {
        currentFight = fight;
        hideTapume();
        showMetadata(fight, eventName);
        // The player fragment is replaced with one for the fight's video id, starting at 0. The
        // fight must have a non-null video here, as in showTapume and showMetadata.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.vod_player, PlayerFragment.newInstance(String.valueOf(fight.getVideo().getId()), 0, false))
                .commitAllowingStateLoss();
        // This keeps the list highlight on the fight that now plays.
        setWatchingFight(fight);
    }

    @Override
    public void showTapume(final Fight fight, String eventName) {
        currentFight = fight;
        showMetadata(fight, eventName);
        // Any running player is removed so the tapume never sits over a video that is still
        // playing.
        android.support.v4.app.Fragment playing = getSupportFragmentManager().findFragmentById(R.id.vod_player);
        if (playing != null) {
            getSupportFragmentManager().beginTransaction().remove(playing).commitAllowingStateLoss();
        }
        ImageUtils.load(this, fight.getVideo().getUrlThumbnail(), null, tapumeCard);
        tapume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onTapumeClicked(fight);
            }
        });
        tapume.setVisibility(View.VISIBLE);
        setWatchingFight(fight);
    }

    private void showMetadata(Fight fight, String eventName) {
        titleView.setText(FightUtils.buildFightersTitle(fight));
        eventNameView.setText(eventName);
        descriptionView.setText(fight.getVideo().getDescription());
    }

    @Override
    public void hideTapume() {
        tapume.setVisibility(View.GONE);
        // The listener is cleared so a hidden tapume cannot start the old fight.
        tapume.setOnClickListener(null);
    }

    @Override
    public void makeFightListFrag(Fight fight, ArrayList<Fight> fights) {
        // Each call builds a new adapter and drops the previous one, along with its selection.
        fightAdapter = new FightAdapter(this, new FightAdapter.OnFightClickListener() {
            @Override
            public void onFightClick(Fight clicked, int position) {
                presenter.fightListItemClicked(clicked, position);
            }
        });
        RecyclerView list = findViewById(R.id.vod_fight_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(fightAdapter);
        fightAdapter.update(fights);
        // The selection is set after update, so the fight is already among the list's items.
        fightAdapter.select(fight);
    }

    @Override
    public void setWatchingFight(Fight fight) {
        // Before makeFightListFrag runs there is no list, and the call does nothing.
        if (fightAdapter != null) {
            fightAdapter.select(fight);
        }
    }

    @Override
    public void videoFinishedPlaying(String videoId) {
        // The id of the finished video lets the presenter find the fight after it in the list.
        presenter.playNextVideo(videoId);
    }
}
