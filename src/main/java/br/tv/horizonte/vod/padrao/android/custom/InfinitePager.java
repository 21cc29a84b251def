/*
 * Base for a looping pager adapter: getCount reports Integer.MAX_VALUE pages, and getRealPosition
 * folds any page index onto the subclass's real item count, so page 201 with four items maps to
 * item 1.
 */
package br.tv.horizonte.vod.padrao.android.custom;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class InfinitePager extends PagerAdapter {

	@Override
	public abstract void destroyItem(ViewGroup container, int position, Object object);

	public abstract int getRealCount();

	@Override
	public abstract Object instantiateItem(ViewGroup container, int position);

	@Override
	public abstract boolean isViewFromObject(View view, Object object);
	
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}
	
	public int getRealPosition(int position) {
		return position % getRealCount();
	}
}
