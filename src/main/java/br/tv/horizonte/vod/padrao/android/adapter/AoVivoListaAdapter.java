/*
 * Renders each scheduled live event as a list row: the event name as a header, its date as a
 * Portuguese weekday-day-month footer, and two fighter surnames and photos. Every fighter and
 * photo field comes only from the event's first Midia. Each field is filled only when its view
 * exists and its data is present; otherwise the view keeps its inflated state. Rows for events
 * with no Midia are returned unfilled.
 */
package br.tv.horizonte.vod.padrao.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.vo.AoVivo;

import com.loopj.android.image.SmartImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

@SuppressLint("NewApi")
public class AoVivoListaAdapter extends ArrayAdapter<AoVivo.Evento> {

	/**
	 * Held by reference; getCount tolerates a null list, getItem does not.
	 */
	private ArrayList<AoVivo.Evento> agendados = null;
	private Context context = null;
	private BaseActivity activity = null;
	/**
	 * The constructor replaces this initial value with the row layout.
	 */
	private int resourceId = Integer.MIN_VALUE;

	/**
	 * The activity serves as the ArrayAdapter context and as the source of the package name for id
	 * lookups.
	 */
	public AoVivoListaAdapter(BaseActivity context, int resourceId,
			ArrayList<AoVivo.Evento> agendados) {
		super(context, resourceId, agendados);
		this.activity = context;
		this.context = this.activity.getApplicationContext();
		this.resourceId = resourceId;
		this.agendados = agendados;
	}

	public int getCount() {
		int count = 0;
		// A null list makes size() throw; the exception is caught and the count stays 0.
		try {

			count = this.agendados.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public AoVivo.Evento getItem(int index) {

		return this.agendados.get(index);
	}

	public View getView(int index, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(this.resourceId, null);

		// getItem runs before the count check, so index must lie within the list.
		AoVivo.Evento eventoAoVivo = this.getItem(index);
		// Rows are filled only when the event has at least one Midia, since every later field
		// reads getMidias().get(0).
		if (this.getCount() > 0 && eventoAoVivo != null
				&& eventoAoVivo.getMidias() != null
				&& eventoAoVivo.getMidias().size() > 0) {

			// CAMPO 1 - Chapeu
			// R.id.infoChapeu
			TextView infoChapeu = (TextView) itemView.findViewById(itemView
					.getResources().getIdentifier("infoChapeu", "id",
							this.activity.getPackageName()));
			// A null or empty name leaves the header as inflated.
			if (infoChapeu != null && eventoAoVivo.getNome() != null
					&& !"".equals(eventoAoVivo.getNome())) {
				String chapeu = eventoAoVivo.getNome();

				infoChapeu.setText(chapeu);
				infoChapeu.setVisibility(View.VISIBLE);
			}

			// CAMPO 2 - Rodapé
			// R.id.infoFooter
			TextView infoFooter = (TextView) itemView.findViewById(itemView
					.getResources()
					.getIdentifier("infoFooter", "id",
							this.activity.getPackageName()));
			if (infoFooter != null && eventoAoVivo.getData() != null
					&& !"".equals(eventoAoVivo.getData())) {
				String rodape = "";
				Calendar calendarApp = new GregorianCalendar();
				try {
					// A fixed pt-BR locale gives Portuguese weekday and month names whatever the
					// device locale.
					Locale appLocal = new Locale("pt", "BR");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
							appLocal);
					// The output is the abbreviated weekday, a comma, the day without a leading
					// zero, the abbreviated month and a trailing space, then upper-cased; day "05"
					// prints as "5".
					SimpleDateFormat sdf2 = new SimpleDateFormat("EEE, d MMM ",
							appLocal);
					// A value that does not parse as yyyy-MM-dd throws ParseException, and the
					// footer stays as inflated.
					calendarApp.setTime(sdf.parse(eventoAoVivo.getData()));
					rodape = sdf2.format(calendarApp.getTime()).toUpperCase(appLocal);

					infoFooter.setText(rodape);
					infoFooter.setVisibility(View.VISIBLE);
				} catch (ParseException e) {
					// Quando o formato da data estiver inesperado
					Log.d("MetadadosFragment", "Data com formato inesperado: "
							+ eventoAoVivo.getData());
				}

			}

			// CAMPO 3 - Textvieuw Lutador 1 - esquerda
			// R.id.infoUm
			TextView infoUm = (TextView) itemView.findViewById(itemView
					.getResources()
					.getIdentifier("infoUm", "id",
							this.activity.getPackageName()));
			if (infoUm != null) {

				try {
					// Only IndexOutOfBoundsException is caught; null metadata or a null fighter
					// list leaves the name hidden.
					if (eventoAoVivo.getMidias().get(0).getMetadados() != null
							&& eventoAoVivo.getMidias().get(0).getMetadados()
									.getLutadores() != null) {
						// Only fighter 0's surname is shown, without upper-casing.
						String sobrenome = eventoAoVivo.getMidias().get(0)
								.getMetadados().getLutadores().get(0)
								.getSobrenome();
						infoUm.setText(sobrenome);
						infoUm.setVisibility(View.VISIBLE);
					}
				} catch (IndexOutOfBoundsException e) {
					Log.d("Não tem mídias - ", "IndexOutOfBoundsException");
					e.printStackTrace();
				}
			}

			// CAMPO 4 - ImageViewe img Esquerda
			// R.id.imagemEsquerda
			SmartImageView imagemEsquerda = (SmartImageView) itemView
					.findViewById(itemView.getResources().getIdentifier(
							"imagemEsquerda", "id",
							this.activity.getPackageName()));
			if (imagemEsquerda != null && eventoAoVivo != null) {
				try {
					// The left photo is the "esquerda" entry of the first person's photos, read
					// through getUrlDestaque; each null check repeats the same lookup.
					if (eventoAoVivo.getMidias() != null
							&& eventoAoVivo.getMidias().get(0) != null
							&& eventoAoVivo.getMidias().get(0)
									.getFotosPessoa1() != null
							&& eventoAoVivo
									.getMidias()
									.get(0)
									.getNoFotoPessoa(
											"esquerda",
											eventoAoVivo.getMidias().get(0)
													.getFotosPessoa1()) != null
							&& eventoAoVivo
									.getMidias()
									.get(0)
									.getNoFotoPessoa(
											"esquerda",
											eventoAoVivo.getMidias().get(0)
													.getFotosPessoa1())
									.getUrlDestaque() != null) {
						String urlFoto = eventoAoVivo
								.getMidias()
								.get(0)
								.getNoFotoPessoa(
										"esquerda",
										eventoAoVivo.getMidias().get(0)
												.getFotosPessoa1())
								.getUrlDestaque();

						// Quando tiver tudo certo, coloca a foto,
						if (urlFoto != null) {
							imagemEsquerda.setImageUrl(urlFoto);
							imagemEsquerda.setVisibility(View.VISIBLE);
						}

					}
				} catch (IndexOutOfBoundsException e) {
					Log.d("Não tem mídias - ", "IndexOutOfBoundsException");
					e.printStackTrace();
				}
			}

			// CAMPO 5 - Textvieuw Lutador 2 - Direita
			// R.id.infoDois
			TextView infoDois = (TextView) itemView.findViewById(itemView
					.getResources()
					.getIdentifier("infoDois", "id",
							this.activity.getPackageName()));
			if (infoDois != null) {
				try {
					String sobrenome = null;
					if (eventoAoVivo.getMidias().get(0).getMetadados() != null
							&& eventoAoVivo.getMidias().get(0).getMetadados()
									.getLutadores() != null) {
						// Index 1 is read, so a first Midia with one fighter throws
						// IndexOutOfBoundsException and the right name is not shown.
						sobrenome = eventoAoVivo.getMidias().get(0)
								.getMetadados().getLutadores().get(1)
								.getSobrenome();
					}
					// A null surname leaves the view as inflated rather than showing empty text.
					if (sobrenome != null) {
						infoDois.setText(sobrenome);
						infoDois.setVisibility(View.VISIBLE);
					}
				} catch (IndexOutOfBoundsException e) {
					Log.d("Não tem mídias - ", "IndexOutOfBoundsException");
					e.printStackTrace();
				}
			}

			// CAMPO 6 - imageViewe img direita
			// R.id.imagemDireita
			SmartImageView imagemDireita = (SmartImageView) itemView
					.findViewById(itemView.getResources().getIdentifier(
							"imagemDireita", "id",
							this.activity.getPackageName()));
			if (imagemDireita != null && eventoAoVivo != null) {
				try {
					// Mirrors the left photo, using the "direita" entry of the second person's
					// photos.
					if (eventoAoVivo.getMidias() != null
							&& eventoAoVivo.getMidias().get(0) != null
							&& eventoAoVivo.getMidias().get(0)
									.getFotosPessoa2() != null
							&& eventoAoVivo
									.getMidias()
									.get(0)
									.getNoFotoPessoa(
											"direita",
											eventoAoVivo.getMidias().get(0)
													.getFotosPessoa2()) != null
							&& eventoAoVivo
									.getMidias()
									.get(0)
									.getNoFotoPessoa(
											"direita",
											eventoAoVivo.getMidias().get(0)
													.getFotosPessoa2())
									.getUrlDestaque() != null) {
						String urlFoto = eventoAoVivo
								.getMidias()
								.get(0)
								.getNoFotoPessoa(
										"direita",
										eventoAoVivo.getMidias().get(0)
												.getFotosPessoa2())
								.getUrlDestaque();

						// Quando tiver tudo certo, coloca a foto,
						if (urlFoto != null) {
							imagemDireita.setImageUrl(urlFoto);
							imagemDireita.setVisibility(View.VISIBLE);
						}

					}
				} catch (IndexOutOfBoundsException e) {
					Log.d("Não tem mídias - ", "IndexOutOfBoundsException");
					e.printStackTrace();
				}
			}

		}
		// Unfilled rows are still returned, so every index yields a view.
		return itemView;

	}

}
