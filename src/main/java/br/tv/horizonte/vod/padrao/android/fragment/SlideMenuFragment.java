package br.tv.horizonte.vod.padrao.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.tv.horizonte.vod.padrao.android.AboutActivity;
import br.tv.horizonte.vod.padrao.android.AoVivoListaActivity;
import br.tv.horizonte.vod.padrao.android.AssistidosActivity;
import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.BuscaFacetadaActivity;
import br.tv.horizonte.vod.padrao.android.CategoriasActivity;
import br.tv.horizonte.vod.padrao.android.ChangeUserDataActivity;
import br.tv.horizonte.vod.padrao.android.ComoAssinarActivity;
import br.tv.horizonte.vod.padrao.android.ComoAssistirActivity;
import br.tv.horizonte.vod.padrao.android.FAQActivity;
import br.tv.horizonte.vod.padrao.android.FavoritosActivity;
import br.tv.horizonte.vod.padrao.android.LoginActivity;
import br.tv.horizonte.vod.padrao.android.MainActivity;
import br.tv.horizonte.vod.padrao.android.PessoasActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.VodApplication;
import br.tv.horizonte.vod.padrao.android.adapter.MenuAdapter;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.vo.MenuItem;

import java.util.ArrayList;

/**
 * Menu lateral de todas as telas (BaseActivity o põe em R.id.menu_frame). Lista vo.MenuItem pelo
 * MenuAdapter: agrupadores como títulos, e itens que abrem cada tela com os extras que ela lê
 * ("titulo" e "from_menu"; "title", "ga" e "paiKey" nas listas). O item de busca usa o
 * SearchMenuItemClickListener e o de saída encerra a sessão. A lista é refeita a cada onResume,
 * para seguir o login.
 */
public class SlideMenuFragment extends BaseFragment {

	/**
	 * Resource keys of the items without an intent; onMenuItemClick matches against them.
	 */
	static final String BUSCA = "busca";
	static final String SAIR = "sair";

	private ListView listView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = (ListView) inflater.inflate(R.layout.fragment_slide_menu, container, false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMenuItemClick((MenuItem) parent.getItemAtPosition(position), view);
			}
		});
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume, so Entrar or the account items follow a login made on another
		// screen.
		listView.setAdapter(new MenuAdapter(this, R.layout.item_menu, montaItens()));
	}

	void onMenuItemClick(MenuItem item, View view) {
		// This check must come before the general intent branch. Every intent built by tela names
		// a class, so getComponent is set.
		if (item.getIntent() != null && getActivity() instanceof MainActivity
				&& MainActivity.class.getName().equals(item.getIntent().getComponent().getClassName())) {
			// A tela inicial não tem "titulo": já nela, o item só fecha o menu
			((BaseActivity) getActivity()).toggleMenu(view);
		} else if (item.getIntent() != null) {
			((BaseActivity) getActivity()).switchContent(item.getIntent(), view);
		} else if (BUSCA.equals(item.getResource())) {
			// The search item has no intent; the listener handles what it opens.
			new SearchMenuItemClickListener(this).onClick(view);
		} else if (SAIR.equals(item.getResource())) {
			VodApplication vodApplication = AppCommon.getVodApplication(getActivity());
			vodApplication.destruirUsuario();
			// Recarrega o usuário já sem sessão (mantém autorizador e nome para o próximo login)
			vodApplication.initUsuario();
			// Rebuilds now, because otherwise the logged-in items would stay until the next
			// onResume.
			listView.setAdapter(new MenuAdapter(this, R.layout.item_menu, montaItens()));
		}
	}

	ArrayList<MenuItem> montaItens() {
		ArrayList<MenuItem> itens = new ArrayList<MenuItem>();

		// Items built with true and no intent are the group titles; a click on them matches no
		// branch.
		itens.add(new MenuItem(getString(R.string.app_name), true, (Intent) null));
		Intent inicio = tela(MainActivity.class, "Início");
		// Início has no from_menu. CLEAR_TOP with SINGLE_TOP returns to the existing MainActivity
		// instead of stacking a new one.
		inicio.removeExtra("from_menu");
		inicio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		itens.add(new MenuItem("Início", false, inicio));
		itens.add(new MenuItem("Busca", false, BUSCA));
		itens.add(new MenuItem("Próximos Eventos", false, tela(AoVivoListaActivity.class, "Próximos Eventos")));

		itens.add(new MenuItem("Vídeos", true, (Intent) null));
		itens.add(new MenuItem("Categorias", false, lista(CategoriasActivity.class, "Categorias", "categorias")));
		itens.add(new MenuItem("Lutadores", false, lista(PessoasActivity.class, "Lutadores", "lutadores")));
		itens.add(new MenuItem("Filtros", false, lista(BuscaFacetadaActivity.class, "Filtros", "filtros")));

		itens.add(new MenuItem("Minha conta", true, (Intent) null));
		// The account group reflects the login state at the time the list is built.
		if (VodApplication.isLoggedIn(getActivity())) {
			itens.add(new MenuItem(getString(R.string.title_activity_favoritos), false, tela(FavoritosActivity.class, getString(R.string.title_activity_favoritos))));
			itens.add(new MenuItem("Assistidos", false, tela(AssistidosActivity.class, "Assistidos")));
			itens.add(new MenuItem("Configurações", false, tela(ChangeUserDataActivity.class, "Configurações")));
			itens.add(new MenuItem("Sair", false, SAIR));
		} else {
			itens.add(new MenuItem("Entrar", false, tela(LoginActivity.class, "Entrar")));
		}

		itens.add(new MenuItem("Conheça", true, (Intent) null));
		itens.add(new MenuItem("Sobre", false, tela(AboutActivity.class, "Sobre")));
		itens.add(new MenuItem("Como assinar", false, tela(ComoAssinarActivity.class, "Como assinar")));
		itens.add(new MenuItem("Como assistir", false, tela(ComoAssistirActivity.class, "Como assistir")));
		itens.add(new MenuItem("Perguntas frequentes", false, tela(FAQActivity.class, "Perguntas frequentes")));
		return itens;
	}

	/**
	 * Tela aberta pelo menu: "titulo" (BaseActivity.switchContent não reabre a tela atual) e
	 * "from_menu" (barra de título do menu).
	 */
	private Intent tela(Class<?> classe, String titulo) {
		Intent intent = new Intent(getActivity(), classe);
		intent.putExtra("titulo", titulo);
		intent.putExtra("from_menu", true);
		return intent;
	}

	/**
	 * Lista do primeiro nível (sem paiKey), com título e caminho do GA.
	 */
	private Intent lista(Class<?> classe, String titulo, String ga) {
		Intent intent = tela(classe, titulo);
		intent.putExtra("title", titulo);
		intent.putExtra("ga", ga);
		// An empty paiKey marks the top level of the list.
		intent.putExtra("paiKey", "");
		return intent;
	}
}
