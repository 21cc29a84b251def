package br.tv.horizonte.vod.padrao.android.custom;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Envolve um PagerAdapter comum e o repete sem fim: informa Integer.MAX_VALUE páginas e entrega
 * ao adapter envolvido a posição real (posição % quantidade real). InfiniteViewPager usa
 * getRealCount para começar no meio da faixa.
 */
public class InfinitePagerAdapter extends PagerAdapter {

	private final PagerAdapter adapter;

	public InfinitePagerAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getCount() {
		// An empty wrapped adapter gives 0 pages, so posicaoReal never divides by zero.
		return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
	}

	/**
	 * Quantidade de páginas do adapter envolvido, ex.: 4 destaques.
	 */
	public int getRealCount() {
		return adapter.getCount();
	}

	private int posicaoReal(int position) {
		// Example: with 4 real pages, position 10 maps to 2.
		return position % getRealCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same real page is requested at many positions; with 4 pages, positions 2, 6 and 10
		// are all page 2.
		return adapter.instantiateItem(container, posicaoReal(position));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		adapter.destroyItem(container, posicaoReal(position), object);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		adapter.startUpdate(container);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		adapter.finishUpdate(container);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Page objects come straight from the wrapped adapter, so only it can match them to views.
		return adapter.isViewFromObject(view, object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		adapter.setPrimaryItem(container, posicaoReal(position), object);
	}

	@Override
	public Parcelable saveState() {
		return adapter.saveState();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		adapter.restoreState(state, loader);
	}
}
