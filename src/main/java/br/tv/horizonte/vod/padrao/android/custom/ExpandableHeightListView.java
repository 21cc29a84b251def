package br.tv.horizonte.vod.padrao.android.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView para uso dentro de um ScrollView: quando expandida, mede todas as linhas e ocupa a
 * altura inteira delas, sem rolagem própria.
 */
public class ExpandableHeightListView extends ListView {

	private boolean expanded = false;

	public ExpandableHeightListView(Context context) {
		super(context);
	}

	public ExpandableHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		// Remeasures right away in the new mode.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// Altura máxima que cabe nos bits de tamanho de um MeasureSpec
			int alturaTotal = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
			// AT_MOST with that size lets every row measure at its full height.
			super.onMeasure(widthMeasureSpec, alturaTotal);
			// The measured height goes into the layout params, so the parent keeps the full height
			// on later layout passes.
			getLayoutParams().height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
