package br.tv.horizonte.vod.padrao.android.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Campo de texto da busca. O botão voltar, mesmo com o teclado aberto, volta da tela de busca
 * (a atividade dada em setActivity) em vez de apenas fechar o teclado.
 */
public class CustomEditText extends EditText {

	private Activity activity = null;

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Without an activity, back behaves as usual and only closes the keyboard.
		if (keyCode == KeyEvent.KEYCODE_BACK && activity != null) {
			// Both DOWN and UP are consumed, but only UP acts, so one press goes back once.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				activity.onBackPressed();
			}
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
