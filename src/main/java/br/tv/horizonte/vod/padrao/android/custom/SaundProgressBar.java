package br.tv.horizonte.vod.padrao.android.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Barra horizontal do quanto de uma mídia já foi assistido, de 0 a 100 (setProgress).
 */
public class SaundProgressBar extends ProgressBar {

	public SaundProgressBar(Context context) {
		this(context, null);
	}

	public SaundProgressBar(Context context, AttributeSet attrs) {
		// Horizontal style by default, so the bar shows a fill rather than a spinner.
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public SaundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setIndeterminate(false);
		// The maximum is fixed at 100, so setProgress takes a percentage.
		setMax(100);
	}
}
