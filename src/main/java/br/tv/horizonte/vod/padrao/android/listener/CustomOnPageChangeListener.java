/*
 * When a page of a possibly wrapping pager is selected, the position is mapped back into the
 * highlight list, and that item's blur image is loaded into the view found under "ivBlur". Scroll
 * callbacks are ignored.
 */
package br.tv.horizonte.vod.padrao.android.listener;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.ImageView;

import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.vo.Destaque;
import br.tv.horizonte.vod.padrao.android.vo.Destaques;

import com.nostra13.universalimageloader.core.ImageLoader;

public class CustomOnPageChangeListener implements ViewPager.OnPageChangeListener {

	private Activity activity = null;
	private Destaques destaques = null;

	public CustomOnPageChangeListener(Destaques destaques, Activity activity) {
		this.activity = activity;
		this.destaques = destaques;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// Positions past the end of the list wrap with modulo, so position 7 with 5 items selects
		// item 2. The list must not be empty.
		if (position >= destaques.getDestaques().size()) {
			position = position % destaques.getDestaques().size();
		}

		Destaque destaque = destaques.getDestaques().get(position);

		ImageView ivBlurBackground = (ImageView) AppCommon.getViewById(activity, "ivBlur");
		Log.d("URL de Imagem - ", "URL de Imagem - " + destaque.getImagemBlur());
		ImageLoader.getInstance().displayImage(destaque.getImagemBlur(), ivBlurBackground);

	}

}
