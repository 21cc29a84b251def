package br.tv.horizonte.vod.padrao.android.custom;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Carrossel de destaques transformado: a página central fica inteira e as laterais, que aparecem
 * pela margem negativa do pager, diminuem e esmaecem conforme se afastam do centro.
 */
public class CustomPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		// position: 0 no centro, -1/1 uma página inteira para a esquerda/direita
		float distancia = Math.min(Math.abs(position), 1f);
		// Distance is capped at one page. At position 0.5 the scale is 0.925 and alpha 0.75; at 1
		// or beyond they stay at 0.85 and 0.5.
		float escala = 1f - (1f - MIN_SCALE) * distancia;
		page.setScaleX(escala);
		page.setScaleY(escala);
		page.setAlpha(1f - (1f - MIN_ALPHA) * distancia);
	}
}
