/*
 * Shows the live event stored in preferences as JSON, using only its first entry. onCreate parses
 * it and builds a header with title, placeholder image and play button through
 * createDestaqueEvento. When that event has more than one media item, it builds two tabs with
 * setupTab and createTabView. Switching tabs swaps ItensAoVivoFragment and
 * ItensAoVivoVideoFragment between two containers. The play button opens a player activity for a
 * logged-in user with an unexpired token, and LoginActivity otherwise. Every view is looked up on
 * the host activity, so its layout must already hold these containers.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.LoginActivity;
import br.tv.horizonte.vod.padrao.android.NativePlayerVideoActivity;
import br.tv.horizonte.vod.padrao.android.PlayerVideoActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.common.StringCommon;
import br.tv.horizonte.vod.padrao.android.vo.AoVivo;
import br.tv.horizonte.vod.padrao.android.vo.Metadados;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.Date;

public class AoVivoFragment extends BaseFragment {

	private BaseActivity activity = null;
	/**
	 * Both child fragments are created once in onCreate and reused by every tab switch through
	 * replace.
	 */
	private ItensAoVivoFragment itensAoVivoFragment = null;
	private ItensAoVivoVideoFragment itensAoVivoVideoFragment = null;
	/**
	 * Only looked up and set up when the first event has more than one media item.
	 */
	private TabHost mTabHost = null;
	/**
	 * The first event's media list, which createTabView later shortens by removing its first
	 * entry.
	 */
	private ArrayList<Midia> midias = null;
	private GsonBuilder gsonBuilder = new GsonBuilder();
	private Gson gson = gsonBuilder.create();
	AoVivo aoVivo = null;

	protected View footerView;
	/**
	 * Set to true in createDestaqueEvento once the event name is shown.
	 */
	boolean hasTitulo;

	public static AoVivoFragment newInstance(String text) {
		AoVivoFragment f = new AoVivoFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		itensAoVivoFragment = new ItensAoVivoFragment(null);
		itensAoVivoVideoFragment = new ItensAoVivoVideoFragment();

		super.onCreate(savedInstanceState);

		activity = this.getBaseActivity();

		HttpCommon.checkConnection(activity);

		AppPrefs appPrefs = new AppPrefs(activity);

		// Parses the JSON stored under AppPrefs.AO_VIVO, and onCreate checks the result for null
		// before using it.
		aoVivo = gson.fromJson(appPrefs.getString(activity, AppPrefs.AO_VIVO), AoVivo.class);

		try {

			// Builds the view path from the first media title of the first event, as the
			// track-view title, then "/ao-vivo/", then the slug. If any link in that chain is null
			// or empty, it throws, so tracking is skipped and onCreate carries on.
			AppCommon.getVodApplication(getActivity()).trackView(
					getResources().getString(R.string.track_view_title_live_event) + "/ao-vivo/"
							+ StringCommon.toSlug(aoVivo.getAovivo().get(0).getMidias().get(0).getTitulo()));

		} catch (Exception e) {
			e.printStackTrace();
		}

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The header is built only for at least one event whose media list is non-null.
		if (aoVivo != null && aoVivo.getAovivo() != null && aoVivo.getAovivo().size() > 0) {

			if (aoVivo.getAovivo().get(0).getMidias() != null) {

				midias = aoVivo.getAovivo().get(0).getMidias();

				// Inflated without a parent, then attached to relativeLayoutDestaqueAoVivo.
				RelativeLayout destaqueMidiaEvento = (RelativeLayout) inflater
						.inflate(R.layout.item_video_ao_vivo, null);

				createDestaqueEvento(destaqueMidiaEvento, aoVivo);
				RelativeLayout relativeLayoutDestaque = (RelativeLayout) activity
						.findViewById(R.id.relativeLayoutDestaqueAoVivo);

				relativeLayoutDestaque.addView(destaqueMidiaEvento);

			}
		}

		// midias stays null unless the header branch ran, so dismissLoading below is reached only
		// when the first event has at least one media item.
		if (midias != null && midias.size() > 0) {

			// With exactly one media item, only the header is shown and no tabs are built.
			if (midias.size() > 1) {
				mTabHost = (TabHost) activity.findViewById(R.id.mytabhost);

				if (mTabHost != null) {

					// A TabHost found by id must have setup() called before tabs are added.
					mTabHost.setup();
					TextView videosTextView = new TextView(activity);
					TextView descritivoTextView = new TextView(activity);

					// The order matters: only the second tab shows a count, and building it
					// removes the first entry from midias.
					setupTab(videosTextView, getResources().getString(R.string.action_avovivo_tab1), false);
					setupTab(descritivoTextView, getResources().getString(R.string.action_avovivo_tab2), true);

					LinearLayout linearLayoutTab = (LinearLayout) activity.findViewById(R.id.linearLayoutTab);

					if (linearLayoutTab != null)
						linearLayoutTab.setVisibility(View.VISIBLE);

					// The argument is set before the transaction adds the fragment, because
					// arguments cannot be changed once it is attached.
					Bundle data = new Bundle();
					data.putBoolean("montaVideo", true);

					itensAoVivoFragment.setArguments(data);

					FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager()
							.beginTransaction();

					// Fills the first tab's container. The second container is only filled on the
					// first switch to tab 1.
					fragmentTransaction.add(R.id.ItensAoVivo, itensAoVivoFragment).commit();

					// Each switch shows one container, hides the other, replaces the fragment in
					// the shown one and records a tracking event labelled with a space plus the
					// event name. The switch is also put on the back stack, so Back reverses it.
					mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

						@Override
						public void onTabChanged(String tabId) {
							FragmentManager fm = activity.getSupportFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							ft.addToBackStack(null);

							if (mTabHost.getCurrentTab() == 0) {
								activity.findViewById(R.id.ItensAoVivo).setVisibility(View.VISIBLE);
								activity.findViewById(R.id.ItensAoVivoVideo).setVisibility(View.GONE);

								ft.replace(R.id.ItensAoVivo, itensAoVivoFragment);
								ft.commit();

								if (aoVivo != null)
									AppCommon.getVodApplication(getActivity()).trackEvent(
											getResources().getString(R.string.track_event_title_live),
											getResources().getString(R.string.action_avovivo_tab1),
											" " + aoVivo.getAovivo().get(0).getNome(), null);
							} else {
								activity.findViewById(R.id.ItensAoVivoVideo).setVisibility(View.VISIBLE);
								activity.findViewById(R.id.ItensAoVivo).setVisibility(View.GONE);

								ft.replace(R.id.ItensAoVivoVideo, itensAoVivoVideoFragment);
								ft.commit();

								if (aoVivo != null)
									AppCommon.getVodApplication(getActivity()).trackEvent(
											getResources().getString(R.string.track_event_title_live),
											getResources().getString(R.string.action_avovivo_tab2),
											" " + aoVivo.getAovivo().get(0).getNome(), null);
							}
						}
					});
				}

			}
			activity.dismissLoading();
		}
	}

	/**
	 * The indicator comes from createTabView. The content factory returns the same empty TextView
	 * for that tag, because the real content lives in the ItensAoVivo containers.
	 */
	private void setupTab(final View view, final String tag, final boolean temQuantidade) {
		View tabview = createTabView(activity, tag, temQuantidade);
		TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return view;
			}
		});

		mTabHost.addTab(setContent);
	}

	/**
	 * Inflates the tab background and sets its label. With temQuantidade, it also attaches the
	 * quantidade_videos layout and fills in a count.
	 */
	private View createTabView(final Context context, final String text, boolean temQuantidade) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.tabs_bg, null);
		View quantidade = inflater.inflate(R.layout.quantidade_videos, null);

		TextView tv = (TextView) view.findViewById(R.id.tabsText);

		int counter = 0;

		if (temQuantidade) {
			LinearLayout relativeLayout = (LinearLayout) view.findViewById(R.id.relativeLayoutQuantidade);
			relativeLayout.addView(quantidade);
			RelativeLayout relativeLayoutQuantidade = (RelativeLayout) view
					.findViewById(R.id.relativeLayoutQuantidadeVideos);
			TextView quantidadeVideos = (TextView) view.findViewById(R.id.quantidadeVideos);

			// Drops the first media item before counting. For example, ids [10, MIN_VALUE, 12]
			// become [MIN_VALUE, 12], and the count is 1.
			midias.remove(0);

			// only media with a video id are counted
			for (Midia midia : midias) {
				// Long.MIN_VALUE marks a media item with no video id, the same marker the play
				// handler sets when idMidia is null.
				if (midia.getIdGloboVideos() != Long.MIN_VALUE) {
					counter++;
				}
			}

			// The badge becomes visible only for a positive count whose views exist, and otherwise
			// keeps its layout default.
			if (counter > 0 && relativeLayoutQuantidade != null && quantidadeVideos != null) {
				relativeLayoutQuantidade.setVisibility(View.VISIBLE);
				quantidadeVideos.setText("" + counter);
			}
		}

		tv.setText(text);

		return view;
	}

	/**
	 * Reads only the first event, so the caller must make sure getAovivo() has at least one entry.
	 */
	public void createDestaqueEvento(View view, final AoVivo aoVivo) {

		if (aoVivo != null) {
			TextView textView = (TextView) view.findViewById(R.id.textViewAoVivoTitulo);

			// The title is shown only when the name is neither null nor empty.
			if (textView != null && aoVivo.getAovivo().get(0).getNome() != null
					&& !"".equals(aoVivo.getAovivo().get(0).getNome())) {
				textView.setText(aoVivo.getAovivo().get(0).getNome());
				textView.setVisibility(View.VISIBLE);
				hasTitulo = true;
			}

			ImageView imageView = (ImageView) view.findViewById(R.id.imageViewAoVivoPlay);

			if (imageView != null) {

				imageView.setOnClickListener(new View.OnClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {

						Intent i = null;

						// Playback needs a successful user and a current time in milliseconds
						// before the stored TOKEN_EXPIRACAO. For example, now 5000 with expiry
						// 4000 sends the user to login.
						if (AppCommon.getVodApplication(activity).getUsuario().getSuccess()
								&& (new Date().getTime() < (new AppPrefs(activity)).getLong(activity,
												AppPrefs.TOKEN_EXPIRACAO))) {

							AppCommon.putBooleanSharedPreferences(activity, "reloadProgressBar", true);

							// is_globo_videos is checked first, so it wins when both flags are
							// true. Only the web player gets PARAM_1.
							if (getResources().getBoolean(R.bool.is_globo_videos)) {

								i = new Intent(activity, PlayerVideoActivity.class);
								i.putExtra("PARAM_1", "ao-vivo");
							} else if (getResources().getBoolean(R.bool.use_player_nativo)) {
								i = new Intent(activity, NativePlayerVideoActivity.class);
							}

							i.putExtra("idAoVivo", aoVivo.getAovivo().get(0).getIdMidia());
							i.putExtra("tituloEvento", aoVivo.getAovivo().get(0).getNome());

							// This synthetic Midia carries the nature, title and event title that
							// the player and the tracking label below use.
							Midia midiaAoVivo = new Midia();
							midiaAoVivo.setNatureza(getResources().getString(R.string.track_event_title_label));
							midiaAoVivo.setTitulo(getResources().getString(R.string.track_event_title_live));

							Metadados metadados = new Metadados();
							// Evento is an inner class, so it needs a Metadados instance to be
							// created.
							Metadados.Evento evento = metadados.new Evento();

							midiaAoVivo.setMetadados(metadados);
							midiaAoVivo.getMetadados().setEvento(evento);
							midiaAoVivo.getMetadados().getEvento().setTitulo("" + aoVivo.getAovivo().get(0).getNome());

							// A non-null id goes through Long.parseLong, which throws
							// NumberFormatException for text that is not numeric.
							if (aoVivo.getAovivo().get(0).getIdMidia() != null) {
								midiaAoVivo.setIdGloboVideos(Long.parseLong(aoVivo.getAovivo().get(0).getIdMidia()));
							} else {
								midiaAoVivo.setIdGloboVideos(Long.MIN_VALUE);
							}

							i.putExtra("midiaAoVivo", midiaAoVivo);

							// The label is pipe-separated: live|id||fechado|app|nature|event
							// title|||title.
							AppCommon.getVodApplication(getActivity()).trackEvent("Clique - Play",
									getResources().getString(R.string.app_name),
									"live|" + midiaAoVivo.getIdGloboVideos() + "||fechado|"
											+ getResources().getString(R.string.app_name) + "|"
											+ midiaAoVivo.getNatureza() + "|"
											+ midiaAoVivo.getMetadados().getEvento().getTitulo() + "|||"
											+ midiaAoVivo.getTitulo(), null);
						} else {
							i = new Intent(activity, LoginActivity.class);
						}
						// Neither the player nor the login screen opens unless the connection
						// check passes.
						if (HttpCommon.checkConnection(activity)) {
							startActivity(i);
						}
					}
				});

				imageView.setVisibility(View.VISIBLE);
			}

			// Only a placeholder background is set here, and no image is loaded from the network.
			SmartImageView smartImageView = (SmartImageView) view.findViewById(R.id.imageViewAoVivoImagem);

			RelativeLayout relativeImageView = (RelativeLayout) view.findViewById(R.id.relativeImage);

			if (smartImageView != null) {

				smartImageView.setBackgroundResource(R.drawable.placeholder_evento);

				smartImageView.setVisibility(View.VISIBLE);

				if (relativeImageView != null) {
					view.findViewById(R.id.relativeImage).setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
