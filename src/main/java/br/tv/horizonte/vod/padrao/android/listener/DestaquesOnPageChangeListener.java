/*
 * Keeps the highlight text, the play button and a dependent pager in step with the selected page
 * of an InfiniteViewPager. On selection it wraps the position into the highlight list, fills the
 * title and description views, and rebinds the play button to that item. It then forwards the raw
 * position to the dependent pager. Pressing play opens the player when access is allowed and the
 * login screen otherwise, but only while a connection is available.
 */
package br.tv.horizonte.vod.padrao.android.listener;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.LoginActivity;
import br.tv.horizonte.vod.padrao.android.PlayerVideoActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.VodApplication;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.custom.InfiniteViewPager;
import br.tv.horizonte.vod.padrao.android.vo.Destaque;
import br.tv.horizonte.vod.padrao.android.vo.Destaques;

import java.util.Date;

public class DestaquesOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	private Destaques destaques;
	private InfiniteViewPager viewPager;
	private Activity activity;
	private int prevPage = -1;

	public DestaquesOnPageChangeListener(Destaques destaques, InfiniteViewPager viewPager, Activity activity) {
		this.destaques = destaques;
		this.viewPager = viewPager;
		this.activity = activity;
	}

	@Override
	public void onPageSelected(final int position) {

		// This is the wrapped index into the list, so position 12 with 5 items gives 2. Views are
		// looked up in the activity each time and skipped if absent, and the item is also stored
		// as each view's tag.
		int pos = position;

		if (pos >= destaques.getDestaques().size()) {
			pos = position % destaques.getDestaques().size();
		}

		TextView textViewDestaques = (TextView) activity.findViewById(R.id.textViewDestaques);
		if (textViewDestaques != null) {
			textViewDestaques.setText(destaques.getDestaques().get(pos).getTitulo().toString());
			textViewDestaques.setTag(destaques.getDestaques().get(pos));
		}
		TextView textViewDescricaoDestaques = (TextView) activity.findViewById(R.id.textViewDescricaoDestaques);
		if (textViewDescricaoDestaques != null) {
			textViewDescricaoDestaques.setText(destaques.getDestaques().get(pos).getDescricao().toString());
			textViewDescricaoDestaques.setTag(destaques.getDestaques().get(pos));
		}
		final Destaque currentDestaque = destaques.getDestaques().get(pos);
		// Rebinding on every selection makes the button act on the item now shown, because the
		// listener captures that item.
		clickAssistirAgora(currentDestaque);

		if (viewPager.getDependentView() != null) {
			// The unwrapped position is forwarded, so both pagers keep the same raw index.
			viewPager.getDependentView().setCurrentItem(position);
		}

	}

	public void clickAssistirAgora(final Destaque currentDestaque) {
		Button assistirAgora = (Button) activity.findViewById(R.id.btnAssistirDestaques);
		if (assistirAgora != null) {
			assistirAgora.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (currentDestaque != null) {
						abrirPlayerSeLogado(currentDestaque);
					}
				}
			});
		}
	}

	public void abrirPlayerSeLogado(Destaque currentDestaque) {
		Intent i;
		// && binds before ||, so the player opens if the user is logged in and the stored token
		// expiry is still ahead of now, or if the media is not closed. For example, an open media
		// plays even with no login.
		if (AppCommon.getVodApplication(activity).getUsuario().getSuccess() && new Date().getTime() < new AppPrefs(activity).getLong(activity, AppPrefs.TOKEN_EXPIRACAO) || !currentDestaque.getMidia().isFechado()) {
			AppCommon.putBooleanSharedPreferences(activity, "reloadProgressBar", true);
			i = new Intent(activity, PlayerVideoActivity.class);
			if (currentDestaque.getMidia().getMetadados() != null && currentDestaque.getMidia().getMetadados().getOrganizacao() != null && currentDestaque.getMidia().getMetadados().getEvento() != null) {
				i.putExtra("PARAM_1", currentDestaque.getMidia().getMetadados().getOrganizacao().getTitulo());
				i.putExtra("PARAM_2", currentDestaque.getMidia().getMetadados().getEvento().getTitulo());
			}
			i.putExtra("midia", currentDestaque.getMidia());
			String programa = "";
			if (currentDestaque.getMidia().getMetadados() != null && currentDestaque.getMidia().getMetadados().getEvento() != null && currentDestaque.getMidia().getMetadados().getEvento().getTitulo() != null) {
				programa = currentDestaque.getMidia().getMetadados().getEvento().getTitulo();
			}
			// The event title is preferred as the program name, and the metadata program is used
			// only when that is empty.
			if (programa.isEmpty() && currentDestaque.getMidia().getMetadados() != null) {
				programa = currentDestaque.getMidia().getMetadados().getPrograma();
			}
			// The tracking label joins the media id, closed or open, the app name, the nature, the
			// program (or a default string when it is empty) and the title with pipes. A
			// NullPointerException while building it is swallowed, so a missing field does not
			// stop the player from opening.
			try {
				((VodApplication) AppCommon.getVodApplication(activity)).trackEvent("Clique - Play", activity.getResources().getString(R.string.app_name), "vod|" + currentDestaque.getMidia().getIdGloboVideos() + "||" + ((currentDestaque.getMidia().isFechado()) ? "fechado" : "aberto") + "|" + activity.getResources().getString(R.string.app_name) + "|" + currentDestaque.getMidia().getNatureza() + "|" + ((programa.isEmpty()) ? activity.getResources().getString(R.string.track_event_program) : programa) + "|||" + currentDestaque.getMidia().getTitulo(), null);
			} catch (NullPointerException npe) {

			}
		} else {
			i = new Intent(activity, LoginActivity.class);
		}
		// Without a connection, the chosen intent is not started.
		if (HttpCommon.checkConnection(activity)) {
			activity.startActivity(i);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			// When a drag starts, the current item is recorded, wrapped into the list range.
			prevPage = viewPager.getCurrentItem();
			if (prevPage >= destaques.getDestaques().size()) {
				prevPage = prevPage % destaques.getDestaques().size();
			}
		}
	}

}
