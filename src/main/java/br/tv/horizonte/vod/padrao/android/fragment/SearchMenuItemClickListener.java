/*
 * Click handler for the slide menu's search entry: it starts SearchActivity with titulo "busca",
 * but if the current activity's intent already carries the same titulo it toggles the host
 * BaseActivity's menu instead.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.SearchActivity;

class SearchMenuItemClickListener implements View.OnClickListener {

	final SlideMenuFragment fragment;
	
	SearchMenuItemClickListener(SlideMenuFragment fragment) {
        this.fragment = fragment;
    }
	
	@Override
    public void onClick(View v) {
		fragment.getActivity().overridePendingTransition(0, 0);
        Intent i = new Intent(fragment.getActivity(),SearchActivity.class);
        // This extra is both handed to SearchActivity and compared with the current intent, so
        // both sides must use the same key and value.
        i.putExtra("titulo","busca");
        // abre a busca somente se ela nao for a tela atual; caso contrario alterna o menu
        if(! i.getSerializableExtra("titulo").equals((String)fragment.getActivity().getIntent().getSerializableExtra("titulo")) ){
            fragment.startActivity(i);
        }
        else{
        	Log.e("jeremyfeinstein","SLIDE MENU TOOGLE");
            ((BaseActivity)(fragment.getActivity())).toggle();
        }
    }
}
