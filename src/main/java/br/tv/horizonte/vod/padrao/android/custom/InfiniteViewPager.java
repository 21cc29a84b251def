/*
 * ViewPager that starts its adapter away from page zero so the user can also scroll backwards.
 * setAdapter resets to item 0, and setCurrentItem shifts the requested index by an offset of fifty
 * times the real count, in a way chosen by a boolean resource.
 */
package br.tv.horizonte.vod.padrao.android.custom;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import br.tv.horizonte.vod.padrao.android.R;

public class InfiniteViewPager extends ViewPager
{

	private Context context = null;

	public InfiniteViewPager(Context context) {
		super(context);
		this.context = context;
	}

	public InfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// The reset runs only after super.setAdapter because setCurrentItem reads getAdapter() on
		// every call.
		super.setAdapter(adapter);
		if (adapter != null)
			setCurrentItem(0);
	}

	@Override
	public void setCurrentItem(int item) {
		int newItem = 0;
		if (context.getApplicationContext().getResources().getBoolean(R.bool.has_transformed_featured))
			newItem = (getAdapter().getCount()==0?0:(getOffsetAmount() + (item % getAdapter().getCount())));
		else {
			newItem = (getAdapter().getCount()==0?0:(item % getAdapter().getCount()));
			// Without the transformed layout only index 0 is shifted: with a real count of 4 the
			// offset is 200, so item 0 becomes page 200 while item 3 stays page 3.
			newItem = newItem < 1 ? newItem + getOffsetAmount() : newItem;
		}
		super.setCurrentItem(newItem);
	}

	private int getOffsetAmount() {
		int offsetAmount = 0;
		if (getAdapter() instanceof InfinitePagerAdapter) {
			InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();
			// Handle this a bit better if you want multiple cycles
			offsetAmount = (infAdapter.getRealCount() * 50);
		} else {
			offsetAmount = 0;
		}
		return offsetAmount;
	}
	
	private InfiniteViewPager mDependentView;

	public void setDependentView(InfiniteViewPager mDependentView) {
		this.mDependentView = mDependentView;
	}

	public InfiniteViewPager getDependentView() {
		return mDependentView;
	}
}
