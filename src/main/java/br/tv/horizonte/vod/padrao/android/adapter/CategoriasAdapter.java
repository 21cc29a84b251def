/*
 * Supplies category rows to a list: each call builds a row from the given layout, tags it with its
 * Categoria and fills in an optional image, a title and an optional media count. The list passed
 * to the constructor is kept and read directly for the count and item lookups, so later changes to
 * that list show on the next redraw.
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
import br.tv.horizonte.vod.padrao.android.vo.Categoria;

import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CategoriasAdapter extends ArrayAdapter<Categoria> {
	
	private ArrayList<Categoria> categorias = null;
	private Context context = null;
	private int resourceId = Integer.MIN_VALUE;
	
	
	/**
	 * Uses the application context of the fragment's activity, so the fragment must already have
	 * an activity when this runs, or getActivity() returns null and this throws.
	 */
	public CategoriasAdapter(BaseFragment fragment, int resource, ArrayList<Categoria> categorias) {
		super(fragment.getActivity().getApplicationContext(), resource, categorias);
		this.context = fragment.getActivity().getApplicationContext();
		this.resourceId = resource;
		this.categorias = categorias;
	}
	
	
	
	
	@Override
	public int getCount() {
		// Reads the held list directly, so a null list makes this throw.
		return categorias.size();
	}
	
	@Override
	public Categoria getItem(int index) {
		return categorias.get(index);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row with no parent, and the convertView passed in is not
        // reused.
        View view = inflater.inflate(resourceId, null);
        if (getCount() > 0) {
        
	        Categoria categoria = getItem(position);
	        // Stores the Categoria on the row, so code that has only the view can get the item
	        // back.
	        view.setTag(categoria);
	        
	        SmartImageView imageViewCategoria = (SmartImageView)view.findViewById(R.id.imageViewCategoria); 
	        RelativeLayout relativeImageLayout = (RelativeLayout)view.findViewById(R.id.relativeImageViewCategoria);
	        ProgressBar progressBarImageLayout =(ProgressBar)view.findViewById(R.id.progressBarThumbInternoCategoria);
	        
	        if (imageViewCategoria != null) {
	        	// The image is loaded only for a non-null, non-empty URL. The progress bar is
	        	// hidden as soon as the load starts, not when it ends. The layout and the progress
	        	// bar must exist whenever the image view does.
	        	if (categoria.getImagem() != null
	        			&& !"".equals(categoria.getImagem())) {
		        	relativeImageLayout.setVisibility(View.VISIBLE);
		        	ImageLoader.getInstance().displayImage(categoria.getImagem(),imageViewCategoria);
	        		progressBarImageLayout.setVisibility(View.GONE);
	        		imageViewCategoria.setVisibility(View.VISIBLE);
	        	}
	        	
	        }
	        
	        TextView textViewCategoria = (TextView)view.findViewById(R.id.textViewCategoria); 
	        if (textViewCategoria != null) {
	        	
	        	// Adds the "Temporada " prefix when modelo contains "temporada" anywhere
	        	// (case-sensitive). For example, a modelo of "lista_temporada" with the title "2"
	        	// shows "Temporada 2". A null modelo throws here.
	        	if (categoria.getModelo().indexOf("temporada") != -1) {
	        		textViewCategoria.setText("Temporada " + categoria.getTitulo());
	        	}
	        	else {
	        		textViewCategoria.setText(categoria.getTitulo());
	        	}
	        	
	        	textViewCategoria.setVisibility(View.VISIBLE);
	        }
	        
	        // The count is shown only when the boolean resource is true, written in parentheses,
	        // so a midias value of 12 shows "(12)".
	        if (view.getResources().getBoolean(R.bool.has_quantidade_categoria)) {
		        TextView textViewQuantidadeCategoria = (TextView)view.findViewById(R.id.textViewQuantidadeCategoria); 
		        if (textViewQuantidadeCategoria != null) {
		        	textViewQuantidadeCategoria.setText("(" + categoria.getMidias() + ")");
		        	textViewQuantidadeCategoria.setVisibility(View.VISIBLE);
		        }
	        }
        }

        return view;
    }
	

}
