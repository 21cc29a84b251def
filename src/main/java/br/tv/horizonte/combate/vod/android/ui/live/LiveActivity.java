/*
 * The activity owns the views, the three list adapters and the player fragment; LivePresenter owns
 * the decisions. Views are bound in onCreate, lists and listeners are set up, and only then is
 * presenter.onActivityCreated called, so the presenter finds everything ready. Taps, menu picks
 * and lifecycle calls go to the presenter. The presenter calls back through PresenterViewEvens to
 * show a player fragment or a tapume, fill the adapters it gets from the update methods, and
 * switch between the event lists and the no-live-videos message. The tab positions must match the
 * ViewSwitcher children: 0 for videos, 1 for cards.
 */
package br.tv.horizonte.combate.vod.android.ui.live;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.player.PlayerActivity;
import br.tv.horizonte.combate.vod.android.player.PlayerMedia;
import br.tv.horizonte.combate.vod.android.ui.fightslists.FightAdapter;
import br.tv.horizonte.combate.vod.android.ui.vod.PlayerFragment;
import br.tv.horizonte.combate.vod.android.utils.AlertUtils;
import br.tv.horizonte.combate.vod.android.utils.ImageUtils;
import br.tv.horizonte.combate.vod.android.utils.TipImageView;

import com.selvoro.video.player.PlayerOption;

import butterknife.Unbinder;

import tv.alsavel.fightssdk.models.Fight;

/**
 * The live screen: the channel's simulcast (or a fight of the live event) in the player, with a
 * tapume when the media needs a login; tabs with the live event's fights and its main and
 * preliminary cards; a bar back to the live channel while a fight plays.
 */
public class LiveActivity extends PlayerActivity implements LiveInterface.PresenterViewEvens {

    /**
     * These view fields stay null until LiveActivity_ViewBinding assigns them in onCreate; no
     * method may touch them before that.
     */
    Toolbar mToolbarView;
    LinearLayout mCentralizeView;
    LinearLayout mDescriptionView;
    TextView mEventTitleView;
    TextView mEventDescriptionView;
    View mLiveHideView;
    RelativeLayout mLiveBarView;
    ViewSwitcher mViewSwitcherView;
    TabLayout mTabsView;
    FrameLayout player;
    RelativeLayout playerContainer;
    RelativeLayout playerTapume;
    ImageView playerTapumeCard;
    ConstraintLayout viewTutorialQualityBox;
    TipImageView tipImageView;

    /**
     * Created in onCreate and released in onDestroy.
     */
    private Unbinder unbinder;
    private LivePresenter presenter;
    /**
     * The three adapters are created once in onCreate. The presenter reaches them only through
     * updateTabsTitleAndVODList, updateMainCards and updatePreliminaryCards, so it fills these
     * same instances every time.
     */
    private FightAdapter liveVideosAdapter;
    private FightAdapter mainCardsAdapter;
    private FightAdapter preliminaryCardsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        // This must follow setContentView so the binding finds the inflated views, and must come
        // before any field below is used.
        unbinder = new LiveActivity_ViewBinding(this);

        presenter = new LivePresenter(this, this);

        liveVideosAdapter = new FightAdapter(this, new FightAdapter.OnFightClickListener() {
            @Override
            public void onFightClick(Fight fight, int position) {
                // The row is highlighted before the presenter reacts, so the selection follows the
                // tap whatever the presenter then shows.
                liveVideosAdapter.setSelectedPosition(position);
                presenter.onClickVod(fight, position);
            }
        });
        // No click listener is given, so card rows only list fights and do nothing when tapped.
        mainCardsAdapter = new FightAdapter(this, null);
        preliminaryCardsAdapter = new FightAdapter(this, null);
        setUpList(R.id.live_vod_list, liveVideosAdapter);
        setUpList(R.id.live_main_cards, mainCardsAdapter);
        setUpList(R.id.live_preliminary_cards, preliminaryCardsAdapter);

        // The videos tab starts with a count of 0; updateTabsTitleAndVODList rewrites it with the
        // real size.
        mTabsView.addTab(mTabsView.newTab().setText(getString(R.string.live_tab_videos, 0)));
        mTabsView.addTab(mTabsView.newTab().setText(R.string.live_tab_cards));
        mTabsView.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is used directly as the ViewSwitcher child index.
                mViewSwitcherView.setDisplayedChild(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mToolbarView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onClickHome();
            }
        });
        addQualityMenu(mToolbarView.getMenu());
        mToolbarView.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onQualityItem(item);
            }
        });
        mLiveBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onClickLiveBar();
            }
        });

        // The tutorial stays visible until clickLayout records that it was seen.
        boolean tutorialPending = AlertUtils.UserUtils.sharedInstance(this).hasTutorialVideoQualityPlaying();
        viewTutorialQualityBox.setVisibility(tutorialPending ? View.VISIBLE : View.GONE);

        // Called last, so the presenter's first callbacks find the adapters, tabs and listeners in
        // place.
        presenter.onActivityCreated();
    }

    /**
     * Each list gets a vertical LinearLayoutManager and its adapter; findViewById must find a
     * RecyclerView with that id in activity_live.
     */
    private void setUpList(int id, FightAdapter adapter) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    /**
     * One item a quality option; its id is the option's ordinal.
     */
    private void addQualityMenu(Menu menu) {
        Menu quality = menu.addSubMenu(R.string.video_quality);
        for (PlayerOption.QualityOption option : PlayerOption.QualityOption.values()) {
            quality.add(Menu.NONE, option.ordinal(), Menu.NONE, option.getValue());
        }
    }

    /**
     * addSubMenu gives the submenu's own item id Menu.NONE, which is 0, the same id as the first
     * option. The hasSubMenu check keeps a tap on the submenu header from counting as option 0. An
     * item with id 2 maps back to values()[2].
     */
    private boolean onQualityItem(MenuItem item) {
        PlayerOption.QualityOption[] options = PlayerOption.QualityOption.values();
        if (item.getItemId() >= 0 && item.getItemId() < options.length && !item.hasSubMenu()) {
            presenter.onChangeVideoQualityOptions(options[item.getItemId()], this);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onActivityPause();
    }

    @Override
    protected void onDestroy() {
        // The binding is released before super.onDestroy, and the bound fields must not be used
        // after this.
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * Hides the quality tutorial for good.
     */
    void clickLayout() {
        AlertUtils.UserUtils.sharedInstance(this).saveTutorialVideoQualityPlaying();
        viewTutorialQualityBox.setVisibility(View.GONE);
    }

    @Override
    protected void onFullscreenChanged(boolean fullscreen) {
        // In fullscreen the toolbar and the area below the player are hidden; leaving fullscreen
        // shows both again.
        int visibility = fullscreen ? View.GONE : View.VISIBLE;
        mToolbarView.setVisibility(visibility);
        mCentralizeView.setVisibility(visibility);
    }

    @Override
    public void showVodTapume(final Fight fight) {
        // A fight without a video gets a null thumbnail; the click still carries the fight to the
        // presenter.
        showTapume(fight.getVideo() != null ? fight.getVideo().getUrlThumbnail() : null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onVodTapumeClicked(fight);
            }
        });
    }

    @Override
    public void showLiveTapume(final PlayerMedia playerMedia) {
        showTapume(playerMedia.getThumbnail(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onLiveTapumeClicked(playerMedia);
            }
        });
    }

    /**
     * The player fragment is removed first, so the tapume takes the place of any running playback.
     */
    private void showTapume(String thumbnail, View.OnClickListener onClick) {
        removePlayer();
        ImageUtils.load(this, thumbnail, null, playerTapumeCard);
        playerTapume.setOnClickListener(onClick);
        playerTapume.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTapume() {
        playerTapume.setVisibility(View.GONE);
        // The listener is cleared so a hidden tapume keeps no reference to the old fight or media.
        playerTapume.setOnClickListener(null);
    }

    @Override
    public FightAdapter updateTabsTitleAndVODList(int videosSize) {
        // Only the title of tab 0 changes here; the presenter fills the returned adapter itself.
        TabLayout.Tab tab = mTabsView.getTabAt(0);
        if (tab != null) {
            tab.setText(getString(R.string.live_tab_videos, videosSize));
        }
        return liveVideosAdapter;
    }

    @Override
    public FightAdapter updateMainCards() {
        return mainCardsAdapter;
    }

    @Override
    public FightAdapter updatePreliminaryCards() {
        return preliminaryCardsAdapter;
    }

    @Override
    public void updatePlayer(PlayerMedia media, boolean hasLiveEvent, boolean isLive) {
        // Only the media id is used to build the fragment, and playback starts at position 0;
        // onQualityChoice builds it the same way but with true as the last argument.
        showPlayer(PlayerFragment.newInstance(String.valueOf(media.getId()), 0, false));
    }

    @Override
    public void onQualityChoice(String mediaID) {
        showPlayer(PlayerFragment.newInstance(mediaID, 0, true));
    }

    private void showPlayer(PlayerFragment fragment) {
        player.setVisibility(View.VISIBLE);
        // commitAllowingStateLoss lets presenter callbacks that arrive after the state is saved
        // still swap the player without throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.vod_player, fragment).commitAllowingStateLoss();
    }

    private void removePlayer() {
        // Nothing is committed when the container is already empty.
        android.support.v4.app.Fragment current = getSupportFragmentManager().findFragmentById(R.id.vod_player);
        if (current != null) {
            getSupportFragmentManager().beginTransaction().remove(current).commitAllowingStateLoss();
        }
    }

    @Override
    public void showLiveBar(String title) {
        ((TextView) findViewById(R.id.live_link_bar_title)).setText(title);
        mLiveBarView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLiveBar() {
        mLiveBarView.setVisibility(View.GONE);
    }

    @Override
    public void unSelectVODList() {
        // NO_POSITION clears the highlight in the live videos list.
        liveVideosAdapter.setSelectedPosition(RecyclerView.NO_POSITION);
    }

    @Override
    public void setHasEventLive() {
        mLiveHideView.setVisibility(View.GONE);
        mTabsView.setVisibility(View.VISIBLE);
        mViewSwitcherView.setVisibility(View.VISIBLE);
    }

    /**
     * Without a live event the lists give way to the no-live-videos message.
     */
    @Override
    public void setHasntEventLive() {
        mTabsView.setVisibility(View.GONE);
        mViewSwitcherView.setVisibility(View.GONE);
        mLiveHideView.setVisibility(View.VISIBLE);
        // The fragment is added only on the first call; later calls reuse the one already in
        // live_hide.
        if (getSupportFragmentManager().findFragmentById(R.id.live_hide) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.live_hide, new NoVideosFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void updateMetadata(String title, String description) {
        mEventTitleView.setText(title);
        mEventDescriptionView.setText(description);
        // The description block is hidden when the description is null or empty, though the text
        // is still set.
        mDescriptionView.setVisibility(description == null || description.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void selectSecondTab() {
        TabLayout.Tab tab = mTabsView.getTabAt(1);
        if (tab != null) {
            tab.select();
        }
        // The child is also set directly, because selecting a tab that is already selected calls
        // onTabReselected, which does nothing, instead of onTabSelected.
        mViewSwitcherView.setDisplayedChild(1);
    }
}
