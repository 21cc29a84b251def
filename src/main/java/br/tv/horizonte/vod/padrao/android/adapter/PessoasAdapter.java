/*
 * Builds each row of a list of Pessoa items: it inflates the given layout for every position and
 * tags the row with its Pessoa. It loads the photo through ImageLoader when one is set and writes
 * the name. When the has_quantidade_categoria resource is true, it also shows the item's media
 * count in parentheses. getCount and getItem read the list handed to the constructor.
 */
package br.tv.horizonte.vod.padrao.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.fragment.BaseFragment;
import br.tv.horizonte.vod.padrao.android.vo.Pessoa;

import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PessoasAdapter extends ArrayAdapter<Pessoa>
{
    /**VARIAVEIS*/     
    private ArrayList<Pessoa> pessoas = null;
    
    //variaveis auxiliares
    private Context context = null;
    /**
     * Integer.MIN_VALUE until the constructor stores the layout id.
     */
    private int resourceId = Integer.MIN_VALUE;

    /**METODOS*/
    //construtor da classe
    public PessoasAdapter(BaseFragment fragment, int resourceId, ArrayList<Pessoa> pessoas)
    {
        super(fragment.getActivity().getApplicationContext(), resourceId, pessoas);
        
        context = fragment.getActivity().getApplicationContext();
        this.resourceId = resourceId;
        this.pessoas = pessoas;  
    }
    
    
    @Override
    public int getCount()
    {
        // The count is the size of the list given at construction, so that list must be non-null.
        return pessoas.size();
    }
    
    //retorna a pessoa pela posicao
    @Override
    public Pessoa getItem(int index)
    {
        return pessoas.get(index);
    }
    
    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call; convertView is not read, so no state carries over
        // between positions.
        View view = layoutInflater.inflate(this.resourceId, null);            
        
        if(getCount() > 0)
        {
            final Pessoa pessoa = getItem(index);
            // The Pessoa is stored as the row's tag, so code holding only the view can get back
            // the item it shows.
            view.setTag(pessoa);
            
            SmartImageView imgPessoa = (SmartImageView)view.findViewById(R.id.imageViewCategoria);
            RelativeLayout rlpessoa = (RelativeLayout)view.findViewById(R.id.relativeImageViewCategoria);
            ProgressBar pbpessoa = (ProgressBar)view.findViewById(R.id.progressBarThumbInternoCategoria);
            
            if(imgPessoa != null)
            {
                if(pessoa.getFoto() != null && !"".equals(pessoa.getFoto()))
                {
                    // The container, image and progress bar change only when a photo URL is
                    // present; the progress bar is taken out of the layout with GONE as soon as
                    // the load starts.
                    rlpessoa.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(pessoa.getFoto(), imgPessoa);
                    pbpessoa.setVisibility(View.GONE);
                    imgPessoa.setVisibility(View.VISIBLE);
                }
            }
                
            TextView txtPessoa = (TextView)view.findViewById(R.id.textViewCategoria);
                
            if(txtPessoa != null)
            {
                txtPessoa.setText(pessoa.getNome());
                txtPessoa.setVisibility(View.VISIBLE);
            }
            // Read from resources on each call, so showing the count is decided by resource
            // configuration rather than by the data.
            boolean hasQtdCategoria =  view.getResources().getBoolean(R.bool.has_quantidade_categoria);
                
            if(hasQtdCategoria)
            {
                TextView txtQtd =(TextView)view.findViewById(R.id.textViewQuantidadeCategoria);
                
                if(txtQtd != null)
                {
                    // The value is wrapped in parentheses, e.g. 12 shows as "(12)".
                    txtQtd.setText("(" + pessoa.getMidias() + ")");  
                    txtQtd.setVisibility(View.VISIBLE);
                }
            }
        }
        
        //retorna a view preenchida 
        return view;
    }
}
