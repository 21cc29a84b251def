package br.tv.horizonte.vod.padrao.android.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView de várias linhas que corta o texto com reticências ao fim da última linha permitida
 * por setMaxLines (ex.: títulos de mídia em até 3 linhas).
 */
public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context) {
		super(context);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after super reads the XML attributes, so it overrides any android:ellipsize given
		// there.
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		// Set again after every setMaxLines, so the end ellipsis holds for any line count.
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
