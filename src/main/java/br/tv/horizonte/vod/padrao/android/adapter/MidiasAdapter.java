/*
 * Builds each row of a list of Midia items by inflating the given layout for every position and
 * filling only the views that layout contains. Each lookup is null-checked, and a view stays as
 * inflated when it is absent or its data is empty. A card title and subtitle are built from the
 * item's titles plus the program title and episode number in its metadata, a picture is loaded
 * through ImageLoader, and the duration string is reshaped for display. A boolean resource then
 * picks one of two detail blocks: duration, year, countries, HD badge and season/episode text, or
 * a centered block with preparation time and difficulty icons. getCount and getItem read the list
 * handed to the constructor.
 */
package br.tv.horizonte.vod.padrao.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.custom.EllipsizingTextView;
import br.tv.horizonte.vod.padrao.android.fragment.BaseFragment;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("NewApi")
public class MidiasAdapter extends ArrayAdapter<Midia>
{
    /**VARIAVEIS*/            
        //armazena lista de midias
        private ArrayList<Midia> midias = null;
        
        //variaveis auxiliares
        private Context context = null;
        /**
         * Kept alongside the application context because only the activity gives access to the
         * window manager, which the season/episode block uses to measure the screen width.
         */
        private Activity activity = null;
        /**
         * Integer.MIN_VALUE stands for "no layout yet"; the constructor replaces it with the
         * layout id that getView inflates for every row.
         */
        private int resourceId = Integer.MIN_VALUE;
        /**
         * Holds the duration in minutes computed by the latest getView call in the default detail
         * block; it is overwritten per row and keeps its old value for rows without a duration.
         */
        private int duracao = 0;
        
        
    /**METODOS*/
        //construtor da classe
        public MidiasAdapter(BaseFragment fragment, int resourceId, ArrayList<Midia> midias)
        {
            // The same list goes to ArrayAdapter, but getCount and getItem below read the midias
            // field, so size and lookups come from that list object.
            super(fragment.getActivity().getApplicationContext(), resourceId, midias);
            
            this.activity = fragment.getActivity();
            // The application context, not the activity, is what getView uses to obtain the
            // LayoutInflater.
            this.context = activity.getApplicationContext();
            this.resourceId = resourceId;        
            this.midias = midias;            
        }       
        
        
        //retorna quantidade de objetos na lista
        @Override
        public int getCount()
        {
            // The count is the size of the list given to the constructor, so that list must be
            // non-null.
            return midias.size();
        }
        
        //retorna um item pela posicao
        @Override
        public Midia getItem(int index)
        {
            // index must lie within 0..getCount()-1, or ArrayList.get throws.
            return midias.get(index);
        }    
        Boolean hasTitulo = false;
        
        @Override
        public View getView(int index, View convertView, ViewGroup parent)
        {    
            //infla novo layout
            LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // convertView is not read; every call inflates a fresh row, so each view starts in the
            // state its layout declares and nothing from a previously shown item carries over.
            // With a null root, no parent layout params are applied while inflating.
            View view = li.inflate(this.resourceId, null);                      
            
            //se contem itens na lista
            if(getCount() > 0)
            {
                //pega o item do array list pela posicao                
                final Midia midia = getItem(index);
                // The progress bar is hidden only when an image URL is found below; otherwise it
                // keeps showing.
                ProgressBar pb = (ProgressBar)view.findViewById(R.id.progressBarThumbInterno);
                
                // A null item leaves the freshly inflated row untouched.
                if(midia != null)
                {
                    EllipsizingTextView txtTitulo = (EllipsizingTextView) view.findViewById(R.id.textViewMidiaTitulo);
                    
                    // A null or empty title leaves the title view with its layout-defined
                    // visibility.
                    if(txtTitulo != null && midia.getTitulo() != null && !"".equals(midia.getTitulo()))
                    {
                        txtTitulo.setText(midia.getTitulo());
                        txtTitulo.setVisibility(View.VISIBLE);
                    }
                    
                    
                    TextView txtTituloCard = (TextView) view.findViewById(R.id.textViewMidiaCardTitulo);
                    
                    String tituloCard = ""; //Fulano Quinta Temporada - Ep. 2
                    
                    // The item's own title gates the whole card title; e.g. program title "Show",
                    // episode 2 and title "Pilot" give "Show - Ep. 2: Pilot", while metadata
                    // without a program title gives just "Pilot".
                    if(txtTituloCard != null && midia.getTitulo() != null && !"".equals(midia.getTitulo()))
                    {
                        // Se tiver metadados disponiveis
                        if(midia.getMetadados() != null)
                        { 
                            // Se existir metadados do Programa
                            if( midia.getMetadados().getProgramaCompleto() != null
                                && midia.getMetadados().getProgramaCompleto().getTitulo() != null
                                && !"".equals(midia.getMetadados().getProgramaCompleto().getTitulo()) 
                                ){
                                
                                //metadados do programa + "" (vazio)
                                tituloCard += midia.getMetadados().getProgramaCompleto().getTitulo();
                                
                                // número do Ep. especificado
                                if(midia.getMetadados().getNumero() != Integer.MIN_VALUE
                                        && midia.getMetadados().getNumero() != 0)
                                {   
                                    //[ep número]
                                    tituloCard += ("".equals(tituloCard) ? "" : " - ") + "Ep. " + midia.getMetadados().getNumero();
                                }  
                            }
                            
                            // título
                            tituloCard += ("".equals(tituloCard) ? "" : ": ") + midia.getTitulo();
                        } else {
                            // With no metadata, the card title is the item title alone.
                            tituloCard += midia.getTitulo();
                        }
                        
                        txtTituloCard.setVisibility(View.VISIBLE);
                        txtTituloCard.setText(tituloCard);
                    }
                    
                    
                    
                    TextView txtTituloSecundarioCard = (TextView) view.findViewById(R.id.textViewMidiaCardSubtitulo);
                    
                    String subTitCard = ""; 
                    
                    // Same composition as the card title, using secondary titles: the program's
                    // secondary title, then " - Ep. n" when the episode number is set, then ": "
                    // and the item's secondary title.
                    if(txtTituloSecundarioCard != null && midia.getTituloSecundario() != null && !"".equals(midia.getTituloSecundario()))
                    {
                        if(midia.getMetadados() != null)
                        {
                            if( midia.getMetadados().getProgramaCompleto() != null
                                && midia.getMetadados().getProgramaCompleto().getTituloSecundario() != null
                                && !"".equals(midia.getMetadados().getProgramaCompleto().getTituloSecundario()) ){                            
                                
                                subTitCard += midia.getMetadados().getProgramaCompleto().getTituloSecundario();
                                
                                if(midia.getMetadados().getNumero() != Integer.MIN_VALUE
                                        && midia.getMetadados().getNumero() != 0)
                                {   
                                    // An episode number of 0 or Integer.MIN_VALUE counts as unset
                                    // and adds nothing.
                                    subTitCard += ("".equals(subTitCard) ? "" : " - ") + "Ep. " + midia.getMetadados().getNumero();
                                }  
                            }
                            
                            // título
                            subTitCard += ("".equals(subTitCard) ? "" : ": ") + midia.getTituloSecundario();
                         
                        }else {
                            subTitCard += midia.getTituloSecundario();
                        }                       
                        
                        txtTituloSecundarioCard.setVisibility(View.VISIBLE);
                        txtTituloSecundarioCard.setText(subTitCard);
                    }
                    
                    
                    
                    SmartImageView imageViewImagemMidia = (SmartImageView)view.findViewById(R.id.imageViewMidiaImagem);
                    ImageView imageViewBorder = (ImageView)view.findViewById(R.id.borderImageViewMetadadosImagem);
                    
                    if( imageViewImagemMidia != null ){
                        
                        // getImagemBaixa is preferred and getThumbBaixa is the fallback; with
                        // neither, the image view stays as inflated and the progress bar keeps
                        // showing.
                        String url = null;
                        
                        if( midia.getImagemBaixa() != null && !"".equals(midia.getImagemBaixa()) ){
                            
                            url = midia.getImagemBaixa();
                            
                        }else if( midia.getThumbBaixa() != null && !"".equals(midia.getThumbBaixa()) ){
                            
                            url = midia.getThumbBaixa();
                            
                        }
                        
                        if( url != null ){
                            //load and show image
                            ImageLoader.getInstance().displayImage(url, imageViewImagemMidia);
                            // The view is made visible as soon as the load is started; ImageLoader
                            // fills it asynchronously.
                            imageViewImagemMidia.setVisibility(View.VISIBLE);
                            
                            if(pb != null)
                            {
                                pb.setVisibility(View.INVISIBLE);
                            }
                            if(imageViewBorder != null)
                            {
                                imageViewBorder.setVisibility(View.VISIBLE);
                            }
                            
                        }
                    }
                    
                    
                    
                    TextView txtTempoCronometroMidia = (TextView)view.findViewById(R.id.textViewMidiaTempo);
                    
                    if(txtTempoCronometroMidia != null && midia != null && midia.getDuracao() != null && !"".equals(midia.getDuracao()))
                    {                            
                                String duracao = "";
                                
                                // Pads a one-digit leading field to two digits: "5" becomes "05",
                                // "5:30" becomes "05:30" and "1:02:03" becomes "01:02:03".
                                if(midia.getDuracao().length() == 1 || midia.getDuracao().length() == 4 || midia.getDuracao().length() == 7)
                                {
                                    duracao = "0" + midia.getDuracao();
                                }
                                else
                                {
                                    duracao = midia.getDuracao();
                                }
                                
                                String[] arDuracao = duracao.split(":");
                                
                                // Drops a zero hour field only when there are three fields:
                                // "0:05:30" is padded to "00:05:30" and shown as "05:30", while
                                // "00:30" has two fields and is shown unchanged.
                                if(arDuracao[0].equals("00") && arDuracao.length > 2)
                                {
                                    txtTempoCronometroMidia.setText(arDuracao[1] + ":" + arDuracao[2]);
                                }
                                else
                                {
                                    txtTempoCronometroMidia.setText(duracao);
                                }
                                
                                txtTempoCronometroMidia.setVisibility(View.VISIBLE);
                    }
                    
                    
                    
                    TextView textViewPrograma = (TextView)view.findViewById(R.id.textViewMidiaPrograma);
                    
                    if(    textViewPrograma != null 
                        && midia.getMetadados() != null 
                        && midia.getMetadados().getPrograma() != null 
                        && !"".equals(midia.getMetadados().getPrograma()) )
                    {                            
                            // The program name is shown in upper case using the device's default
                            // locale.
                            textViewPrograma.setText(midia.getMetadados().getPrograma().toUpperCase(Locale.getDefault()));
                            textViewPrograma.setVisibility(View.VISIBLE);   
                    }
                    
                    // The is_custom_metadados boolean resource picks the detail block: false shows
                    // duration, year, countries, HD badge and season/episode; true centers the
                    // metadata and shows preparation time and difficulty.
                    if( !view.getResources().getBoolean(R.bool.is_custom_metadados) ){
                        
                        LinearLayout detalhesPadrao = (LinearLayout) view.findViewById(R.id.detalhesItemMidiaPadrao);
                        
                        if( detalhesPadrao != null ){
                            detalhesPadrao.setVisibility(View.VISIBLE);
                        }
                        
                        
                        
                        //gera campo com duração, ano e paises
                        TextView txtDuracaoAnoPaises = (TextView)view.findViewById(R.id.textViewMidiaDuracaoAnoPaises);
                        String textoDuracaoAnoPaises = "";
                        // Only a duration sets this flag, so the " - " separators before the year
                        // and the countries appear only when a duration was written first.
                        boolean insereHifen = false;
                        
                        if(midia.getDuracao() != null && !"".equals(midia.getDuracao()))
                        {
                            String ar[] = midia.getDuracao().split(":");
                            
                            // The fields are read as h:m:s counted from the right and the
                            // seconds are dropped: "01:30:00" gives 90 and "42:10" gives 42,
                            // shown as "90 min". The result is stored in the duracao field, not
                            // in a local variable.
                            duracao = 0;
                            for (String campo : ar) {
                                duracao = (duracao * 60) + Integer.parseInt(campo);
                            }
                            duracao = duracao / 60;
                            
                            textoDuracaoAnoPaises += duracao + " min";
                            insereHifen = true;
                        }
                        
                        // Metadata fields below are read only when metadata is present.
                        if(midia.getMetadados() != null && midia.getMetadados().getData() != null && !"".equals(midia.getMetadados().getData()))
                        {
                            textoDuracaoAnoPaises += insereHifen ? " - " : "";
                            // The first four characters of the metadata date are taken as the
                            // year, so the date string must be at least four characters long.
                            textoDuracaoAnoPaises += midia.getMetadados().getData().substring(0, 4);
                        }
                        
                        if(midia.getMetadados() != null && midia.getMetadados().getPaises() != null && midia.getMetadados().getPaises().size() > 0)
                        {
                            textoDuracaoAnoPaises += insereHifen ? " - " : "";
                            
                            for (String pais: midia.getMetadados().getPaises()) {
                                // Every country is followed by ", "; the trailing one is trimmed
                                // below.
                                textoDuracaoAnoPaises += pais + ", ";
                            }   
                        }
                        
                        // Removes a trailing two-character separator; e.g. "90 min - 2010 - BR,
                        // US, " becomes "90 min - 2010 - BR, US".
                        if(textoDuracaoAnoPaises.endsWith(", ") || textoDuracaoAnoPaises.endsWith("- "))
                        {
                            textoDuracaoAnoPaises = textoDuracaoAnoPaises.substring(0, textoDuracaoAnoPaises.length() - 2);
                        }                            

                        if(txtDuracaoAnoPaises != null && !"".equals(textoDuracaoAnoPaises))
                        {
                            txtDuracaoAnoPaises.setText(textoDuracaoAnoPaises);
                            txtDuracaoAnoPaises.setVisibility(View.VISIBLE);
                        }
                        
                        
                        
                        ImageView hd = (ImageView) view.findViewById(R.id.imageViewMidiaHd);
                        if(hd != null)
                        {
                            // isHd returns a Boolean, so it is null-checked before unboxing; null
                            // or false leave the badge as inflated.
                            if(midia.isHd() != null && midia.isHd())
                            {                                                                   
                                hd.setImageResource(R.drawable.hd);
                                hd.setVisibility(View.VISIBLE);
                            }
                        }
                        
                        //monta o texto com temporada e episodio, abreviado em telas estreitas
                        TextView metadadosTemporada = (TextView) view.findViewById(R.id.textViewMidiaMetadados);
                        if(metadadosTemporada != null && midia.getMetadados() != null)
                        {                                                                                                                                             
                                boolean temTemporada = false;                                
                                // The string is reused to build the HTML season/episode text; the
                                // duration text was already set on its own view above, so clearing
                                // it here does not affect that view.
                                textoDuracaoAnoPaises = "";
                                DisplayMetrics metrics = new DisplayMetrics();
                                // The screen width in pixels decides between full labels and
                                // abbreviations.
                                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                
                                if( midia.getMetadados().getTemporada() != Integer.MIN_VALUE 
                                        && midia.getMetadados().getTemporada() != 0 ){
                                    
                                    // Wider than 480 pixels gets "Temporada:" and "Episódio:",
                                    // otherwise "Temp.:" and "Ep.:"; a season of 0 or
                                    // Integer.MIN_VALUE counts as unset.
                                    if(metrics.widthPixels > 480){
                                        textoDuracaoAnoPaises += "Temporada: <b>" + midia.getMetadados().getTemporada() + "</b>";
                                    }else{
                                        textoDuracaoAnoPaises += "Temp.: <b>" + midia.getMetadados().getTemporada() + "</b>";
                                    }
                                    
                                    temTemporada = true; 
                                }
                                
                                if( midia.getMetadados().getNumero() != Integer.MIN_VALUE
                                    && midia.getMetadados().getNumero() != 0){
                                    
                                    if(temTemporada){
                                        // Three non-breaking spaces separate season from episode;
                                        // e.g. season 2, episode 5 on a wide screen gives
                                        // "Temporada: <b>2</b>&nbsp;&nbsp;&nbsp;Episódio:
                                        // <b>5</b>".
                                        textoDuracaoAnoPaises += "&nbsp;&nbsp;&nbsp;";
                                    }
                                    
                                    if(metrics.widthPixels > 480){
                                        textoDuracaoAnoPaises += "Episódio: <b>" + midia.getMetadados().getNumero() + "</b>";
                                    }else{
                                        textoDuracaoAnoPaises += "Ep.: <b>" + midia.getMetadados().getNumero() + "</b>"; 
                                    }
                                }
                                
                                // With neither season nor episode set, the title may take up to
                                // three lines in the room left free.
                                if("".equals(textoDuracaoAnoPaises)){
                                    
                                    if( txtTitulo != null ){
                                        txtTitulo.setMaxLines(3);
                                    }
                                    
                                }else{
                                    // Html.fromHtml turns the <b> tags into bold spans and the
                                    // &nbsp; entities into spaces.
                                    metadadosTemporada.setText(Html.fromHtml(textoDuracaoAnoPaises));
                                }
                                
                        }
                        
                        
                    }else{
                        
                        /**
                         * RECUPERAR CONTAINER E ALTERAR GRAVIDADE
                         */
                        RelativeLayout layoutMetadados = (RelativeLayout) view.findViewById(R.id.relativeLayoutMidiaMetadados);
                        // Centers the children of the custom metadata container.
                        layoutMetadados.setGravity(Gravity.CENTER);
                        
                        /**
                         * RECUPERAR TEXTVIEW QUE CONTEM O TITULO DA OFERTA
                         * ALTERAR LAYOUT PARAMS E SETA-LOS NA TEXTVIEW QUE CONTEM O TITULO
                         */
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtTitulo.getLayoutParams();
                        // An anchor of 0 clears the CENTER_VERTICAL rule from the title's params,
                        // and setLayoutParams applies the changed params so the layout takes them
                        // into account.
                        params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                        txtTitulo.setLayoutParams(params);
                        
                        
                        RelativeLayout detalhes = (RelativeLayout) view.findViewById(R.id.detalhesItemMidiaCustom);
                        
                        if( detalhes != null ){
                            detalhes.setVisibility(View.VISIBLE);
                        }
                        
                        /**
                         * RECUPERAR IMAGE VIEW QUE CONTEM O ICONE DO TEMPO DE PREPARO     
                         * E TEXT VIEW COM O TEMPO DE PREPARO
                         */
                        TextView tempoPreparo = (TextView) view.findViewById(R.id.textViewMetadadosTPreparo);
                        
                        if( tempoPreparo != null && midia.getMetadados() != null && midia.getMetadados().getTempoPreparo() != null && !"".equals(midia.getMetadados().getTempoPreparo()) ){
                            
                            ImageView imgTempoPreparo = (ImageView) view.findViewById(R.id.imageViewMetadadosTPreparo);
                            
                            if( imgTempoPreparo != null ){
                                // The icon and the text appear together only when the item has a
                                // non-empty preparation time; otherwise both keep their inflated
                                // visibility.
                                imgTempoPreparo.setImageResource(R.drawable.metadados2);
                                imgTempoPreparo.setVisibility(View.VISIBLE);
                            }
                            
                            tempoPreparo.setText(midia.getMetadados().getTempoPreparo());
                            tempoPreparo.setVisibility(View.VISIBLE);
                        }
                        
                        /**
                         * RECUPERAR IMAGE VIEW QUE CONTEM O ICONE DA DIFICULDADE         
                         * E TEXT VIEW COM A DIFICULDADE
                         */
                        TextView dificuldade = (TextView) view.findViewById(R.id.textViewMetadadosDific);
                        
                        if( dificuldade != null && midia.getMetadados() != null && midia.getMetadados().getDificuldade() != null && !"".equals(midia.getMetadados().getDificuldade()) ){
                            
                            ImageView imgDificuldade = (ImageView) view.findViewById(R.id.imageViewMetadadosDific);
                            
                            if( imgDificuldade != null ){
                                // Same pattern as preparation time: the icon and text appear only
                                // for a non-empty difficulty.
                                imgDificuldade.setImageResource(R.drawable.metadados4);
                                imgDificuldade.setVisibility(View.VISIBLE);
                            }
                            
                            dificuldade.setText(midia.getMetadados().getDificuldade());
                            dificuldade.setVisibility(View.VISIBLE);
                        }
                    }
                    
                }
                
            }
            
            //retorna a view preenchida 
            return view;
        }
}
