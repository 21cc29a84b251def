/*
 * Shows a PessoasFragment set up from intent extras, adding it only on first creation so that
 * recreation leaves the restored fragment in place. The action bar title text comes from "titulo"
 * when the screen is opened with "from_menu", and from "title" when that extra is present.
 */
package br.tv.horizonte.vod.padrao.android;

import android.os.Bundle;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.fragment.PessoasFragment;

public class PessoasActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_categorias);

        if (HttpCommon.checkConnection(this)) {

            // Verificando se vem do menu
            if (getIntent().hasExtra("from_menu")) {

                TextView title = (TextView) findViewById(R.id.actionBarTitle);
                if (title != null) {
                    // When "from_menu" is present, a "titulo" extra is required, because
                    // toString() is called on it directly.
                    title.setText(getIntent().getSerializableExtra("titulo").toString());
                }
            }

            if (null == savedInstanceState) {

                PessoasFragment pessoasFragment = new PessoasFragment();
                // Empty by default; it is used for the pathSlug fallback only when a "natureza"
                // extra was given.
                String natureza = "";

                if (getIntent().hasExtra("paiKey")) {
                    pessoasFragment.setPaiKey((String) getIntent().getSerializableExtra("paiKey"));
                }

                if (getIntent().hasExtra("natureza")) {
                    natureza = (String) getIntent().getSerializableExtra("natureza");
                    pessoasFragment.setNatureza(natureza);
                }

                // pathSlug is chosen in this order: the "pathSlug" extra, then "ga", then natureza
                // plus "s", for example "filme" becomes "filmes"; if none applies, none is set.
                if (getIntent().hasExtra("pathSlug")) {
                    pessoasFragment.setPathSlug((String) getIntent().getSerializableExtra("pathSlug"));

                } else if (getIntent().hasExtra("ga")) {
                    pessoasFragment.setPathSlug((String) getIntent().getSerializableExtra("ga"));

                } else if (!"".equals(natureza)) {
                    pessoasFragment.setPathSlug(natureza + "s");
                }

                if (getIntent().hasExtra("title")) {
                    setTitle((String) getIntent().getSerializableExtra("title"));

                    TextView title = (TextView) findViewById(R.id.actionBarTitle);
                    if (title != null) {
                        title.setText((String) getIntent().getSerializableExtra("title"));
                    }

                }

                // Added only when savedInstanceState is null, so a recreated activity does not
                // stack a second fragment over the restored one.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, pessoasFragment).commit();

            }
        }

    }
}
