/*
 * Shows the details of one media item, taken from the intent extra "midia", in a
 * MetadadosFragment. A resource can add a two-tab bar that switches between that fragment and a
 * ComoFazerFragment, each in its own container. onSaveInstanceState copies "midia" and "pathSlug"
 * from the intent into the bundle, and on recreation onCreate writes them back into the intent, so
 * both paths build the screen through createView. The share menu item builds a plain-text message
 * from the fragment's Midia, opens a chooser and records the share in AppPrefs. Both Back and the
 * home button finish the activity.
 */
package br.tv.horizonte.vod.padrao.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.ApiCommon;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.ComoFazerFragment;
import br.tv.horizonte.vod.padrao.android.fragment.MetadadosFragment;
import br.tv.horizonte.vod.padrao.android.trackers.EasyTrackerHelper;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Activity do Metadado de uma Midia qualquer.
 * 
 */
public class MetadadosActivity extends BaseActivity {

    private static final String TAG = "MetadadosActivity";
    /**
     * Read later by the share menu item, so its Midia must be set by createView before a share can
     * succeed; on restore this field is swapped for a fresh instance before createView runs.
     */
    private MetadadosFragment metadadosFragment = new MetadadosFragment();
    /**
     * Stays null unless createView builds the tabs, which needs the has_metadados_tab flag and a
     * layout that contains the tab host.
     */
    private ComoFazerFragment comoFazerFragment = null;

    /**
     * Null when the layout has no tab host; the tab listener reads it to learn which tab is
     * current.
     */
    private TabHost mTabHost = null;

    /**
     * Inflates tabs_bg without a parent and writes the label into its tabsText view; the result
     * serves as a tab indicator.
     */
    private static View createTabView(final Context context, final String text) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.tabs_bg, null);

        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);

        return view;

    }

    /**
     * The given view is returned as the tab's content every time the factory is asked, but the
     * visible content comes from fragments placed in separate containers, so callers pass empty
     * TextViews.
     */
    private void setupTab(final View view, final String tag) {

        View tabview = createTabView(MetadadosActivity.this, tag);

        // The same string is both the tab id and the indicator label, so two tabs with the same
        // label text would share an id.
        TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(final String tag) {
                return view;
            }
        });

        // Works only after mTabHost.setup() has been called, which createView does before either
        // setupTab call.
        mTabHost.addTab(setContent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Qual layout a ser usado: thumb ou card?
        Integer layout;
        // Only the exact value "thumb" selects the thumb layout; any other value of metadados_tipo
        // falls through to the card layout.
        if (getResources().getString(R.string.metadados_tipo).equals("thumb")) {
            layout = R.layout.activity_metadados;
        } else {
            layout = R.layout.activity_metadados_card;
        }
        setContentView(layout);

        // When the connection check fails, the layout is shown with no fragment and no title set.
        if (HttpCommon.checkConnection(this)) {

            if (null == savedInstanceState) {
                createView(getIntent());
                Log.e(TAG, "savedInstanceState == null");

            } else {
                AppCommon.getVodApplication(this).initUsuario();

                // restore do estado do objeto se perdido
                Intent intent = getIntent();
                // Puts the saved values back under the same keys that createView reads, so the
                // restore path behaves like a first launch.
                intent.putExtra("midia", savedInstanceState.getSerializable("midia"));
                intent.putExtra("pathSlug", savedInstanceState.getSerializable("pathSlug"));

                // Novo fragment, tambem usado no clique do compartilhamento
                metadadosFragment = new MetadadosFragment();

                createView(intent);

                // getExtras() is non-null here because putExtra was just called on this intent.
                Log.e(TAG, "savedInstanceState " + intent.getExtras().toString());
                Log.e(TAG, "savedInstanceState != null");

            }

        } else {
            Log.e(TAG, "http problem");
        }

    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved from the intent, not from the fragment, so the bundle always holds the values the
        // screen was launched or restored with.
        savedInstanceState.putSerializable("midia", this.getIntent().getSerializableExtra("midia"));
        savedInstanceState.putSerializable("pathSlug", this.getIntent().getSerializableExtra("pathSlug"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    /**
     * Without a "midia" extra this does nothing: no fragment, no tabs and no title change.
     */
    private void createView(final Intent intent) {
        if (intent.hasExtra("midia")) {
            Log.e(TAG, "savedInstanceState midia " + intent.getExtras().toString());
            metadadosFragment.setMidia((Midia) intent.getSerializableExtra("midia"));
            // capitalize reads the first character, so the label must be a non-empty string.
            setTitle(capitalize(metadadosFragment.getMidia().getLabel()));

            if (intent.hasExtra("pathSlug")) {
                // pathSlug is optional and is only passed on to the fragment when present.
                metadadosFragment.setPathSlug((String) intent.getSerializableExtra("pathSlug"));
            }

            // The info fragment is always placed first; the tab listener later replaces it in the
            // same container.
            getSupportFragmentManager().beginTransaction().replace(R.id.MetadadosActivity, metadadosFragment).commit();

            if (getResources().getBoolean(R.bool.has_metadados_tab)) {
                mTabHost = (TabHost) findViewById(R.id.mytabhost);

                // O layout pode nao ter tab
                if (mTabHost != null) {

                    // A new instance is made on each createView, so the tab listener always uses
                    // the one built with these tabs.
                    comoFazerFragment = new ComoFazerFragment();

                    // A TabHost found by id instead of hosted by a TabActivity needs setup()
                    // before tabs can be added.
                    mTabHost.setup();

                    // Added first, so it has index 0, which the listener treats as the info tab.
                    setupTab(new TextView(this), getResources().getString(R.string.action_metadados_info));
                    mTabHost.getTabWidget().setBackgroundResource(R.drawable.divider);
                    setupTab(new TextView(this), getResources().getString(R.string.action_metadados_como_fazer));

                    // Index 0 is the info tab; a one-pixel right margin leaves a gap between the
                    // two tabs where the widget background shows through. The cast assumes the
                    // tab's layout params are margin params.
                    View v = mTabHost.getTabWidget().getChildTabViewAt(0);
                    if (v != null) {
                        ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(0, 0, 1, 0);
                    }

                    // The tab bar container is made visible only once the tabs are actually built.
                    LinearLayout linearLayoutTab = (LinearLayout) findViewById(R.id.linearLayoutTab);
                    if (linearLayoutTab != null) {
                        linearLayoutTab.setVisibility(View.VISIBLE);
                    }

                    // The listener is set after both tabs are added, so the initial selection does
                    // not fire it; the info fragment shown at start comes from the replace above.
                    mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

                        @Override
                        public void onTabChanged(final String tabId) {

                            Log.i("***Selected Tab", "Im currently in tab with index::" + mTabHost.getCurrentTab());

                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();

                            // Every tab switch is pushed onto the back stack, but onKeyDown
                            // finishes the activity on Back, so these entries are never popped by
                            // that key.
                            ft.addToBackStack(null);
                            // 0 info
                            // 1 como fazer

                            if (mTabHost.getCurrentTab() == 0) {
                                // Only one container is visible at a time: the info container is
                                // shown and the other is hidden before the fragment is placed.
                                findViewById(R.id.MetadadosActivity).setVisibility(View.VISIBLE);
                                findViewById(R.id.ComoFazerActivity).setVisibility(View.GONE);
                                ft.replace(R.id.MetadadosActivity, metadadosFragment);
                                ft.commit();
                            } else {
                                // Any tab index other than 0 lands here and shows the ComoFazer
                                // fragment.
                                findViewById(R.id.ComoFazerActivity).setVisibility(View.VISIBLE);
                                findViewById(R.id.MetadadosActivity).setVisibility(View.GONE);

                                ft.replace(R.id.ComoFazerActivity, comoFazerFragment);
                                ft.commit();
                            }

                        }

                    });

                }

            }

        }
    }

    // Transformando a letra maiuscula
    private String capitalize(final String line) {
        // Uppercases only the first character and leaves the rest as is, e.g. "filme" becomes
        // "Filme"; an empty string throws because it has no character at index 0.
        return Character.toUpperCase(line.charAt(0)) + line.substring(1);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_icon_share, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is consumed and closes the activity without popping the fragment back stack; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        int itemId = item.getItemId();

        // A null Midia makes any call in this block throw NullPointerException, which the catch
        // below logs, so nothing is shared.
        if (itemId == R.id.actionBarShare) {
            try {

                // Ativando o track no Google Analytics
                EasyTrackerHelper.sendEvent(EasyTracker.getInstance(MetadadosActivity.this), "Compartilhar", getResources().getString(R.string.app_name), "" + metadadosFragment.getMidia().getTitulo(), MetadadosActivity.this);

                Log.e("Compartilhar", metadadosFragment.getMidia().getTitulo() + "|");

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, metadadosFragment.getMidia().getTitulo());

                // The article is chosen by isMasculino: "ao " when true, "à " otherwise. For a
                // title T the result reads "Estou assistindo ao <tipo> T no <app name> - T -
                // <url>", with the title appearing twice.
                String shareText = "Estou assistindo " + (ApiCommon.isMasculino(metadadosFragment.getMidia().getNatureza()) ? "ao " : "à ") + ApiCommon.getTipoMidia(metadadosFragment.getMidia().getNatureza()) + " " + metadadosFragment.getMidia().getTitulo() + " no " + this.getResources().getString(R.string.app_name) + " - " + metadadosFragment.getMidia().getTitulo() + " - " + metadadosFragment.getMidia().getUrl();

                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

                // The analytics event has already been sent at this point; when offline, no
                // chooser opens and the preference is left unset.
                if (HttpCommon.checkConnection(MetadadosActivity.this)) {
                    startActivity(Intent.createChooser(shareIntent, "Compartilhar"));

                    // Marcando que houve compartilhamento
                    AppPrefs appPrefs = new AppPrefs(this);
                    // Set right after the chooser starts, so it records that the chooser was
                    // opened, whether or not the user finishes sharing.
                    appPrefs.putBoolean(MetadadosActivity.this, AppPrefs.COMPARTILHAMENTO, true);

                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        } else if (itemId == android.R.id.home) {
            finish();
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    public ComoFazerFragment getComoFazerFragment() {
        return comoFazerFragment;
    }

    public void setComoFazerFragment(final ComoFazerFragment comoFazerFragment) {
        this.comoFazerFragment = comoFazerFragment;
    }

}
