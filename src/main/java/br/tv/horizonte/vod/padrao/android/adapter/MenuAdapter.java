/*
 * Turns a list of MenuItem into rows, inflating each one fresh on every call. Group headers use a
 * header TextView, with a separate one for the first item, and are made enabled and clickable;
 * plain items use tvItem and are disabled. The chosen view gets the item's text, is made visible
 * and carries the item itself as its tag.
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
import br.tv.horizonte.vod.padrao.android.vo.MenuItem;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<MenuItem>{
	private ArrayList<MenuItem> menuItens = null;
	private Context context = null;
	private int resourceId = Integer.MIN_VALUE;
	
	public MenuAdapter(BaseFragment fragment, int resourceId, ArrayList<MenuItem> menuItens) {
		// The superclass and the inflater both use the application context rather than the
		// activity.
		super(fragment.getActivity().getApplicationContext(), resourceId, menuItens);
		
		this.context = fragment.getActivity().getApplicationContext();
		this.resourceId = resourceId;
		this.menuItens = menuItens;
	}

	@Override
	public int getCount() {
		return this.menuItens.size();
	}

	@Override
	public MenuItem getItem(int index) {
		return this.menuItens.get(index);
	}

	@Override
	public View getView(int index, View view, ViewGroup viewGroup) {
		LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = layoutInflater.inflate(this.resourceId, null);
		
		MenuItem item = this.getItem(index);		
		TextView tv = null;
		
		if(item.isAgrupador()){
			// Comparison is by equals, so any item equal to item 0 also gets the first-header
			// view.
			if(item.equals(this.getItem(0))){
				tv = (TextView)itemView.findViewById(R.id.tvGrupoFirst);
			}else{
				tv = (TextView)itemView.findViewById(R.id.tvGrupo);
			}
			
			if(tv != null){
				tv.setEnabled(true);
				tv.setClickable(true);
			}
		}
		else{
			tv = (TextView)itemView.findViewById(R.id.tvItem);
			
			if(tv != null){
				tv.setEnabled(false);
				tv.setClickable(false);
			}
		}
		
		if(tv != null){
			tv.setText(item.getTexto());
			// The tag lets code that holds only the view get back its MenuItem.
			tv.setTag(item);
			tv.setVisibility(View.VISIBLE);
		}
		
		return itemView;
	}
}
