/*
 * Builds one row per Midia for a live-event list, inflating resourceId on each getView call and
 * filling it from the Midia at that position. Each row shows two fighter surnames. It then shows
 * one of two layouts: a video layout with a frame image, winner or draw icons and a tap handler
 * that opens MetadadosActivity, or a photo layout with two thumbnails that does not respond to
 * taps. montaVideo, fixed at construction, together with the Midia's video id picks the layout.
 * The click handler works on the same Midia object that the shared list holds, so changes made
 * there, such as its slug, remain on that list element.
 */
package br.tv.horizonte.vod.padrao.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.MetadadosActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.common.StringCommon;
import br.tv.horizonte.vod.padrao.android.fragment.BaseFragment;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class AoVivoItensAdapter extends ArrayAdapter<Midia> {

	/**
	 * Held by reference and shared with ArrayAdapter; getCount and getItem read it directly, so it
	 * must not be null.
	 */
	private ArrayList<Midia> midias = null;
	/**
	 * Application context, used here only to obtain the LayoutInflater.
	 */
	private Context context = null;
	/**
	 * Supplies the package name for getIdentifier lookups and the resources for the tracking
	 * string, and is the context that starts MetadadosActivity.
	 */
	private Activity activity = null;
	private int resourceId = Integer.MIN_VALUE;
	/**
	 * When false, every row uses the photo layout, whatever the Midia's video id.
	 */
	private boolean montaVideo = false;

	/**
	 * The fragment must be attached, since getActivity() is dereferenced at once; the list is
	 * stored as given, not copied.
	 */
	public AoVivoItensAdapter(BaseFragment context, int resourceId,
			ArrayList<Midia> midias, boolean montaVideo) {
		super(context.getActivity().getApplicationContext(), resourceId, midias);
		this.activity = context.getActivity();
		this.context = this.activity.getApplicationContext();
		this.resourceId = resourceId;
		this.midias = midias;
		this.montaVideo = montaVideo;
	}

	public int getCount() {
		return this.midias.size();
	}

	public Midia getItem(int index) {
		return this.midias.get(index);
	}

	@SuppressLint("DefaultLocale")
	public View getView(int index, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(this.resourceId, null);

		LinearLayout linearLayoutItemAoVivo = (LinearLayout) itemView
				.findViewById(R.id.linearLayoutItemAoVivo);

		// Guards the getItem call below, which would throw IndexOutOfBoundsException on an empty
		// list; in that case the bare inflated row is returned.
		if (this.getCount() > 0) {
			final Midia midiaEvento = this.getItem(index);
			if(midiaEvento!=null){
			
			Log.d("midiaEvento", "midiaEvento" + midiaEvento.getTitulo());
			if (linearLayoutItemAoVivo != null) {
				// The listener captures this row's final midiaEvento, so each row's tap acts on
				// its own Midia.
				linearLayoutItemAoVivo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// When the connection check returns false, the tap does nothing.
						if (HttpCommon.checkConnection(activity)) {
							Intent intent = new Intent(activity,
									MetadadosActivity.class);
							// The event-title extra and the tracking call need both metadata and
							// its evento; the remaining extras are added regardless.
							if (midiaEvento.getMetadados()!=null && midiaEvento.getMetadados().getEvento()!=null) {
								
								// The slug is set before the Midia is put into the intent below,
								// so the object passed to MetadadosActivity carries it.
								midiaEvento.setSlug(StringCommon.toSlug(midiaEvento.getMetadados().getEvento().getTitulo()));

								intent.putExtra("tituloEvento", midiaEvento
										.getMetadados().getEvento().getTitulo());
								// The tracking label joins the event title and the media title
								// with a pipe: event "A" and media "B" give "A|B".
								AppCommon
								.getVodApplication(
										activity.getApplicationContext())
										.trackEvent("Ao Vivo",activity.getResources().
												getString(R.string.track_event_title_video_card),midiaEvento.getMetadados().getEvento().getTitulo()+"|"+midiaEvento.getTitulo(), null);
							
							}
							intent.putExtra("midia", midiaEvento);
							// The video id is passed as text, so the long 123 becomes "123".
							intent.putExtra("idAoVivo",""+midiaEvento.getIdGloboVideos());
							
							// A null metadata or organization throws here and is mapped to an
							// empty string; a null title itself is passed on as null.
							try {							
								intent.putExtra("PARAM_1", midiaEvento.getMetadados().getOrganizacao().getTitulo());		
							} catch (NullPointerException e) {
								intent.putExtra("PARAM_1", "");
							}
							// Media title "X" yields "X-ao-vivo", and a null title yields
							// "null-ao-vivo".
							intent.putExtra("PARAM_2", midiaEvento.getTitulo()+"-"+"ao-vivo" ); // PARAM_2 = Titulo da Midia
							activity.startActivity(intent);

						}
					}
				});
			}

			// Coloca o nome do lutador 1
			// R.id.textViewAoVivoUm
			TextView textViewPessoaUm = (TextView) itemView
					.findViewById(itemView.getResources().getIdentifier(
							"textViewAoVivoUm", "id",
							this.activity.getPackageName()));
			// IndexOutOfBoundsException and NullPointerException are caught, so missing metadata,
			// fighters or surnames leave the view hidden.
			if (textViewPessoaUm != null) {
				// Fighter 0 supplies the first surname, upper-cased in the device locale.
				try {
					String pessoa1 = midiaEvento.getMetadados().getLutadores()
							.get(0).getSobrenome();
					textViewPessoaUm.setText(pessoa1
							.toUpperCase(Locale.getDefault()));
					textViewPessoaUm.setVisibility(View.VISIBLE);
				} catch (IndexOutOfBoundsException e) {
					Log.d("Não tem lutador - ", "IndexOutOfBoundsException");
					e.printStackTrace();
				} catch (NullPointerException e) {
					Log.d("Não tem lutador - ", "NullPointerException");
					e.printStackTrace();
				}

			}

			// Coloca o nome do lutador 2
			// R.id.textViewAoVivoDois
			TextView textViewPessoaDois = (TextView) itemView
					.findViewById(itemView.getResources().getIdentifier(
							"textViewAoVivoDois", "id",
							this.activity.getPackageName()));
			if (textViewPessoaDois != null) {
				try {

					// Index 1 must exist; a one-fighter list throws IndexOutOfBoundsException and
					// the second name stays as inflated.
					String pessoa2 = midiaEvento.getMetadados().getLutadores()
							.get(1).getSobrenome();
					textViewPessoaDois.setText(pessoa2
							.toUpperCase(Locale.getDefault()));
					textViewPessoaDois.setVisibility(View.VISIBLE);
				} catch (IndexOutOfBoundsException e) {
					Log.d("Não tem lutador - ", "IndexOutOfBoundsException");
					e.printStackTrace();
				} catch (NullPointerException e) {
					Log.d("Não tem lutador - ", "NullPointerException");
					e.printStackTrace();
				}
			}

			
			// Layout de video ou de fotos
			if (midiaEvento.getIdGloboVideos() != Long.MIN_VALUE
					&& this.montaVideo) {
				// Define o background
				itemView
						.findViewById(R.id.linearLayoutItemAoVivo)
						.setBackgroundDrawable(
								itemView.getResources()
										.getDrawable(
												R.drawable.border_bottom_item_ao_vivo_video));
				// setOnClickListener above already made the row clickable. The photo branch clears
				// this flag only after the listener is attached; clearing it earlier would be
				// undone by that call.
				linearLayoutItemAoVivo.setClickable(true);
				linearLayoutItemAoVivo.setSoundEffectsEnabled(true);

				// Aplica o layout de video
				itemView.findViewById(R.id.relativeLayoutItemFoto).setVisibility(
						View.GONE);
				// getIdentifier returns 0 for a name the layout lacks, so these lookups then give
				// null and the checks below skip the view.
				SmartImageView imageViewAoVivoUmVideo = (SmartImageView) itemView
						.findViewById(itemView.getResources().getIdentifier(
								"imageViewAoVivoUmVideo", "id",
								this.activity.getPackageName()));
				ImageView imageViewMetadadosPlay = (ImageView) itemView
						.findViewById(itemView.getResources().getIdentifier(
								"imageViewMetadadosPlay", "id",
								this.activity.getPackageName()));

				if (imageViewAoVivoUmVideo != null) {
					// The frame image and the play icon are shown only for a non-empty frame URL;
					// otherwise both stay as inflated.
					if (midiaEvento.getFrameBaixa() != null
							&& !"".equals(midiaEvento.getFrameBaixa())) {
						imageViewAoVivoUmVideo.setImageUrl(midiaEvento.getFrameBaixa());
						imageViewMetadadosPlay.setVisibility(View.VISIBLE);
						imageViewAoVivoUmVideo.setVisibility(View.VISIBLE);

					}

				}

				itemView.findViewById(R.id.relativeLayoutItemVideo)
						.setVisibility(View.VISIBLE);

				// getMetadados() is null-checked here, like the draw check below. Fighter
				// index 0 must exist or this throws outside any try.
				if (midiaEvento != null
						&& midiaEvento.getMetadados() != null
						&& midiaEvento.getMetadados().getVencedor() != null
						&& !"".equals(midiaEvento.getMetadados().getVencedor())) {
					// Id do imgViwer a ser alterado
					ImageView imgVitoria = null;
					// The winner is matched against the fighter's nome, not the surname shown.
					// Fighter 0 is tested first, so when both names equal vencedor only the first
					// is marked.
					if (midiaEvento.getMetadados().getLutadores().get(0)
							.getNome() != null
							&& textViewPessoaUm != null
							&& midiaEvento
									.getMetadados()
									.getVencedor()
									.equals(midiaEvento.getMetadados()
											.getLutadores().get(0).getNome()))
					{
						// R.id.imageViewResultadoUm
						imgVitoria = (ImageView) itemView
								.findViewById(itemView.getResources()
										.getIdentifier("imageViewResultadoUm",
												"id",
												this.activity.getPackageName()));
						textViewPessoaUm.setTextColor(itemView.getResources()
								.getColor(R.color.ao_vivo_texto_vencedor));

					} else if (midiaEvento.getMetadados().getLutadores().size() > 1
							&& midiaEvento.getMetadados().getLutadores().get(1)
							.getNome() != null
							&& textViewPessoaDois != null
							&& midiaEvento
									.getMetadados()
									.getVencedor()
									.equals(midiaEvento.getMetadados()
											.getLutadores().get(1).getNome()))
					{
						// R.id.imageViewResultadoDois
						imgVitoria = (ImageView) itemView
								.findViewById(itemView.getResources()
										.getIdentifier("imageViewResultadoDois",
												"id",
												this.activity.getPackageName()));
						textViewPessoaDois.setTextColor(itemView.getResources()
								.getColor(R.color.ao_vivo_texto_vencedor));

					}

					// imgVitoria stays null when vencedor matches neither fighter or the matching
					// name view is missing, and then no icon is set.
					if (imgVitoria != null) {
						imgVitoria
								.setBackgroundResource(R.drawable.icon_vitoria);
						imgVitoria.setVisibility(View.VISIBLE);
					}
				}

				// DRAW Empate
				// data.empate
				// R.drawable.icon_empate
				if (midiaEvento != null
						&& midiaEvento.getMetadados() != null
						&& midiaEvento.getMetadados().isEmpate() == true) {
					// R.id.imageViewResultadoUm
					ImageView imgEmpate = (ImageView) itemView
							.findViewById(itemView.getResources()
									.getIdentifier("imageViewResultadoUm", "id",
											this.activity.getPackageName()));
					// The draw check runs apart from the winner check and uses the same first
					// result view, so a draw replaces any victory icon set there.
					if (imgEmpate != null) {
						imgEmpate.setBackgroundResource(R.drawable.icon_empate);
						imgEmpate.setVisibility(View.VISIBLE);
					}
				}

				// DRAW NoVideo
			} else {

				// Define o background
				itemView.findViewById(R.id.linearLayoutItemAoVivo)
						.setBackgroundDrawable(itemView.getResources()
								.getDrawable(R.drawable.border_bottom_item_ao_vivo));
				itemView.findViewById(R.id.relativeLayoutItemVideo)
						.setVisibility(View.GONE);

				// Clearing clickable after the listener was attached makes taps on photo rows do
				// nothing.
				linearLayoutItemAoVivo.setClickable(false);
				linearLayoutItemAoVivo.setSoundEffectsEnabled(false);

				// Coloca os Thumbs
				// R.id.imageViewAoVivoUm
				SmartImageView imageViewUm = (SmartImageView) itemView
						.findViewById(itemView.getResources().getIdentifier(
								"imageViewAoVivoUm", "id",
								this.activity.getPackageName()));
				if (imageViewUm != null) {
					try {
						// Looks up the "cintura" entry of the first person's photos; the same
						// lookup is repeated for each null check and for the URL.
						if (midiaEvento.getFotosPessoa1() != null
								&& midiaEvento.getNoFotoPessoa("cintura",
										midiaEvento.getFotosPessoa1()) != null
								&& midiaEvento.getNoFotoPessoa("cintura",
										midiaEvento.getFotosPessoa1())
										.getUrlItemMidia() != null) {
							String urlFoto1 = midiaEvento
									.getNoFotoPessoa("cintura",
											midiaEvento.getFotosPessoa1())
									.getUrlItemMidia();

							// Quando tiver tudo certo, coloca a foto,
							if (urlFoto1 != null && !"".equals(urlFoto1)) {
								// The progress bar is hidden only once a non-empty URL reaches the
								// image view; with no URL it stays as inflated.
								imageViewUm
										.setImageUrl(urlFoto1);

								ProgressBar progressBarThumbInterno1 = (ProgressBar) itemView
										.findViewById(itemView
												.getResources()
												.getIdentifier(
														"progressBarThumbInterno1",
														"id",
														this.activity
																.getPackageName()));
								if (progressBarThumbInterno1 != null)
									progressBarThumbInterno1
											.setVisibility(View.INVISIBLE);
							}

						}
					} catch (Exception e) {
						// Any exception from the lookup is caught here and the thumbnail is left
						// unset.
						Log.d("Não tem mídias - ", "IndexOutOfBoundsException");
						e.printStackTrace();
					}
				}

				// R.id.imageViewAoVivoDois
				SmartImageView imageViewDois = (SmartImageView) itemView
						.findViewById(itemView.getResources().getIdentifier(
								"imageViewAoVivoDois", "id",
								this.activity.getPackageName()));
				if (imageViewDois != null) {
					try {
						// Same steps as the first thumbnail, using the second person's photos and
						// progressBarThumbInterno2.
						if (midiaEvento.getFotosPessoa2() != null
								&& midiaEvento.getNoFotoPessoa("cintura",
										midiaEvento.getFotosPessoa2()) != null
								&& midiaEvento.getNoFotoPessoa("cintura",
										midiaEvento.getFotosPessoa2())
										.getUrlItemMidia() != null) {
							String urlFoto2 = midiaEvento
									.getNoFotoPessoa("cintura",
											midiaEvento.getFotosPessoa2())
									.getUrlItemMidia();

							// Quando tiver tudo certo, coloca a foto,
							if (urlFoto2 != null && !"".equals(urlFoto2)) {
								imageViewDois
										.setImageUrl(urlFoto2);

								ProgressBar progressBarThumbInterno2 = (ProgressBar) itemView
										.findViewById(itemView
												.getResources()
												.getIdentifier(
														"progressBarThumbInterno2",
														"id",
														this.activity
																.getPackageName()));
								if (progressBarThumbInterno2 != null)
									progressBarThumbInterno2
											.setVisibility(View.INVISIBLE);
							}
						}
					} catch (Exception e) {
						Log.d("Não tem mídias - ", "IndexOutOfBoundsException");
						e.printStackTrace();
					}
				}

				// The photo section is made visible even when neither thumbnail URL was found.
				itemView.findViewById(R.id.relativeLayoutItemFoto)
						.setVisibility(View.VISIBLE);

			}
		}
		}
		// A null Midia also ends here, with the bare inflated layout.
		return itemView;
	}

}
