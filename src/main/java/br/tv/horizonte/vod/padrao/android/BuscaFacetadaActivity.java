/*
 * Opens faceted search. When online and on first creation, it builds BuscaFacetadaFragment from
 * the intent's paiKey, natureza, path slug and title extras and adds it to the content area.
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.BuscaFacetadaFragment;

/**
 * BuscaFacetadaActivity
 * 
 * Atividade que chama o fragmento de busca facetada.
 *
 */
public class BuscaFacetadaActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorias);

		if(HttpCommon.checkConnection(this)){
			String natureza = "";
			if (savedInstanceState == null) {
				BuscaFacetadaFragment buscaFacetadaFragment = new BuscaFacetadaFragment();
				if(getIntent().hasExtra("paiKey"))
					buscaFacetadaFragment.setPaiKey((String)getIntent().getSerializableExtra("paiKey"));
				if(getIntent().hasExtra("natureza")){
					natureza = (String)getIntent().getSerializableExtra("natureza");
					buscaFacetadaFragment.setNatureza(natureza);
				}
				// Path slug precedence is the "pathSlug" extra, then "ga", then the natureza with
				// an "s" appended. For example, natureza "video" with neither extra gives
				// "videos", and an empty natureza leaves the slug unset.
				if(getIntent().hasExtra("pathSlug")){
					buscaFacetadaFragment.setPathSlug((String)getIntent().getSerializableExtra("pathSlug"));
				}else if(getIntent().hasExtra("ga")){
					buscaFacetadaFragment.setPathSlug((String)getIntent().getSerializableExtra("ga"));
				}else if (!"".equals(natureza)){
					buscaFacetadaFragment.setPathSlug(natureza+"s");
				}
				// The title goes to the activity and, when the layout has one, to the custom
				// action bar title view.
				if(getIntent().hasExtra("title")) {
					setTitle((String) getIntent().getSerializableExtra("title"));
					TextView title = (TextView) findViewById(R.id.actionBarTitle);
					if (title != null)
						title.setText((String) getIntent().getSerializableExtra("title"));
				}
				
				getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, buscaFacetadaFragment).commit();
			}
		}
	}

}
