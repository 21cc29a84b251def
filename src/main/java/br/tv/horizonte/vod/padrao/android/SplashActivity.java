package br.tv.horizonte.vod.padrao.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import br.tv.horizonte.vod.padrao.android.common.ApiCommon;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.vo.AppVersion;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Abertura das telas antigas: pergunta ao servidor de versões se há uma versão mais nova e abre a
 * MainActivity com "versao" (há uma nova), "versaoAtualizada" (em dia) ou sem extra (a verificação
 * falhou: sem rede ou resposta de erro).
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The shape is <base>plataforma/<id>/aplicacao/<id>/versao/<versionCode>, so the base URL
		// must end with a slash.
		final String url = ApiCommon.getURLAPPVersion(this) + "plataforma/"
				+ ApiCommon.getPlataformaID(this) + "/aplicacao/"
				+ ApiCommon.getAppID(this) + "/versao/"
				+ ApiCommon.getVersionCode(this);

		new AsyncTask<Void, Void, Intent>() {
			@Override
			protected Intent doInBackground(Void... params) {
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				try {
					// A non-object body or a missing "atualizado" throws too, and the app goes on
					// without any extra.
					JsonObject resposta = new JsonParser().parse(
							HttpCommon.request(SplashActivity.this, url)).getAsJsonObject();
					// Uma resposta de erro não traz versão: segue sem extra
					if (!resposta.has("erro"))
						intent.putExtra(resposta.get("atualizado").getAsBoolean() ? "versaoAtualizada" : "versao",
								new Gson().fromJson(resposta, AppVersion.class));
				} catch (Exception e) {
					// Sem rede ou sem resposta: segue sem extra
					e.printStackTrace();
				}
				return intent;
			}

			@Override
			protected void onPostExecute(Intent intent) {
				// This runs on the UI thread. The splash finishes, so back does not return to it.
				startActivity(intent);
				finish();
			}
		}.execute();
	}
}
