/*
 * Shows the home screen's featured items in a looping pager, optionally paired with a second
 * "trilho" pager below it. onCreate shows the loading indicator, records a view of "/", starts a
 * DestaquesTask in the background and registers destaquesReceiver for DestaquesTask.INTENT
 * broadcasts. updateDestaques takes a loaded Destaques and binds it to the pagers, the blurred
 * background and the listeners. onDestroy unregisters the receiver. The activity field caches the
 * host BaseActivity, and every view lookup and adapter in the class goes through it.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.adapter.DestaquesInfiniteViewPagerAdapter;
import br.tv.horizonte.vod.padrao.android.adapter.DestaquesViewPagerAdapter;
import br.tv.horizonte.vod.padrao.android.adapter.TrilhoDestaquesViewPagerAdapter;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.custom.CustomPageTransformer;
import br.tv.horizonte.vod.padrao.android.custom.InfinitePagerAdapter;
import br.tv.horizonte.vod.padrao.android.custom.InfiniteViewPager;
import br.tv.horizonte.vod.padrao.android.listener.CustomOnPageChangeListener;
import br.tv.horizonte.vod.padrao.android.listener.DestaquesOnPageChangeListener;
import br.tv.horizonte.vod.padrao.android.receiver.DestaquesReceiver;
import br.tv.horizonte.vod.padrao.android.task.DestaquesTask;
import br.tv.horizonte.vod.padrao.android.vo.Destaque;
import br.tv.horizonte.vod.padrao.android.vo.Destaques;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DestaquesFragment extends BaseFragment {

    /**
     * Main featured pager; it stays null until updateDestaques receives a non-empty list.
     */
    InfiniteViewPager destaquesPager;
    /**
     * Only assigned in the non-transformed layout and only on displays at least 640 pixels tall.
     */
    InfiniteViewPager trilhoPager;

    /**
     * Built at field initialisation with a reference to this fragment, registered at the end of
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver destaquesReceiver = new DestaquesReceiver(this);
    private BaseActivity activity = null;

    public static DestaquesFragment newInstance(String title) {
        DestaquesFragment ff = new DestaquesFragment();
        return ff;

    }

    public DestaquesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getBaseActivity();

        HttpCommon.checkConnection(getActivity());

        // Any exception from showLoading is swallowed so that the data load below still starts.
        if (activity != null && !activity.isFinishing()) {
            try {

                activity.showLoading();
            } catch (Exception e) {
            }
        }

        AppCommon.getVodApplication(activity).trackView("/");

        DestaquesTask destaquesTask = new DestaquesTask(activity);
        Void[] params = {};
        // Runs the task through the New Relic instrumentation wrapper with an empty parameter
        // array.
        AsyncTaskInstrumentation.execute(destaquesTask, params);

        IntentFilter filter = new IntentFilter();
        filter.addAction(DestaquesTask.INTENT);
        // Registration happens after the task is started; both use the cached activity, so it must
        // be non-null here.
        activity.registerReceiver(destaquesReceiver, filter);
    }

    public void updateDestaques(Destaques destaques) {
        // With a null or empty list nothing is bound and the pager's visibility is left unchanged.
        if (destaques != null && destaques.getDestaques().size() > 0) {

            destaquesPager = (InfiniteViewPager) activity.findViewById(R.id.viewPagerDestaques);
            // Keeps every featured page plus two more alive offscreen, so 5 items give a limit of
            // 7.
            destaquesPager.setOffscreenPageLimit(destaques.getDestaques().size() + 2);

            // A boolean resource chooses between the overlapping, transformed carousel and the
            // plain pager with an optional trilho.
            if (this.getResources().getBoolean(R.bool.has_transformed_featured)) {
                InfinitePagerAdapter adapter = new InfinitePagerAdapter(new DestaquesInfiniteViewPagerAdapter(
                        destaques, activity));
                destaquesPager.setAdapter(adapter);

                destaquesPager.setClipToPadding(false);
                destaquesPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
                // The negative margin makes neighbouring pages overlap. A dimension of 16 px gives
                // a page margin of -32. getDimension returns pixels and the int cast truncates
                // them.
                destaquesPager.setPageMargin(-((int) this.getResources().getDimension(R.dimen.home_item_destaque_margin)) * 2);
                destaquesPager.setPageTransformer(true, new CustomPageTransformer());
                destaquesPager.setOnPageChangeListener(new CustomOnPageChangeListener(destaques, activity));
            } else {
                InfinitePagerAdapter adapter = new InfinitePagerAdapter(new DestaquesViewPagerAdapter(destaques, activity));
                destaquesPager.setOnPageChangeListener(new DestaquesOnPageChangeListener(destaques, destaquesPager, activity));
                destaquesPager.setAdapter(adapter);

                // heightPixels below is raw pixels of the default display in its current
                // orientation, not density-independent units.
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // Verifica se a tela é alta o suficiente para poder ter trilhos de destaques
                if (metrics.heightPixels >= 640) {
                    trilhoPager = (InfiniteViewPager) activity.findViewById(R.id.viewPagerTrilhoDestaques);
                    InfinitePagerAdapter trilhoAdapter = new InfinitePagerAdapter(
                            new TrilhoDestaquesViewPagerAdapter(destaques, activity));

                    // Each pager is set as the other's dependent view, linking the two pagers in
                    // both directions.
                    destaquesPager.setDependentView(trilhoPager);

                    trilhoPager.setOffscreenPageLimit(destaques.getDestaques().size() + 2);
                    trilhoPager.setAdapter(trilhoAdapter);
                    // A failure here is only printed and the rest of the trilho setup continues.
                    try {
                        trilhoPager.setPageMargin(2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    trilhoPager.setClipChildren(false);

                    trilhoPager.setDependentView(destaquesPager);

                    // The trilho container becomes visible only in this branch.
                    activity.findViewById(R.id.containerTrilhoDestaques).setVisibility(View.VISIBLE);
                }
            }

            // The blurred background always comes from the first item, whatever page is showing.
            // get(0) is safe because the list was checked to be non-empty.
            Destaque doDestaque = destaques.getDestaques().get(0);

            // A null or empty blur URL leaves the background image untouched.
            if (doDestaque.getImagemBlur() != null && !"".equals(doDestaque.getImagemBlur())) {
                ImageView ivBlurBackground = (ImageView)
                        AppCommon.getViewById(activity, "ivBlur");
                Log.d("URL de Imagem - ", "URL de Imagem - " + doDestaque.getImagemBlur());
                ImageLoader.getInstance().displayImage(doDestaque.getImagemBlur(), ivBlurBackground);
            }

            destaquesPager.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDestroy() {
        try {
            // Any exception is ignored. For example, unregistering a receiver that was never
            // registered, because onCreate stopped before registering it, throws
            // IllegalArgumentException.
            getActivity().unregisterReceiver(destaquesReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

}
