/*
 * Builds the rows of a media list, inflating each row fresh from the layout resource and filling
 * it from one Midia: thumbnail, duration, card titles, and then either a validity date and title
 * or custom metadata. Each row has a checkbox whose state lives in the static checkedItens list,
 * which every instance of this adapter shares. When a row's validity date parses and the resource
 * flag allows, getView adds a progress bar through createProgressBar. It then either starts a
 * ProgressTask when the item has no Progress yet, or calls updateProgressBar right away.
 * createProgressBar must run first for a row, because updateProgressBar looks up the bar in the
 * row view and scales the minute total stored in duracao.
 */
package br.tv.horizonte.vod.padrao.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.common.ApiCommon;
import br.tv.horizonte.vod.padrao.android.custom.SaundProgressBar;
import br.tv.horizonte.vod.padrao.android.fragment.BaseFragment;
import br.tv.horizonte.vod.padrao.android.task.ProgressTask;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import br.tv.horizonte.vod.padrao.android.vo.Progress;

import com.loopj.android.image.SmartImageView;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class FavoritosAssistindoAdapter extends ArrayAdapter<Midia> {
	/**
	 * Static and cleared by each constructor; getView inserts getCount() false entries at
	 * positions 0 onward each time it builds a row that has a checkbox.
	 */
	public static ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();
	/**
	 * Positions of checked rows. It is static, so it outlives a single adapter, and each
	 * constructor clears it; getView reads it to restore a checkbox after the row is rebuilt.
	 */
	public static ArrayList<Integer> checkedItens = new ArrayList<Integer>();

	private ArrayList<Midia> midias = null;
	private BaseFragment fragment = null;
	private Activity activity = null;
	/**
	 * Layout inflated for every row; the constructor replaces the MIN_VALUE default.
	 */
	private int resourceId = Integer.MIN_VALUE;
	ListView listView = null;
	/**
	 * User id handed on to each ProgressTask.
	 */
	private long vodUser = Long.MIN_VALUE;
	/**
	 * Whole minutes computed by createProgressBar; updateProgressBar multiplies it by the watched
	 * percentage.
	 */
	private int duracao = Integer.MIN_VALUE;

	/**
	 * Edit mode; when true, getView makes each row's checkbox visible.
	 */
	private boolean show = false;
	
	/**
	 * The superclass gets the application context, while the fragment is kept for ProgressTask and
	 * its activity for inflating and reading resources. Clearing the static lists here drops
	 * selections left by any earlier adapter.
	 */
	public FavoritosAssistindoAdapter(BaseFragment fragment, int resourceId, ArrayList<Midia> midias, long vodUser) {
		super(fragment.getActivity().getApplicationContext(), resourceId, midias);

		this.fragment = fragment;
		this.activity = fragment.getActivity();
		this.resourceId = resourceId;
		this.midias = midias;
		this.vodUser = vodUser;

		itemChecked.clear();
		if(checkedItens != null){			
			checkedItens.clear();
		}
	}

	@Override
	public int getCount() {
		return this.midias.size();

	}

	@Override
	public Midia getItem(int index) {
		return this.midias.get(index);
	}

	/**
	 * Every row is rebuilt from scratch, so notifyDataSetChanged is enough to show or hide all
	 * checkboxes.
	 */
	public void setEditMode(boolean show){
		this.show = show;
		notifyDataSetChanged();
	}

	/**
	 * Returns the on-screen child when the position is inside the visible range; otherwise it asks
	 * the list's adapter for a new, detached view. Example: first visible 10 with 5 children gives
	 * 10..14, so position 12 maps to child 2 and position 20 gets a newly built view.
	 */
	public View getViewByPosition(int position, ListView listView) {
	    final int firstListItemPosition = listView.getFirstVisiblePosition();
	    final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

	    if (position < firstListItemPosition || position > lastListItemPosition ) {
	        return listView.getAdapter().getView(position, null, listView);
	    } else {
	        final int childIndex = position - firstListItemPosition;
	        return listView.getChildAt(childIndex);
	    }
	}

	/**
	 * Ignores the recycled view and inflates a new row on each call, so all visibility and
	 * listener setup below starts from the layout defaults.
	 */
	@Override
	public View getView(final int index, View view, ViewGroup viewGroup) {
		LayoutInflater layoutInflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = layoutInflater.inflate(this.resourceId, null);
		
		final CheckBox cb = (CheckBox)itemView.findViewById(R.id.check);
		// index is final, so the listener keeps the position the row was built for. Checking adds
		// that position to checkedItens; unchecking removes the entries equal to it.
		cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(cb.isChecked()){
					cb.setChecked(true);
					checkedItens.add(index);
				}else {
					cb.setChecked(false);
					if(checkedItens!=null){
						if(checkedItens.contains(index)){
							for(int i=0;i<checkedItens.size();i++){
								if(index==checkedItens.get(i)){
									checkedItens.remove(i);
								}
							}
						}	
					}					
				}				
			}
		});
		
		// The row was just inflated, so its saved selection is restored from checkedItens here.
		cb.setChecked(false);
		if(checkedItens!=null){
			if(checkedItens.contains(index)){
				cb.setChecked(true);
			}
		}
		
		// isDisponivel starts false and is set true only by a parsed validity date further down,
		// so the progress-bar branch comes after the validity block.
		if(getCount() > 0){
			Midia midia = this.getItem(index);
			if(midia!=null){
				Boolean isDisponivel = false;

				SmartImageView smartImageView = (SmartImageView)itemView.findViewById(R.id.imageViewFavoritoAssistindoImagem);
				ImageView borderSmartImageView = (ImageView)itemView.findViewById(R.id.borderImageViewMetadadosImagem);
				
				// The image is loaded only for a non-empty URL; otherwise the image view keeps its
				// layout visibility.
				if((smartImageView != null) && 
				   (midia.getImagemBaixa() != null) && 
				   (!"".equals(midia.getImagemBaixa()))){
					ImageLoader.getInstance().displayImage(midia.getImagemBaixa(), smartImageView);
					smartImageView.setVisibility(View.VISIBLE);
				}
				
				if (borderSmartImageView != null) {
					borderSmartImageView.setVisibility(View.VISIBLE);
				}

				TextView textView = null;
				if((textView = (TextView)itemView.findViewById(R.id.textViewFavoritoAssistindoTempo)) != null){
					if(midia.getDuracao() != null && !"".equals(midia.getDuracao())){
						String duracao = "", duracaoSplit[];
						// Lengths 1, 4 and 7 mean the first field has a single digit, so a zero is
						// prefixed. Example: "5:30" becomes "05:30" and "1:42:10" becomes
						// "01:42:10".
						if ((midia.getDuracao().length()==1) || (midia.getDuracao().length()==4) || (midia.getDuracao().length()==7)) {
							duracao = "0" + midia.getDuracao();
						}else{
							duracao = midia.getDuracao();
						}
						duracaoSplit = duracao.split(":");
						// Expects three fields, h:m:s; a zero hour is dropped, so "00:42:10" shows
						// "42:10". Any input without two colons is shown as it is.
						textView.setText(duracaoSplit.length == 3 && duracaoSplit[0].equals("00")? duracaoSplit[1] + ":" + duracaoSplit[2]: duracao);
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				if(cb!=null){			
					if(show){
						cb.setVisibility(View.VISIBLE);
					}
					for(int i = 0;i<getCount();i++){				
						itemChecked.add(i,false);
					}
				}
				
				TextView tituloCardView = null;
				String tituloCard = "";
				// The card title joins the program title, the episode number and the media title.
				// Example: program "Receitas", number 3 and title "Bolo" give "Receitas - Ep. 3:
				// Bolo"; with no program title it is just "Bolo".
				if ((tituloCardView = (TextView)itemView.findViewById(R.id.textViewFavoritoAssistindoCardTitulo)) != null && (midia.getTitulo() != null && !"".equals(midia.getTitulo()))) {
					if(midia.getMetadados() != null && 
							   midia.getMetadados().getProgramaCompleto() != null &&
							   midia.getMetadados().getProgramaCompleto().getTitulo() != null &&
							   !"".equals(midia.getMetadados().getProgramaCompleto().getTitulo())){
								tituloCard += midia.getMetadados().getProgramaCompleto().getTitulo();
	
								// Both MIN_VALUE and 0 count as no episode number.
								if(midia.getMetadados().getNumero() != Integer.MIN_VALUE && midia.getMetadados().getNumero() != 0){
									tituloCard += ("".equals(tituloCard)?"":" - ") + "Ep. " + midia.getMetadados().getNumero();									
								}
							}
							tituloCard += ("".equals(tituloCard)?"":": ") + midia.getTitulo();
					tituloCardView.setVisibility(View.VISIBLE);
					tituloCardView.setText(tituloCard);
				}
				
				TextView subtituloCardView = null;
				String subtituloCard = "";
				// Shown only when the media has a secondary title. The text joins the program's
				// secondary title, the episode number and the media's getTitulo(), in the same way
				// as the card title above.
				if((subtituloCardView = (TextView)itemView.findViewById(R.id.textViewFavoritoAssistindoCardSubTitulo)) != null && (midia.getTituloSecundario() != null && !"".equals(midia.getTituloSecundario()))){
					if(midia.getMetadados() != null && 
					   midia.getMetadados().getProgramaCompleto() != null &&
					   midia.getMetadados().getProgramaCompleto().getTituloSecundario() != null &&
					   !"".equals(midia.getMetadados().getProgramaCompleto().getTituloSecundario())){
						subtituloCard += midia.getMetadados().getProgramaCompleto().getTituloSecundario();

						if(midia.getMetadados().getNumero() != Integer.MIN_VALUE && midia.getMetadados().getNumero() != 0){
							subtituloCard += ("".equals(subtituloCard)?"":" - ") + "Ep. " + midia.getMetadados().getNumero();									
						}
					}
					subtituloCard += ("".equals(subtituloCard)?"":": ") + midia.getTitulo();					
					subtituloCardView.setVisibility(View.VISIBLE);
					subtituloCardView.setText(subtituloCard);
				}

				// A resource flag picks which details block is filled. The default block holds the
				// validity date and title; the custom block holds preparation time and difficulty.
				// In the custom branch isDisponivel stays false, so no progress bar is added.
				if(!itemView.getResources().getBoolean(R.bool.is_custom_metadados)){
					
					LinearLayout linearLayout = (LinearLayout)itemView.findViewById(R.id.detalhesItemMidiaPadrao);
					if(linearLayout != null){
						linearLayout.setVisibility(View.VISIBLE);
					}
					
					ImageView vigenciaImageView = null;
					TextView tituloVigenciaView = null;
					if(((vigenciaImageView = (ImageView)itemView.findViewById(R.id.imageViewFavoritoAssistindoVigencia)) != null) && ((tituloVigenciaView = (TextView)itemView.findViewById(R.id.textViewFavoritoAssistindoTituloVigencia)) != null)){
						// Only a current media with a non-empty end date can become available.
						// Every other case gets the unavailable icon and text prefixed with the
						// media type.
						if(midia.getVigente() && (midia.getVigenciaAtualFim() != null && !"".equals(midia.getVigenciaAtualFim()))){
							
							Calendar vigenciaData = new GregorianCalendar();
							try {
								// Parses the end timestamp with a literal T between date and time.
								// A ParseException jumps to the catch, which shows the unavailable
								// state and leaves isDisponivel false.
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss", Locale.getDefault());					 
								vigenciaData.setTime(sdf.parse(midia.getVigenciaAtualFim()));
								
								vigenciaImageView.setImageResource(R.drawable.dat);
								tituloVigenciaView.setText(this.activity.getResources().getString(R.string.favorito_assistindo_titulo_vigencia) + " ");
								tituloVigenciaView.setVisibility(View.VISIBLE);
								
								TextView vigenciaView = (TextView)itemView.findViewById(R.id.textViewFavoritoAssistindoVigencia);
								// The parsed end is shown as day/month/year.
								sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
								vigenciaView.setText(sdf.format(vigenciaData.getTime()));
								vigenciaView.setVisibility(View.VISIBLE);
								
								isDisponivel = true;
							}
							catch (ParseException e) {
								Log.d("FavoritosAssistindoFragment", "Data com formato inesperado: " + midia.getVigenciaAtualFim());
								vigenciaImageView.setImageResource(R.drawable.datx);
								tituloVigenciaView.setText(ApiCommon.getTipoMidia(midia.getNatureza()) + " " + this.activity.getResources().getString(R.string.favorito_assistindo_titulo_vigencia_nao_disponivel));
								tituloVigenciaView.setVisibility(View.VISIBLE);
							}
						}
						else{
							vigenciaImageView.setImageResource(R.drawable.datx);
							tituloVigenciaView.setText(ApiCommon.getTipoMidia(midia.getNatureza()) + " " + this.activity.getResources().getString(R.string.favorito_assistindo_titulo_vigencia_nao_disponivel));
							tituloVigenciaView.setVisibility(View.VISIBLE);
						}
					}
					
					// Overlay that marks the thumbnail of any item not shown as available.
					if(isDisponivel == false)
					{
						itemView.findViewById(R.id.imageViewFavoritoAssistindoThumbNaoDisponivel).setVisibility(View.VISIBLE);
					}
	
					TextView tituloView = null;
					// Unavailable items keep their title but get the dimmed colour resource.
					if((tituloView = (TextView)itemView.findViewById(R.id.textViewFavoritoAssistindoTitulo)) != null && (midia.getTitulo() != null && !"".equals(midia.getTitulo()))){
						if(isDisponivel == false)
						{
							tituloView.setTextColor(this.activity.getResources().getColor(R.color.favorito_assistindo_titulo_nao_disponivel));
						}
						tituloView.setText(midia.getTitulo());
						tituloView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					RelativeLayout relativeLayout = (RelativeLayout)itemView.findViewById(R.id.detalhesItemMidiaCustom);
					if(relativeLayout != null){
						relativeLayout.setVisibility(View.VISIBLE);
					}
					
					TextView tempoPreparoView = null;
					// Checks getMetadados() for null, like the title code above.
					if((tempoPreparoView = (TextView)itemView.findViewById(R.id.textViewMetadadosTPreparo)) != null && midia.getMetadados() != null && ((midia.getMetadados().getTempoPreparo() != null) && (!"".equals(midia.getMetadados().getTempoPreparo())))){
						ImageView tempoPreparoImageView = (ImageView)itemView.findViewById(R.id.imageViewMetadadosTPreparo);
						if(tempoPreparoImageView != null){
							tempoPreparoImageView.setImageResource(R.drawable.metadados2);
							tempoPreparoImageView.setVisibility(View.VISIBLE);
						}
						
						tempoPreparoView.setText(midia.getMetadados().getTempoPreparo());
						tempoPreparoView.setVisibility(View.VISIBLE);
					}
					
					TextView dificuldadeView = null;
					if((dificuldadeView = (TextView)itemView.findViewById(R.id.textViewMetadadosDific)) != null && midia.getMetadados() != null && ((midia.getMetadados().getDificuldade() != null) && (!"".equals(midia.getMetadados().getDificuldade())))){
						ImageView dificuldadeImageView = (ImageView)itemView.findViewById(R.id.imageViewMetadadosDific);
						if(dificuldadeImageView != null){
							dificuldadeImageView.setImageResource(R.drawable.metadados4);
							dificuldadeImageView.setVisibility(View.VISIBLE);
						}
						
						dificuldadeView.setText(midia.getMetadados().getDificuldade());
						dificuldadeView.setVisibility(View.VISIBLE);
					}					
				}
				// A progress bar is added only for available items, and only when the
				// exibe_progress_bar resource is true. Without a cached Progress, a ProgressTask
				// is started with this adapter, the row view and the user id; a cached Progress is
				// applied immediately.
				if(isDisponivel)
				{
					if(this.activity.getResources().getBoolean(R.bool.exibe_progress_bar)){
						this.createProgressBar(itemView, midia);
						if(midia.getProgress() == null){
							ProgressTask task = new ProgressTask(this.fragment, this, itemView, midia, this.vodUser, true);
							AsyncTaskInstrumentation.execute(task);
						}
						else{
							this.updateProgressBar(itemView, midia);
						}
					}
				}
				else
				{
					// Rows not shown as available only get click sounds enabled.
					itemView.setSoundEffectsEnabled(true);
				}
				
			}
		}		
		return itemView;
	}
	
	/**
	 * Uses the progress layout already in the row, or inflates a new one. It then fills the total
	 * minutes and the not-watched status and adds the layout to the row's holder with 10 px bottom
	 * padding. Nothing is filled or added when the duration is empty.
	 */
	public void createProgressBar(View midiaView, Midia midia){
		LinearLayout linearLayoutProgressBar = null;
		if(midiaView.findViewById(R.id.linearLayoutProgressBar) == null){
			LayoutInflater layoutInflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			linearLayoutProgressBar = (LinearLayout)layoutInflater.inflate(R.layout.fragment_midia_progress_bar, null);
		}
		else{
			linearLayoutProgressBar = (LinearLayout)midiaView.findViewById(R.id.linearLayoutProgressBar);
		}
		
		if((linearLayoutProgressBar != null) && ((midia.getDuracao() != null) && (!"".equals(midia.getDuracao())))){
			// Each field goes through Integer.parseInt, so a non-numeric field throws
			// NumberFormatException, which is not caught here.
			String duracaoArray[] = midia.getDuracao().split(":");
			
			// Reads the fields as h:m:s counted from the right, so "1:42:10" gives 102 min and
			// "42:10" gives 42 min. The result is stored in the shared field duracao, so
			// updateProgressBar uses whichever row set it last.
			int segundos = 0;
			for(String campo : duracaoArray){
				segundos = (segundos * 60) + Integer.parseInt(campo);
			}
			// Integer division drops leftover seconds, so 6130 s gives 102 and 59 s gives 0.
			this.duracao = segundos / 60;
			
			TextView duracaoTotalView = null;
			if((duracaoTotalView = (TextView)linearLayoutProgressBar.findViewById(R.id.textViewProgressBarDuracaoTotal)) != null){
				duracaoTotalView.setText(this.duracao + " min");
			}			
			
			TextView statusView = null;
			if((statusView = (TextView)linearLayoutProgressBar.findViewById(R.id.textViewProgressBarStatus)) != null){
				statusView.setText(this.activity.getResources().getString(R.string.progress_bar_status_nao_assistiu));				
			}
			
			LinearLayout linearLayout = null;
			if((linearLayout = (LinearLayout)midiaView.findViewById(R.id.linearLayoutFavoritoAssistindoProgressBar)) != null){
				linearLayout.setPadding(0, 0, 0, 10);
				linearLayout.addView(linearLayoutProgressBar);
			}
		}
	}
	
	/**
	 * Applies a Progress to a row that createProgressBar already prepared: bar fill, watched time
	 * and status with date. Does nothing if the row has no progress layout or the Progress is
	 * missing or unsuccessful.
	 */
	public void updateProgressBar(View midiaView, Midia midia){
		LinearLayout linearLayoutProgressBar = (LinearLayout)midiaView.findViewById(R.id.linearLayoutProgressBar);
		Progress progress = midia.getProgress();
		
		if((linearLayoutProgressBar != null) && ((progress != null) && (progress.getSucesso()))){
			SaundProgressBar progressBar = null;
			if((progressBar = (SaundProgressBar)linearLayoutProgressBar.findViewById(R.id.progressBarProgresso)) != null){
				// Results between 0 and 2 (exclusive) are raised to 2 so a short viewing still
				// shows on the bar; others are rounded up, e.g. 37.2 gives 38.
				if((progress.getResultado() > 0) && (progress.getResultado() < 2)){
					progressBar.setProgress(2);
				}else{
					progressBar.setProgress((int)Math.ceil(progress.getResultado()));				
				}
			}
			
			// Atualiza o tempo assistido
			if(progress.getResultado() > 0){
				TextView duracaoView = null;
				if((duracaoView = (TextView)linearLayoutProgressBar.findViewById(R.id.textViewProgressBarDuracao)) != null){
					String sufixo = " min";
					// Watched time is duracao times the percentage. Example: 102 min at 25% gives
					// 25.5, shown as "25 min". Under a minute it is converted to seconds, so 0.5
					// min shows "30 seg".
					double resultado = (double)this.duracao * (progress.getResultado() / 100.0d);
					
					if(resultado < 1){
						resultado = resultado * 60;
						sufixo = " seg";
					}
					
					duracaoView.setText((int)resultado + sufixo);
				}
			}			
			
			TextView statusView = null;
			if((statusView = (TextView)linearLayoutProgressBar.findViewById(R.id.textViewProgressBarStatus)) != null){
				// A result of 0 shows the not-watched text. Otherwise getData is parsed as date
				// and time and shown as day/month/year next to the watched status; if parsing
				// fails, the status text is blanked.
				if(progress.getResultado() == 0){
					statusView.setText(this.activity.getResources().getString(R.string.progress_bar_status_nao_assistiu));
				}
				else{
					try {						
						Calendar payloadData = new GregorianCalendar();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
						
						payloadData.setTime(sdf.parse(progress.getData()));
						
						sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
						String data = sdf.format(payloadData.getTime());
						
						statusView.setText(this.activity.getResources().getString(R.string.progress_bar_status_assistiu));
						TextView statusDataView = (TextView)linearLayoutProgressBar.findViewById(R.id.textViewProgressBarStatusData);
						statusDataView.setText(data);
					}
					catch (ParseException e) {
						Log.d("MetadadosFragment", "Formato de data de progresso invalido: " + progress.getData());
						statusView.setText("");
					}					
				}
			}
		}
	}	
}
