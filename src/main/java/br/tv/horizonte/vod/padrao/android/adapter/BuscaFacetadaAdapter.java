/*
 * Shows search filter facets as list rows, each with a capitalized name and its count in
 * parentheses. Each row also carries its filter item as the view tag, so code holding the row can
 * read the item back through getTag.
 */
package br.tv.horizonte.vod.padrao.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.fragment.BaseFragment;
import br.tv.horizonte.vod.padrao.android.vo.Filtro;

import java.util.ArrayList;

public class BuscaFacetadaAdapter extends ArrayAdapter<Filtro.Item.ItemFiltro> {

	private ArrayList<Filtro.Item.ItemFiltro> facetas = null;
	private Context context = null;
	private int resourceId = Integer.MIN_VALUE;
	
	public BuscaFacetadaAdapter( BaseFragment context, int resourceId, ArrayList<Filtro.Item.ItemFiltro> facetas ) {

		// The fragment must be attached, since getActivity() is dereferenced directly.
		super( context.getActivity().getApplicationContext( ), resourceId, facetas );
		
		this.context     = context.getActivity().getApplicationContext( );
		this.resourceId  = resourceId;
		this.facetas = facetas;

	}
	
	public int getCount( ) {

		return this.facetas.size( );

	}

	public Filtro.Item.ItemFiltro getItem( int index ) {
		
		return this.facetas.get( index ) ;

	}


	public View getView( int index, View convertView, ViewGroup parent ) {

		LayoutInflater inflater = ( LayoutInflater ) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View itemView = inflater.inflate( this.resourceId, null );
		
		// Guards the getItem call below, which would throw on an empty list.
		if ( this.getCount( ) > 0 ) {
			
			Filtro.Item.ItemFiltro item = this.getItem( index );
			
			itemView.setTag( item );
			
			TextView textViewFiltro = ( TextView ) itemView.findViewById( R.id.textViewCategoria );
			if ( textViewFiltro != null ) {
				
				// capitalize throws on a null or empty name, so every item's nome needs at least
				// one character.
				textViewFiltro.setText( ""+capitalize( item.getNome() ) );
				textViewFiltro.setVisibility( View.VISIBLE );
				
			}
			
			TextView textViewQuantidadeFiltro = ( TextView ) itemView.findViewById( R.id.textViewQuantidadeCategoria );
			if ( textViewQuantidadeFiltro != null ) {
				
				// A quantidade of 12 shows as "(12)".
				textViewQuantidadeFiltro.setText( "("+item.getQuantidade()+")" );
				textViewQuantidadeFiltro.setVisibility( View.VISIBLE );
				
			}
			
		}
		
		return itemView;

	}

	/**
	 * Upper-cases only the first character and keeps the rest as is: "esportes" becomes
	 * "Esportes".
	 */
	private String capitalize( String line ) {
		
	   return Character.toUpperCase( line.charAt( 0 ) ) + line.substring( 1 );

	}
	
}
