/*
 * Builds a recipe view from the Midia's metadata and adds it to the activity's ScrollView.
 * setMidia must be called before onCreate, which reads midia only once. Nothing is built when
 * there is no midia, no metadata, or neither ingredients nor preparation steps. onCreate inflates
 * the recipe layout and shows the title, then fills an ingredients section and a preparation
 * section, each made visible only when its list has entries. Each section inflates one row per
 * item and adds a heading row per dish when there is more than one dish.
 */
package br.tv.horizonte.vod.padrao.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.vo.Metadados;
import br.tv.horizonte.vod.padrao.android.vo.Midia;

import java.util.ArrayList;

public class ComoFazerFragment extends BaseFragment {

	private BaseActivity activity = null;

	/**
	 * Read only inside onCreate, so calling setMidia later does not rebuild the view.
	 */
	private Midia midia = null;

	public static ComoFazerFragment newInstance(String text) {
		ComoFazerFragment f = new ComoFazerFragment();

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		activity = getBaseActivity();

		LinearLayout linearLayoutComoFazer = (LinearLayout) activity.findViewById(R.id.linearLayoutComoFazer);

		// When a view with this id is already in the activity, nothing is built or added.
		if (linearLayoutComoFazer != null)
			return;

		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and attached to the ScrollView only at the end, after all rows
		// are in place.
		LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.activity_metadados_como_fazer, null);

		// Either list may still be null on its own, so each section below checks its own list
		// again.
		if (midia == null || midia.getMetadados() == null
				|| (midia.getMetadados().getIngredientes() == null && midia.getMetadados().getModoPreparo() == null)) {
			return;
		}

		ArrayList<Metadados.Ingredientes> ingredientesArray = midia.getMetadados().getIngredientes();
		ArrayList<Metadados.ModoPreparo> modoPreparoArray = midia.getMetadados().getModoPreparo();

		// Titulo
		TextView textViewMetadadosTituloComoFazer = (TextView) view
				.findViewById(R.id.textViewMetadadosTituloComoFazer);
		// The title row keeps the layout's default visibility unless the title is present and
		// non-empty.
		if (textViewMetadadosTituloComoFazer != null && midia.getTitulo() != null && !"".equals(midia.getTitulo())) {
			textViewMetadadosTituloComoFazer.setText(midia.getTitulo());
			textViewMetadadosTituloComoFazer.setVisibility(View.VISIBLE);
		}

		// Ingredientes
		if (ingredientesArray != null && ingredientesArray.size() > 0) {
			TextView textViewMetadadosIngredientes = (TextView) view.findViewById(R.id.textViewMetadadosIngredientes);
			if (textViewMetadadosIngredientes != null)
				textViewMetadadosIngredientes.setVisibility(View.VISIBLE);

			View viewMetadadosSeparadorIngredientes = view.findViewById(R.id.viewMetadadosSeparadorIngredientes);
			if (viewMetadadosSeparadorIngredientes != null)
				viewMetadadosSeparadorIngredientes.setVisibility(View.VISIBLE);

			LinearLayout linearLayoutMetadadosItensIngredientes = (LinearLayout) view.findViewById(R.id.linearLayoutMetadadosItensIngredientes);

			for (Metadados.Ingredientes ingredientes : ingredientesArray) {

				// Dish headings appear only with two or more dishes; a single dish lists its items
				// directly.
				if (ingredientesArray.size() > 1) {
					LinearLayout viewItensModoPreparoIngredientesTitulo = (LinearLayout) layoutInflater.inflate(R.layout.item_modo_preparo_ingredientes_titulo, null);
					TextView textViewMetadadosTituloItemModoPreparoIngredientes = (TextView) viewItensModoPreparoIngredientesTitulo.findViewById(R.id.textViewMetadadosTituloItemModoPreparoIngredientes);
					if (textViewMetadadosTituloItemModoPreparoIngredientes != null)
						textViewMetadadosTituloItemModoPreparoIngredientes.setText(ingredientes.getPrato());

					linearLayoutMetadadosItensIngredientes.addView(viewItensModoPreparoIngredientesTitulo);
				}

				// Each dish's item list must be non-null, since it is iterated directly.
				for (String ingrediente : ingredientes.getItens()) {
					LinearLayout viewItensIngredientes = (LinearLayout) layoutInflater.inflate(R.layout.item_ingredientes, null);
					TextView textViewMetadadosItemIngredientes = (TextView) viewItensIngredientes.findViewById(R.id.textViewMetadadosItemIngredientes);
					if (textViewMetadadosItemIngredientes != null)
						textViewMetadadosItemIngredientes.setText(ingrediente);

					linearLayoutMetadadosItensIngredientes.addView(viewItensIngredientes);
				}
			}
		}
		// /Ingredientes

		// ModoPreparo
		if (modoPreparoArray != null && modoPreparoArray.size() > 0) {
			TextView textViewMetadadosModoPreparo = (TextView) view.findViewById(R.id.textViewMetadadosModoPreparo);
			if (textViewMetadadosModoPreparo != null)
				textViewMetadadosModoPreparo.setVisibility(View.VISIBLE);
			View viewMetadadosSeparadorModoPreparo = view.findViewById(R.id.viewMetadadosSeparadorModoPreparo);
			if (viewMetadadosSeparadorModoPreparo != null)
				viewMetadadosSeparadorModoPreparo.setVisibility(View.VISIBLE);

			LinearLayout linearLayoutMetadadosItensModoPreparo = (LinearLayout) view.findViewById(R.id.linearLayoutMetadadosItensModoPreparo);

			// Step numbering continues across all dishes
			int contModoPreparo = 1;

			// For two dishes with three and two steps, the rows are numbered 1 to 3 and then 4 to
			// 5.
			for (Metadados.ModoPreparo modoPreparo : modoPreparoArray) {

				if (modoPreparoArray.size() > 1) {
					LinearLayout viewItensModoPreparoIngredientesTitulo = (LinearLayout) layoutInflater.inflate(R.layout.item_modo_preparo_ingredientes_titulo, null);
					TextView textViewMetadadosTituloItemModoPreparoIngredientes = (TextView) viewItensModoPreparoIngredientesTitulo.findViewById(R.id.textViewMetadadosTituloItemModoPreparoIngredientes);
					if (textViewMetadadosTituloItemModoPreparoIngredientes != null)
						textViewMetadadosTituloItemModoPreparoIngredientes.setText(modoPreparo.getPrato());
					
					linearLayoutMetadadosItensModoPreparo.addView(viewItensModoPreparoIngredientesTitulo);
				}

				for (String modoPreparoItem : modoPreparo.getItens()) {
					LinearLayout viewItensModoPreparo = (LinearLayout) layoutInflater.inflate(R.layout.item_modo_preparo, null);
					TextView textViewMetadadosOrdemItemModoPreparo = (TextView) viewItensModoPreparo.findViewById(R.id.textViewMetadadosOrdemItemModoPreparo);
					if (textViewMetadadosOrdemItemModoPreparo != null)
						textViewMetadadosOrdemItemModoPreparo.setText("" + contModoPreparo);

					TextView textViewMetadadosItemModoPreparo = (TextView) viewItensModoPreparo.findViewById(R.id.textViewMetadadosItemModoPreparo);
					if (textViewMetadadosItemModoPreparo != null)
						textViewMetadadosItemModoPreparo.setText(modoPreparoItem);

					linearLayoutMetadadosItensModoPreparo.addView(viewItensModoPreparo);
					contModoPreparo++;
				}
			}
		}
		// /ModoPreparo

		ScrollView scrollViewComoFazerActivity = (ScrollView) activity.findViewById(R.id.ComoFazerActivity);
		// A ScrollView accepts only one direct child, so this add can succeed just once per
		// ScrollView. The ScrollView with this id must also exist in the activity's layout.
		scrollViewComoFazerActivity.addView(view);

	}

	public Midia getMidia() {
		return midia;
	}

	public void setMidia(Midia midia) {
		this.midia = midia;
	}

}
