package br.tv.horizonte.vod.padrao.android.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import br.tv.horizonte.vod.padrao.android.R;

/**
 * Classe "general purpose"
 * 
 */
public class ApiCommon {

	/**
	 * Método responsável por traduzir a chave da faixa etária para a imagem correspondente.
	 * Se a chave for != de alguma existente, será usada a imagem "LI".
	 * 
	 * @param chave
	 * @return Resource ID
	 */
	public static int getFaixaEtariaResource(String chave) {
		// Unknown or null keys fall back to the free rating image, as does "LI" itself.
		int img_res = 0;

		if (  "LI".equals(chave)) {
			img_res = R.drawable.livre;
		} else {
			if ("12".equals(chave)) {
				img_res = R.drawable.doze;
			} else if ("14".equals(chave)) {
				img_res = R.drawable.quatorze;
			} else if ("16".equals(chave)) {
				img_res = R.drawable.dezesseis;
			} else if ("18".equals(chave)) {
				img_res = R.drawable.dezoito;
			} else {
				img_res = R.drawable.livre;
			}
		}

		return img_res;
	}

	/**
	 * Método responsável por traduzir a natureza de uma mídia.
	 * Se não encontrar nenhuma natureza conhecida, será retornada a 
	 * String "Vídeo".
	 * 
	 * @param midiaNatureza
	 * @return String com o nome da natureza traduzida
	 */
	public static String getTipoMidia(String midiaNatureza) {
		// Null or unrecognised natures map to "Vídeo"; comparison is case-sensitive.
		String tipo = "";

		if ("programa".equals(midiaNatureza)) {
			tipo = "Episódio";
		} else if ("luta".equals(midiaNatureza)) {
			tipo = "Luta";
		} else if ("filme".equals(midiaNatureza)) {
			tipo = "Filme";
		} else if ("show".equals(midiaNatureza)) {
			tipo = "Show";
		} else {
			tipo = "Vídeo";
		}

		return tipo;
	}

	/**
	 * Same mapping as getTipoMidia but as lowercase slugs without accents, e.g. "programa" gives
	 * "episodio"; unknown gives "video".
	 */
	public static String getTipoMidiaSlug(String midiaNatureza) {
		String tipo = "";

		if ("programa".equals(midiaNatureza)) {
			tipo = "episodio";
		} else if ("luta".equals(midiaNatureza)) {
			tipo = "luta";
		} else if ("filme".equals(midiaNatureza)) {
			tipo = "filme";
		} else if ("show".equals(midiaNatureza)) {
			tipo = "show";
		} else {
			tipo = "video";
		}

		return tipo;
	}
	
/**
	 * Método responsável por traduzir o gênero de uma mídia.
	 * 
	 * @param midiaNatureza
	 * @return
	 */
	public static boolean isMasculino(String midiaNatureza) {
		boolean isMasculino = false;

		if ("programa".equals(midiaNatureza)) {
			isMasculino = true;
		} else if ("luta".equals(midiaNatureza)) {
			isMasculino = false;
		} else if ("filme".equals(midiaNatureza)) {
			isMasculino = true;
		} else if ("show".equals(midiaNatureza)) {
			isMasculino = true;
		} else {
			isMasculino = true;
		}

		return isMasculino;
	}	

	/**
	 * Método responsável por carregar a string com a URL da API de acordo
	 * com o ambiente: Desenvolvimento ou Produção.
	 * 
	 * @param activity
	 * @return String com a url da API.
	 */
	public static String getURLAPPVersion(Activity activity) {
		String url = "";
		
		
		
		// Both branches read the same resource, so the dev flag has no effect on the result.
		if (activity.getResources().getInteger(R.integer.dev) == 1) 
		{
			url  =(String) activity.getResources().getText(R.string.avc_api_url);
		} 
		else 
		{
			url = (String) activity.getResources().getText(R.string.avc_api_url); //producao
		}
		return url;
	}
	
	/**
	 * Método responsável por retornar o <b>int</b> com o código para a plataforma do app.
	 * 
	 * @param activity
	 * @return id da plataforma
	 */
	public static int getPlataformaID(Activity activity) {
		// Read from an integer resource, so the value is fixed per build.
		int plat_id =  activity.getResources().getInteger(R.integer.avc_plat_id);
		return plat_id;
	}
	
	/**
	 * Método responsável por retornar o <b>int</b> com o código para o App.
	 * 
	 * @param activity
	 * @return id do app
	 */
	public static int getAppID(Activity activity) {
		int app_id =  activity.getResources().getInteger(R.integer.avc_app_id);
		return app_id;
	}	
	/**
	 * Método responsável por buscar o <b>versionCode</b> do manifest do app Android.
	 * 
	 * @param activity
	 * @return 0 caso não encontrado. versionCode caso encontrado.
	 */
	public static int getVersionCode(Activity activity) {
		int versionCode = 0;
		try {
			// Flag 0 requests the basic package info, enough for versionCode.
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			Log.d("versionCode encontrado", "versionCode encontrado: retornando " + versionCode);
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.d("versionCode não encontrado", "versionCode não encontrado: retornando 0");			
		}

		return versionCode;
	}
	
	/**
	 * Método responsável por capitalizar uma frase e retornar o <b>String</b> com o resultado.
	 * 
	 * @param line
	 * @return String resultado
	 */
	public static String capitalize(String line)
	{
	    return Character.toUpperCase(line.charAt(0)) + line.substring(1);
	}
	

	
}
