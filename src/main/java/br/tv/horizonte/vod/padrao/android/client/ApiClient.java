/*
 * Builds REST request URLs for a video-on-demand API from string and integer resources, sends them
 * through HttpCommon and maps the JSON replies with Gson into value objects. Apart from login and
 * the token methods themselves, each method first obtains a TokenUser through getAuthToken, which
 * validates the token kept on the application object or fetches a new one. The token and user then
 * travel as query parameters on reads or as form pairs on writes sent with post, put or delete.
 * Some reads go through the activity's cache directory with a lifetime taken from integer
 * resources. Only SocketTimeoutException is caught around each main request; it shows a toast and
 * leaves the JSON null, and Gson then yields a null result.
 */
package br.tv.horizonte.vod.padrao.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import br.tv.horizonte.vod.padrao.android.BaseActivity;
import br.tv.horizonte.vod.padrao.android.R;
import br.tv.horizonte.vod.padrao.android.common.AppCommon;
import br.tv.horizonte.vod.padrao.android.common.AppPrefs;
import br.tv.horizonte.vod.padrao.android.common.HttpCommon;
import br.tv.horizonte.vod.padrao.android.vo.ApiSuccessCheck;
import br.tv.horizonte.vod.padrao.android.vo.Categorias;
import br.tv.horizonte.vod.padrao.android.vo.DadosUsuario;
import br.tv.horizonte.vod.padrao.android.vo.Destaques;
import br.tv.horizonte.vod.padrao.android.vo.Dispositivo;
import br.tv.horizonte.vod.padrao.android.vo.Dispositivos;
import br.tv.horizonte.vod.padrao.android.vo.Filtros;
import br.tv.horizonte.vod.padrao.android.vo.Info;
import br.tv.horizonte.vod.padrao.android.vo.Midias;
import br.tv.horizonte.vod.padrao.android.vo.Pessoas;
import br.tv.horizonte.vod.padrao.android.vo.Playback;
import br.tv.horizonte.vod.padrao.android.vo.PlaybackCheck;
import br.tv.horizonte.vod.padrao.android.vo.Progress;
import br.tv.horizonte.vod.padrao.android.vo.ProgressMidias;
import br.tv.horizonte.vod.padrao.android.vo.TokenUser;
import br.tv.horizonte.vod.padrao.android.vo.Usuario;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds only static methods and no fields. Shared state lives outside it: the current TokenUser on
 * the application object, and whatever HttpCommon keeps in the cache directory passed to it.
 */
public class ApiClient {

    /**
     * Returns the TokenUser held by the application after an attempt to make it current. With a
     * stored token it asks the server to validate it, which may replace it; with no stored token
     * it requests a fresh one. Any exception from either path is printed and swallowed, so the
     * result can still be null, for example when the new-token request timed out. Every caller
     * below checks for null before building its request.
     */
    public static TokenUser getAuthToken(Context activity) throws UnknownHostException, NullPointerException {
		TokenUser tokenUser = AppCommon.getVodApplication(activity).getTokenUser();
    	
    	if(tokenUser != null) {
    		try {
				Log.d("ApiClient.checkAuthToken", "ApiClient.checkAuthToken");
				checkAuthToken(activity, tokenUser);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	} else {
    		try {
    			Log.d("ApiClient.getNewAuthToken", "ApiClient.getNewAuthToken");
				getNewAuthToken(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	// The token is read again rather than returned from the local variable, because
    	// checkAuthToken or getNewAuthToken may have stored a different TokenUser on the
    	// application in the meantime.
    	return AppCommon.getVodApplication(activity).getTokenUser();
    }
    
    /**
     * Validates the stored token with a GET whose path ends in the token and the user followed by
     * .json; for token abc and user 7 the URL ends "/abc/7.json". Only a reply whose success flag
     * is false triggers a replacement, so a timeout leaves the current token in place.
     */
    private static void checkAuthToken(Context activity, TokenUser tokenUser) {
    	Resources res = activity.getResources();
    	
    	String url = res.getString(R.string.api_url);
    	url += res.getString(R.string.app_name_slug);
    	url += res.getString(R.string.api_auth_path);
    	url += res.getString(R.string.api_auth_token_path);
    	url += "/"+tokenUser.getToken();
    	url += "/"+tokenUser.getUser()+".json";
    	    	
    	// Stays null after a timeout, and then the whole check below is skipped and the existing
    	// token is kept.
    	String json = null;
    	try {
    		json = HttpCommon.request(activity, url);
    	} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
    	
    	GsonBuilder gsonBuilder = new GsonBuilder();
    	Gson gson = gsonBuilder.create();
    	ApiSuccessCheck tokenUserCheck = null;
    	if (json != null) {
    		tokenUserCheck = gson.fromJson(json, ApiSuccessCheck.class);	
    		// A false success means the server rejected the stored token, so a replacement is
    		// fetched and written onto the application object, where getAuthToken reads it back.
    		if(!tokenUserCheck.getSuccess()) {
    			//Token invalido
    			try {
    				getNewAuthToken(activity);
    			}catch(UnknownHostException e) {    				
    				// When the host cannot be resolved, the rejected token stays stored and a
    				// connection dialog is shown instead of retrying.
    				AppCommon.showConectionDialog(activity);
    			} 
    		}
    	}
    }

    /**
     * Posts the username and password taken from string resources to the new-token path, then
     * stores the parsed TokenUser on the application, overwriting any previous token. It is
     * public, so it can also be called directly to force a fresh token without the validation
     * step.
     */
    public static void getNewAuthToken(Context activity) throws NullPointerException, UnknownHostException {
    	Resources res = activity.getResources();
    	
    	String url = res.getString(R.string.api_url);
    	url += res.getString(R.string.app_name_slug);
    	url += res.getString(R.string.api_auth_path);
    	url += res.getString(R.string.api_auth_token_path);
    	url += res.getString(R.string.api_auth_new_token);

    	ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
    	postParams.add(new BasicNameValuePair("username", res.getString(R.string.api_username)));
    	postParams.add(new BasicNameValuePair("password", res.getString(R.string.api_password)));
    	    	
    	String json = null;
    	try {
    		// A null cache directory and Long.MIN_VALUE as cache time are passed here and on every
    		// post, put and delete call in this class, along with the verb name and the form
    		// pairs.
    		json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "post", postParams);
    	} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
    	
    	GsonBuilder gsonBuilder = new GsonBuilder();
    	Gson gson = gsonBuilder.create();
    	TokenUser tokenUser = null;
    	// Gson returns null for a null JSON string, so after a timeout this stores null on the
    	// application, and the next getAuthToken call will take the new-token branch again.
    	tokenUser = gson.fromJson(json, TokenUser.class);
    	AppCommon.getVodApplication(activity).setTokenUser(tokenUser);
    }
    
    /**
     * Posts token, user, usuario_id and formato to the profile path and parses the reply as
     * DadosUsuario. The URL is built before the token check, but nothing is sent and null is
     * returned when no token could be obtained.
     */
    public static DadosUsuario getNewProfileData(Activity activity, long vodUser) throws NullPointerException, UnknownHostException {
    	Resources res = activity.getResources();
    	TokenUser tokenUser = ApiClient.getAuthToken(activity);
    	
    	String url = res.getString(R.string.api_url);
    	url += res.getString(R.string.app_name_slug);
    	url += res.getString(R.string.api_base_path);
    	url += res.getString(R.string.api_usuarios_path);
    	url += res.getString(R.string.api_usuarios_perfil);
    	
    	if(tokenUser != null) {
    		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
    		postParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
    		postParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
    		// Concatenating with an empty string turns the long id into its decimal text, so 42 is
    		// sent as "42".
    		postParams.add(new BasicNameValuePair("usuario_id", ""+vodUser));
    		postParams.add(new BasicNameValuePair("formato", "json"));
    		
    		String json = null;
        	try {
        		json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "post", postParams);
        	} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
        	
        	GsonBuilder gsonBuilder = new GsonBuilder();
        	Gson gson = gsonBuilder.create();
        	if(gson != null) {
        		return gson.fromJson(json, DadosUsuario.class);
        	}
    	}
    	
    	return null;
    }

    /**
     * Unlike most methods here, returns the raw JSON text instead of a parsed object, leaving
     * parsing to the caller. The tipo parameter selects scheduled entries when isAgendado is true
     * and live entries otherwise; null is returned when there is no token or the request timed
     * out.
     */
    public static String getAoVivo(Context context, boolean isAgendado) throws NullPointerException, UnknownHostException {
    	Resources res = context.getResources();
    	TokenUser tokenUser = ApiClient.getAuthToken(context);
    	    	
    	String json = null;
    	if(tokenUser != null) {
    		String url = res.getString(R.string.api_url);
    		url += res.getString(R.string.app_name_slug);
    		url += res.getString(R.string.api_base_path);
    		url += res.getString(R.string.api_aovivo_path);
    		url += "?token="+tokenUser.getToken();
    		url += "&user="+tokenUser.getUser();
    		url += "&formato=json";
    		
    		if(isAgendado) {
    			url += "&tipo=agendados";
    		} else {
    			url += "&tipo=aovivo";
    		}
    		try {
	    		// Only the scheduled list is cached, with its own cache_time_agendado lifetime,
	    		// and only while the TEM_AO_VIVO preference is false. For example, isAgendado true
	    		// with the preference false goes through the cache directory; with the preference
	    		// true, or for the live list, the uncached two-argument request is used.
	    		if(isAgendado && !new AppPrefs(context).getBoolean(context, AppPrefs.TEM_AO_VIVO)) {
	    			json = HttpCommon.request(context, url, context.getCacheDir().getPath(), res.getInteger(R.integer.cache_time_agendado));
	    		} else {
	    			json = HttpCommon.request(context, url);
	    		}
    		} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(context); }
    	}
    	
    	return json;
    }
    
    /**
     * Fetches the sinal endpoint with token and user as query parameters and returns the raw JSON
     * text uncached, or null when there is no token or the request timed out.
     */
    public static String getSinal(Context context) throws NullPointerException, UnknownHostException {
    	Resources res = context.getResources();
    	TokenUser tokenUser = ApiClient.getAuthToken(context);
    	    	
    	String json = null;
    	if(tokenUser != null) {
    		String url = res.getString(R.string.api_url);
    		url += res.getString(R.string.app_name_slug);
    		url += res.getString(R.string.api_base_path);
    		url += res.getString(R.string.api_sinal_path);
    		url += "?token="+tokenUser.getToken();
    		url += "&user="+tokenUser.getUser();
    		url += "&formato=json";
    		
    		try {
    			json = HttpCommon.request(context, url);
    		} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(context); }
    	}
    	
    	return json;
    }

    /**
     * Sends the profile fields with the put verb to the same profile path that getNewProfileData
     * posts to, and parses the reply as ApiSuccessCheck. Returns null when no token could be
     * obtained; the name must be non-null because it is measured before sending.
     */
    public static ApiSuccessCheck setNewProfileData(Activity activity, long vodUser, String nome, String email, String facebook_key, String twitter_key, String twitter_secret) throws NullPointerException, UnknownHostException, RuntimeException {
    	Resources res = activity.getResources();
    	TokenUser tokenUser = ApiClient.getAuthToken(activity);
    	
    	String url = res.getString(R.string.api_url);
    	url += res.getString(R.string.app_name_slug);
    	url += res.getString(R.string.api_base_path);
    	url += res.getString(R.string.api_usuarios_path);
    	url += res.getString(R.string.api_usuarios_perfil);
    	
    	if(tokenUser != null) {
    		ArrayList<NameValuePair> putParams = new ArrayList<NameValuePair>();
    		putParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
    		putParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
    		putParams.add(new BasicNameValuePair("usuario_id", ""+vodUser));
    		// The name is cut to at most 30 characters: a 45-character name sends only its first
    		// 30, while a 12-character name is sent whole because Math.min picks its own length.
    		putParams.add(new BasicNameValuePair("nome", nome.substring(0, Math.min(30, nome.length()))));
    		putParams.add(new BasicNameValuePair("email", email));
    		putParams.add(new BasicNameValuePair("facebook_key", facebook_key));
    		putParams.add(new BasicNameValuePair("twitter_key", twitter_key));
    		putParams.add(new BasicNameValuePair("twitter_secret", twitter_secret));
    		
    		String json = null;
        	try {
        		json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "put", putParams);
        	} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
        	
        	GsonBuilder gsonBuilder = new GsonBuilder();
        	Gson gson = gsonBuilder.create();
        	if(gson != null) {
        		return gson.fromJson(json, ApiSuccessCheck.class);
        	}
    	}
    	
    	return null;
    }
    
	/**
	 * Delegates with a null facet URL, so the request URL is always built from resources, token
	 * and the given key, id and page.
	 */
	public static Midias getMidias(Activity activity, String key, String id, int page) throws NullPointerException, UnknownHostException, RuntimeException {
		return getMidias(activity, key, id, null, page);
	}
	
	/**
	 * Builds the media listing URL from resources unless a ready facet URL is given, in which case
	 * only its page number is rewritten. Returns null when the activity is null, before any
	 * network call, and an empty Midias when no token could be obtained, so callers see different
	 * values for those two cases.
	 */
	public static Midias getMidias(Activity activity, String key, String id, String urlToFacet, int page) throws NullPointerException, UnknownHostException, RuntimeException {
		if(activity == null) return null;
		String cacheDir = activity.getCacheDir().getPath();
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();
		if(tokenUser != null) {
			int cacheTime = res.getInteger(R.integer.cache_time);
			
    		String url = urlToFacet;
			if(url == null) {
				url = res.getString(R.string.api_url);
	    		url += res.getString(R.string.app_name_slug);
	    		url += res.getString(R.string.api_base_path);
	    		url += res.getString(R.string.api_midias_path);
	    		url += "?token="+tokenUser.getToken();
	    		url += "&user="+tokenUser.getUser();
	    		url += "&pagina="+page;
	    		url += "&quantidade="+res.getInteger(R.integer.quantidade_midias);
		    	url += "&formato=json";
	    		
				// An empty key adds nothing; otherwise the key is appended exactly as given, so it
				// must already carry its own leading ampersand and name, and the category ordering
				// from resources is added with it.
				if(!"".equals(key)) {
					url += key;
					url += "&ordem="+res.getString(R.string.order_midia_categoria);
				}if(!"".equals(id)) url += "&id="+id;
			} else {
				// Every literal "pagina=1" is replaced, so a facet URL is expected to point at
				// page one: with page 3, "...&pagina=1&..." becomes "...&pagina=3&...".
				url = url.replace("pagina=1", "pagina="+page);
			}
	    	
			String json = null;
			try {
				// Listings go through the activity's cache directory with the general cache_time
				// lifetime, so the same URL asked again within that time may be answered from
				// cache.
				json = HttpCommon.request(activity, url, cacheDir, cacheTime);
			} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
	    	
	    	GsonBuilder gsonBuilder = new GsonBuilder();
	    	Gson gson = gsonBuilder.create();
	    	if(gson != null) {
	    		return gson.fromJson(json, Midias.class);
	    	}
		}
		return new Midias();
	}

	/**
	 * Fetches media related to the given id from the related-media path, always asking for 20
	 * items, through the cache with the general lifetime. Returns null when no token could be
	 * obtained.
	 */
	public static Midias getMidiasRelacionadas(Activity activity, String id) throws NullPointerException, UnknownHostException, RuntimeException {
		String cacheDir = activity.getCacheDir().getPath();
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();
		if(tokenUser != null) {
			int cacheTime = res.getInteger(R.integer.cache_time);
			
    		String url = res.getString(R.string.api_url);
    		url += res.getString(R.string.app_name_slug);
    		url += res.getString(R.string.api_base_path);
    		url += res.getString(R.string.api_midias_path);
    		url += res.getString(R.string.api_midias_relacionadas_path);
    		url += "?token="+tokenUser.getToken();
    		url += "&user="+tokenUser.getUser();
    		url += "&id="+id;
    		url += "&quantidade=20&formato=json";
	    	    	
			String json = null;
			try {
				json = HttpCommon.request(activity, url, cacheDir, cacheTime);
			} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
	    	
	    	GsonBuilder gsonBuilder = new GsonBuilder();
	    	Gson gson = gsonBuilder.create();
	    	if(gson != null) {
	    		return gson.fromJson(json, Midias.class);
	    	}
		}
		return null;
	}
	
	/**
	 * Fetches categories through the cache. An empty paiKey or natureza leaves that parameter out,
	 * so calling with both empty asks for the unfiltered list, and paiKey "x" with empty natureza
	 * adds only "&pai_key=x".
	 */
	public static Categorias getCategorias(Activity activity, String paiKey, String natureza) throws NullPointerException, UnknownHostException, RuntimeException {
		String cacheDir = activity.getCacheDir().getPath();
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();
		if(tokenUser != null) {
			int cacheTime = res.getInteger(R.integer.cache_time);
			
    		String url = res.getString(R.string.api_url);
    		url += res.getString(R.string.app_name_slug);
    		url += res.getString(R.string.api_base_path);
    		url += res.getString(R.string.api_categorias_path);
    		url += "?token="+tokenUser.getToken();
    		url += "&user="+tokenUser.getUser();
	    	url += "&formato=json";
    		
    		if(!"".equals(paiKey))
    			url += "&pai_key="+paiKey;
    		if(!"".equals(natureza))
    			url += "&natureza="+natureza;
						
			String json = null;
			try {
				json = HttpCommon.request(activity, url, cacheDir, cacheTime);
			} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
	    	
	    	GsonBuilder gsonBuilder = new GsonBuilder();
	    	Gson gson = gsonBuilder.create();
	    	if(gson != null) {
	    		return gson.fromJson(json, Categorias.class);
	    	}
		}
		return null;
	}
	
	/**
	 * Calls the search path with quantidade=1, so only one media item is requested, and parses the
	 * reply as Filtros. The paiKey and natureza arguments follow the same rule as getCategorias:
	 * an empty value omits that parameter.
	 */
	public static Filtros getFiltros(Activity activity, String paiKey, String natureza) throws NullPointerException, UnknownHostException, RuntimeException {
		String cacheDir = activity.getCacheDir().getPath();
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();
		if(tokenUser != null) {
			int cacheTime = res.getInteger(R.integer.cache_time);
			
    		String url = res.getString(R.string.api_url);
    		url += res.getString(R.string.app_name_slug);
    		url += res.getString(R.string.api_base_path);
    		url += res.getString(R.string.api_midias_path);
    		url += res.getString(R.string.api_search_path);
    		url += "?token="+tokenUser.getToken();
    		url += "&user="+tokenUser.getUser();
	    	url += "&formato=json";
	    	url += "&quantidade=1";
	    		
    		if(!"".equals(paiKey))
    			url += "&pai_key="+paiKey;
    		if(!"".equals(natureza))
    			url += "&natureza="+natureza;
			
			String json = null;
			try {
				json = HttpCommon.request(activity, url, cacheDir, cacheTime);
			} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
	    	
	    	GsonBuilder gsonBuilder = new GsonBuilder();
	    	Gson gson = gsonBuilder.create();
	    	if(gson != null) {
	    		return gson.fromJson(json, Filtros.class);
	    	}
		}
		return null;
	}

	/**
	 * Fetches people with a fixed quantidade of 1200 through the cache and parses them as Pessoas.
	 * Returns null when no token could be obtained.
	 */
	public static Pessoas getPessoas(Activity activity, String paiKey, String pessoa) throws NullPointerException, UnknownHostException, RuntimeException {
		String cacheDir = activity.getCacheDir().getPath();
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();
		if(tokenUser != null) {
			int cacheTime = res.getInteger(R.integer.cache_time);
			
    		String url = res.getString(R.string.api_url);
    		url += res.getString(R.string.app_name_slug);
    		url += res.getString(R.string.api_base_path);
    		url += res.getString(R.string.api_pessoas_path);
    		url += "?token="+tokenUser.getToken();
    		url += "&quantidade=1200";
    		url += "&user="+tokenUser.getUser();
	    	url += "&formato=json";
	    		
    		if(!"".equals(paiKey))
    			url += "&pai_key="+paiKey;
    		// The pessoa argument is sent under the natureza parameter name; an empty value leaves
    		// it out.
    		if(!"".equals(pessoa))
    			url += "&natureza="+pessoa;
			
			String json = null;
			try {
				json = HttpCommon.request(activity, url, cacheDir, cacheTime);
			} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
	    	
	    	GsonBuilder gsonBuilder = new GsonBuilder();
	    	Gson gson = gsonBuilder.create();
	    	if(gson != null) {
	    		return gson.fromJson(json, Pessoas.class);
	    	}
		}
		return null;
	}
	
	/**
	 * Fetches the home highlights with their own cache_time_destaques lifetime instead of the
	 * general one, so they can expire on a different schedule from the media listings.
	 */
	public static Destaques getDestaques(Activity activity) throws NullPointerException, UnknownHostException, RuntimeException {
		String cacheDir = activity.getCacheDir().getPath();
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();
		if(tokenUser != null) {
			int cacheTime = res.getInteger(R.integer.cache_time_destaques);
			
    		String url = res.getString(R.string.api_url);
    		url += res.getString(R.string.app_name_slug);
    		url += res.getString(R.string.api_base_path);
    		url += res.getString(R.string.api_destaque_principal_home_path);
    		url += "?token="+tokenUser.getToken();
    		url += "&user="+tokenUser.getUser();
	    	url += "&formato=json";
	    		
			String json = null;
			try {
				json = HttpCommon.request(activity, url, cacheDir, cacheTime);
			} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
	    	
	    	GsonBuilder gsonBuilder = new GsonBuilder();
	    	Gson gson = gsonBuilder.create();
	    	if(gson != null) {
	    		return gson.fromJson(json, Destaques.class);
	    	}
		}
		return null;
	}
	
	/**
	 * Requests a URL built entirely by the caller, with no token and no cache, and parses the
	 * reply as Usuario. This is the only request method here that does not call getAuthToken
	 * first.
	 */
	public static Usuario login(Activity activity, String url) throws NullPointerException, UnknownHostException, RuntimeException {
		String json = null;
		try {
			json = HttpCommon.request(activity, url);
		} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
    	
    	GsonBuilder gsonBuilder = new GsonBuilder();
    	Gson gson = gsonBuilder.create();
    	if(gson != null) {
    		return gson.fromJson(json, Usuario.class);
    	}
		return null;
	}
	
	/**
	 * Fetches app info uncached and logs the raw JSON before parsing it as Info. It takes a plain
	 * Context, so it can be called from places that have no Activity.
	 */
	public static Info getInfo(Context activity) throws NullPointerException, UnknownHostException, RuntimeException {
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();
		if(tokenUser != null) {						
    		String url = res.getString(R.string.api_url);
    		url += res.getString(R.string.app_name_slug);
    		url += res.getString(R.string.api_base_path);
    		url += res.getString(R.string.api_info_path);
    		url += "?token="+tokenUser.getToken();
    		url += "&user="+tokenUser.getUser();
	    	url += "&formato=json";
	    		
			String json = null;
			try {
				json = HttpCommon.request(activity, url);
			} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
			Log.d("JSON DE INFO - ", "JSON DE INFO - "+json);
	    	
	    	GsonBuilder gsonBuilder = new GsonBuilder();
	    	Gson gson = gsonBuilder.create();
	    	if(gson != null) {
	    		return gson.fromJson(json, Info.class);
	    	}
		}
		return null;
	}
	
	/**
	 * Posts token, user, usuario_id, midia_id and formato to the user progress path and parses the
	 * reply as Progress. Returns null when no token could be obtained.
	 */
	public static Progress buscaProgresso(Activity activity, String midiaId, long vodUser) throws NullPointerException, UnknownHostException, RuntimeException {
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();
		if(tokenUser != null) {
			
			String url = res.getString(R.string.api_url);
    		url += res.getString(R.string.app_name_slug);
    		url += res.getString(R.string.api_base_path);
    		url += res.getString(R.string.api_usuarios_path);
    		url += res.getString(R.string.api_midias_path);
    		url += res.getString(R.string.api_usuarios_progresso_path);
    		
    		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
    		postParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
    		postParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
    		postParams.add(new BasicNameValuePair("usuario_id", ""+vodUser));
    		postParams.add(new BasicNameValuePair("midia_id", midiaId));
    		postParams.add(new BasicNameValuePair("formato", "json"));
    		
    		String json = null;
    		try {
        		json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "post", postParams);
        	} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
        	
        	GsonBuilder gsonBuilder = new GsonBuilder();
        	Gson gson = gsonBuilder.create();
        	if(gson != null) {
        		return gson.fromJson(json, Progress.class);
        	}
		}
		
		return null;
	}
	
	/**
	 * Sends the same path and the same five pairs as buscaProgresso; only the delete verb differs,
	 * and the reply is parsed as ApiSuccessCheck.
	 */
	public static ApiSuccessCheck deleteProgress(Activity activity, String midiaId, long vodUser) throws NullPointerException, UnknownHostException, RuntimeException {
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();
		if(tokenUser != null) {
			
			String url = res.getString(R.string.api_url);
    		url += res.getString(R.string.app_name_slug);
    		url += res.getString(R.string.api_base_path);
    		url += res.getString(R.string.api_usuarios_path);
    		url += res.getString(R.string.api_midias_path);
    		url += res.getString(R.string.api_usuarios_progresso_path);
    		
    		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
    		postParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
    		postParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
    		postParams.add(new BasicNameValuePair("usuario_id", ""+vodUser));
    		postParams.add(new BasicNameValuePair("midia_id", midiaId));
    		postParams.add(new BasicNameValuePair("formato", "json"));
    		
    		String json = null;
    		try {
        		json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "delete", postParams);
        	} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
        	
        	GsonBuilder gsonBuilder = new GsonBuilder();
        	Gson gson = gsonBuilder.create();
        	if(gson != null) {
        		return gson.fromJson(json, ApiSuccessCheck.class);
        	}
		}
		
		return null;
	}
	
	/**
	 * Reads the user's progress list with a GET on the same progress path used by buscaProgresso,
	 * passing the parameters in the query string instead of a form body. The four-argument request
	 * has a null cache directory, and the result stays null when no token could be obtained.
	 */
	public static ProgressMidias getAssistidos(Activity activity, long vodUser) throws NullPointerException, UnknownHostException, RuntimeException {
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		ProgressMidias midias = null;
		Resources res = activity.getResources();
		if(tokenUser != null) {
			
			String url = res.getString(R.string.api_url);
    		url += res.getString(R.string.app_name_slug);
    		url += res.getString(R.string.api_base_path);
    		url += res.getString(R.string.api_usuarios_path);
    		url += res.getString(R.string.api_midias_path);
    		url += res.getString(R.string.api_usuarios_progresso_path);
    		url += "?token="+tokenUser.getToken();
    		url += "&user="+tokenUser.getUser();
    		url += "&usuario_id="+vodUser;
    		url += "&formato=json";
    		
			String json = null;
	    	try {
	    		json = HttpCommon.request(activity, url, null, Long.MIN_VALUE);
	    	} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
	    	
	    	GsonBuilder gsonBuilder = new GsonBuilder();
	    	Gson gson = gsonBuilder.create();
	    	if(gson != null) {
	    		midias = gson.fromJson(json, ProgressMidias.class);
	    	}
		}
		
		return midias;
	}
	
	/**
	 * Reads the user's favourites with a GET on the favourites path, with no cache directory, and
	 * parses them as Midias; returns null when no token could be obtained.
	 */
	public static Midias getFavoritos(Activity activity, long vodUser) throws NullPointerException, UnknownHostException, RuntimeException {
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Midias midias = null;
		Resources res = activity.getResources();
		if(tokenUser != null) {

			String url = res.getString(R.string.api_url);
    		url += res.getString(R.string.app_name_slug);
    		url += res.getString(R.string.api_base_path);
    		url += res.getString(R.string.api_usuarios_path);
    		url += res.getString(R.string.api_midias_path);
    		url += res.getString(R.string.api_midias_favoritos_path);
    		url += "?token="+tokenUser.getToken();
    		url += "&user="+tokenUser.getUser();
    		url += "&usuario_id="+vodUser;
    		url += "&formato=json";
    		
			String json = null;
	    	try {
	    		json = HttpCommon.request(activity, url, null, Long.MIN_VALUE);
	    	} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
	    	
	    	GsonBuilder gsonBuilder = new GsonBuilder();
	    	Gson gson = gsonBuilder.create();
	    	if(gson != null) {
	    		midias = gson.fromJson(json, Midias.class);
	    	}
		}
		
		return midias;
	}
	
	/**
	 * Posts to the favourites path with the user and media ids and parses the reply as
	 * ApiSuccessCheck. setFavorito and deleteFavorito send the same path and the same five pairs,
	 * so only the verb tells the three calls apart.
	 */
	public static ApiSuccessCheck checkFavorito(Activity activity, String midiaId, long vodUser) throws NullPointerException, UnknownHostException, RuntimeException {
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();
		if(tokenUser != null) {

			String url = res.getString(R.string.api_url);
    		url += res.getString(R.string.app_name_slug);
    		url += res.getString(R.string.api_base_path);
    		url += res.getString(R.string.api_usuarios_path);
    		url += res.getString(R.string.api_midias_path);
    		url += res.getString(R.string.api_midias_favoritos_path);
    		
    		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
    		postParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
    		postParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
    		postParams.add(new BasicNameValuePair("usuario_id", ""+vodUser));
    		postParams.add(new BasicNameValuePair("midia_id", midiaId));
    		postParams.add(new BasicNameValuePair("formato", "json"));
    		
    		String json = null;
    		try {
        		json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "post", postParams);
        	} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
        	
        	GsonBuilder gsonBuilder = new GsonBuilder();
        	Gson gson = gsonBuilder.create();
        	if(gson != null) {
        		return gson.fromJson(json, ApiSuccessCheck.class);
        	}
		}
		
		return null;
	}
	
	/**
	 * Same path and pairs as checkFavorito, sent with the put verb.
	 */
	public static ApiSuccessCheck setFavorito(Activity activity, String midiaId, long vodUser) throws NullPointerException, UnknownHostException, RuntimeException {
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();
		if(tokenUser != null) {
			
			String url = res.getString(R.string.api_url);
    		url += res.getString(R.string.app_name_slug);
    		url += res.getString(R.string.api_base_path);
    		url += res.getString(R.string.api_usuarios_path);
    		url += res.getString(R.string.api_midias_path);
    		url += res.getString(R.string.api_midias_favoritos_path);
    		
    		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
    		postParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
    		postParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
    		postParams.add(new BasicNameValuePair("usuario_id", ""+vodUser));
    		postParams.add(new BasicNameValuePair("midia_id", midiaId));
    		postParams.add(new BasicNameValuePair("formato", "json"));
    		
    		String json = null;
    		try {
        		json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "put", postParams);
        	} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
        	
        	GsonBuilder gsonBuilder = new GsonBuilder();
        	Gson gson = gsonBuilder.create();
        	if(gson != null) {
        		return gson.fromJson(json, ApiSuccessCheck.class);
        	}
		}
		return null;
	}

	/**
	 * Same path and pairs as checkFavorito, sent with the delete verb; the user, media id and URL
	 * are logged first.
	 */
	public static ApiSuccessCheck deleteFavorito(Activity activity, String midiaId, long vodUser) throws NullPointerException, UnknownHostException, RuntimeException {
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();
		if(tokenUser != null) {

			String url = res.getString(R.string.api_url);
    		url += res.getString(R.string.app_name_slug);
    		url += res.getString(R.string.api_base_path);
    		url += res.getString(R.string.api_usuarios_path);
    		url += res.getString(R.string.api_midias_path);
    		url += res.getString(R.string.api_midias_favoritos_path);
    		
    		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
    		postParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
    		postParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
    		postParams.add(new BasicNameValuePair("usuario_id", ""+vodUser));
    		postParams.add(new BasicNameValuePair("midia_id", midiaId));
    		postParams.add(new BasicNameValuePair("formato", "json"));
    		
    		Log.d("user", ""+tokenUser.getUser());
    		Log.d("usuario_id", ""+vodUser);
    		Log.d("midia_id", ""+midiaId);
    		Log.d("url", ""+url);
    		
    		String json = null;
    		try {
        		json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "delete", postParams);
        	} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
        	
        	GsonBuilder gsonBuilder = new GsonBuilder();
        	Gson gson = gsonBuilder.create();
        	if(gson != null) {
        		return gson.fromJson(json, ApiSuccessCheck.class);
        	}
		}
		return null;
	}
	
	/**
	 * Sends a playback validation with the put verb and parses the reply as PlaybackCheck. A null
	 * midiaId returns null before any token or network call, and Long.MIN_VALUE or
	 * Double.MIN_VALUE arguments mark values that should be left out of the request.
	 */
	public static PlaybackCheck checkPlayback(Activity activity, String midiaId, long vodUser, double progresso, long idGloboVideos) throws NullPointerException, UnknownHostException, RuntimeException {
		
		if(midiaId == null) return null;
		
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();
		if(tokenUser != null) {
			
			String url = res.getString(R.string.api_url);
    		url += res.getString(R.string.app_name_slug);
    		url += res.getString(R.string.api_base_path);
    		url += res.getString(R.string.api_playback_path);
    		url += res.getString(R.string.api_playback_validar_path);
    		
    		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
    		postParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
    		postParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
    		postParams.add(new BasicNameValuePair("midia_id", midiaId));
    		postParams.add(new BasicNameValuePair("formato", "json"));
    		
    		// The live media id is sent only when the caller passed something other than
    		// Long.MIN_VALUE.
    		if(idGloboVideos != Long.MIN_VALUE) {
    			postParams.add(new BasicNameValuePair("midia_aovivo_id", ""+idGloboVideos));
    		}
    		
    		// The user id and the device uuid are sent only for a real user; with vodUser equal to
    		// Long.MIN_VALUE the progress is left out as well, even if one was given.
    		if(vodUser != Long.MIN_VALUE) {
    			
    			postParams.add(new BasicNameValuePair("usuario_id", ""+vodUser));
    			postParams.add(new BasicNameValuePair("duuid", AppCommon.getUuid(activity)));

    			// Double.MIN_VALUE is the smallest positive double, not a negative number, so a
    			// caller omits progress by passing exactly that value; 0.0 or any other value is
    			// sent, for example 12.5 as "12.5".
    			if(progresso != Double.MIN_VALUE) {
    				postParams.add(new BasicNameValuePair("progresso", ""+progresso));
    				Log.d("Playback progresso", ""+progresso);
    			}
    			
    		}
    		
    		String json = null;
    		try {
        		json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "put", postParams);
        	} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
        	
        	GsonBuilder gsonBuilder = new GsonBuilder();
        	Gson gson = gsonBuilder.create();
        	if(gson != null) {
        		return gson.fromJson(json, PlaybackCheck.class);
        	}
		}
		return null;
	}
	
	/**
	 * Posts a playback start and parses the reply as Playback. A null midiaId returns null right
	 * away, and the URL, ending in the playback path plus a slash, is built before the token
	 * check, but nothing is sent without a token.
	 */
	public static Playback startPlayback(Activity activity, String midiaId, long vodUser, long idGloboVideos) throws NullPointerException, UnknownHostException, RuntimeException {
		if(midiaId == null) return null;

		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();
		
		String url = res.getString(R.string.api_url);
		url += res.getString(R.string.app_name_slug);
		url += res.getString(R.string.api_base_path);
		url += res.getString(R.string.api_playback_path)+"/";
		if(tokenUser != null) {
			
    		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
    		postParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
    		postParams.add(new BasicNameValuePair("user", tokenUser.getUser()));

    		// Long.parseLong throws NumberFormatException, a RuntimeException, for an id that is
    		// not a decimal long, such as "abc"; the media id is left out only when it parses to
    		// Long.MIN_VALUE.
    		if (Long.parseLong(midiaId) != Long.MIN_VALUE) {
    			postParams.add(new BasicNameValuePair("midia_id", midiaId));
    			Log.d("Playback startPlayback midia_id", "" + midiaId);
    		}
    		
    		if(idGloboVideos != Long.MIN_VALUE) {
    			postParams.add(new BasicNameValuePair("midia_aovivo_id", ""+idGloboVideos));
    			Log.d("Playback startPlayback midia_aovivo_id", ""+idGloboVideos);
    		}
    		
    		// As in checkPlayback, usuario_id and the device uuid travel together and only for a
    		// user id other than Long.MIN_VALUE.
    		if(vodUser != Long.MIN_VALUE) {
    			postParams.add(new BasicNameValuePair("usuario_id", ""+vodUser));
    			postParams.add(new BasicNameValuePair("duuid", AppCommon.getUuid(activity)));
    		}
    		
    		// formato is added after all optional pairs, so it is present in every start request,
    		// whichever optional values were omitted.
    		postParams.add(new BasicNameValuePair("formato", "json"));
    		
    		Log.d("Playback startPlayback user", ""+tokenUser.getUser());
    		Log.d("Playback startPlayback usuario_id", ""+vodUser);
    		Log.d("Playback startPlayback duuid", ""+AppCommon.getUuid(activity));
    		String json = null;
    		try {
        		json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "post", postParams);
        	} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
        	
        	GsonBuilder gsonBuilder = new GsonBuilder();
        	Gson gson = gsonBuilder.create();
        	if(gson != null) {
        		return gson.fromJson(json, Playback.class);
        	}
		}
		return null;
	}
	
	/**
	 * Posts the user id, the PIN and the device uuid to the parental control path and parses the
	 * reply as ApiSuccessCheck. The URL is built first, but nothing is sent and null is returned
	 * without a token.
	 */
	public static ApiSuccessCheck checkControleParental(BaseActivity activity, long vodUser, String pin) throws NullPointerException, UnknownHostException, RuntimeException {
		Resources res = activity.getResources();
    	TokenUser tokenUser = ApiClient.getAuthToken(activity);
    	
    	String url = res.getString(R.string.api_url);
    	url += res.getString(R.string.app_name_slug);
    	url += res.getString(R.string.api_base_path);
    	url += res.getString(R.string.api_controle_parental_path);
    	
    	if(tokenUser != null) {
    		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
    		postParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
    		postParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
    		postParams.add(new BasicNameValuePair("usuario_id", ""+vodUser));
    		postParams.add(new BasicNameValuePair("pin", pin));
    		postParams.add(new BasicNameValuePair("duuid", AppCommon.getUuid(activity)));
    		postParams.add(new BasicNameValuePair("formato", "json"));
    		
    		String json = null;
        	try {
        		json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "post", postParams);
        	} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
        	
        	GsonBuilder gsonBuilder = new GsonBuilder();
        	Gson gson = gsonBuilder.create();
        	if(gson != null) {
        		return gson.fromJson(json, ApiSuccessCheck.class);
        	}
    	}
    	
    	return null;
	}
	
	/**
	 * Searches media with paging: quantidade comes from the quantidade_midias resource and pagina
	 * from the page argument. Results go through the cache with the general lifetime, so the same
	 * query and page may be answered from cache; the vodUser argument is not sent.
	 */
	public static Midias search(BaseActivity activity, long vodUser, String query, int page) throws NullPointerException, UnknownHostException, RuntimeException {
		String cacheDir = activity.getCacheDir().getPath();
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		Resources res = activity.getResources();
		if(tokenUser != null) {
			int cacheTime = res.getInteger(R.integer.cache_time);
			
    		String url = res.getString(R.string.api_url);
    		url += res.getString(R.string.app_name_slug);
    		url += res.getString(R.string.api_base_path);
    		url += res.getString(R.string.api_midias_path);
    		url += res.getString(R.string.api_search_path);
    		url += "?token="+tokenUser.getToken();
    		url += "&user="+tokenUser.getUser();
    		url += "&quantidade="+res.getInteger(R.integer.quantidade_midias);
    		url += "&pagina="+page;
	    	url += "&query="+query;
		    url += "&formato=json";
	    	
			String json = null;
			try {
				json = HttpCommon.request(activity, url, cacheDir, cacheTime);
			} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
	    	
	    	GsonBuilder gsonBuilder = new GsonBuilder();
	    	Gson gson = gsonBuilder.create();
	    	if(gson != null) {
	    		return gson.fromJson(json, Midias.class);
	    	}
		}
		return null;
	}
  
	/**
	 * Reads the user's registered devices with a GET on the devices path and no cache directory.
	 * It accepts a plain Context, and the result stays null when no token could be obtained or the
	 * request timed out.
	 */
	public static Dispositivos getDispositivos(Context activity, long vodUser) throws NullPointerException, UnknownHostException, RuntimeException {
		Dispositivos dispositivos = null;
		Resources res = activity.getResources();
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		
		if(tokenUser != null) {
			String url = res.getString(R.string.api_url);
			url += res.getString(R.string.app_name_slug);
			url += res.getString(R.string.api_base_path);
			url += res.getString(R.string.api_usuarios_path);
			url += res.getString(R.string.api_usuarios_dispositivos);
			url += "?token="+tokenUser.getToken();
			url += "&user="+tokenUser.getUser();
			url += "&usuario_id="+vodUser;
			url += "&formato=json";
			
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			
			String json = null;
			try {
				json = HttpCommon.request(activity, url, null, Long.MIN_VALUE);
			} catch(SocketTimeoutException e) {
				AppCommon.showDefaultToast(activity);
			}
			
			if(gson != null) {
				dispositivos = gson.fromJson(json, Dispositivos.class);
			}
		}
		return dispositivos;
	}
	
	/**
	 * Posts the user id and a device uuid to the devices path and parses the reply as a single
	 * Dispositivo. Returns null when no token could be obtained.
	 */
	public static Dispositivo getDispositivo(Activity activity, long vodUser, String uuid) throws NullPointerException, UnknownHostException, RuntimeException {
		Resources res = activity.getResources();
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		
		String url = res.getString(R.string.api_url);
		url += res.getString(R.string.app_name_slug);
		url += res.getString(R.string.api_base_path);
		url += res.getString(R.string.api_usuarios_path);
		url += res.getString(R.string.api_usuarios_dispositivos);
    	
    	if(tokenUser != null) {
    		ArrayList<NameValuePair> putParams = new ArrayList<NameValuePair>();
    		putParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
    		putParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
    		putParams.add(new BasicNameValuePair("usuario_id", ""+vodUser));
    		putParams.add(new BasicNameValuePair("uuid", uuid));
    		
    		String json = null;
        	try {
        		json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "post", putParams);
        	} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
        	
        	GsonBuilder gsonBuilder = new GsonBuilder();
        	Gson gson = gsonBuilder.create();
        	if(gson != null) {
        		return gson.fromJson(json, Dispositivo.class);
        	}
    	}
    	
    	return null;
	}
	
	/**
	 * Sends the device name under the nome pair together with the uuid, using the put verb on the
	 * same devices path as getDispositivo, and parses the reply as ApiSuccessCheck.
	 */
	public static ApiSuccessCheck setDispositivo(Activity activity, long vodUser, String dispositivo, String uuid) throws NullPointerException, UnknownHostException, RuntimeException {
		Resources res = activity.getResources();
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		
		String url = res.getString(R.string.api_url);
		url += res.getString(R.string.app_name_slug);
		url += res.getString(R.string.api_base_path);
		url += res.getString(R.string.api_usuarios_path);
		url += res.getString(R.string.api_usuarios_dispositivos);
    
		if(tokenUser != null) {
    		ArrayList<NameValuePair> putParams = new ArrayList<NameValuePair>();
    		putParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
    		putParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
    		putParams.add(new BasicNameValuePair("usuario_id", ""+vodUser));
    		putParams.add(new BasicNameValuePair("nome", dispositivo));
    		putParams.add(new BasicNameValuePair("uuid", uuid));
    		
    		String json = null;
        	try {
        		json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "put", putParams);
        	} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
        	
        	GsonBuilder gsonBuilder = new GsonBuilder();
        	Gson gson = gsonBuilder.create();
        	if(gson != null) {
        		return gson.fromJson(json, ApiSuccessCheck.class);
        	}
    	}
    	return null;
	}
	
	/**
	 * Sends the user id and uuid with the delete verb on the devices path; unlike getDispositivo
	 * and setDispositivo, the URL is built only after a token was obtained.
	 */
	public static ApiSuccessCheck deleteDispositivo(Activity activity, long vodUser, String uuid) throws NullPointerException, UnknownHostException, RuntimeException {
		Resources res = activity.getResources();
		TokenUser tokenUser = ApiClient.getAuthToken(activity);
		
		if(tokenUser != null) {
			String url = res.getString(R.string.api_url);
        	url += res.getString(R.string.app_name_slug);
        	url += res.getString(R.string.api_base_path);
        	url += res.getString(R.string.api_usuarios_path);
        	url += res.getString(R.string.api_usuarios_dispositivos);
    		
    		ArrayList<NameValuePair> putParams = new ArrayList<NameValuePair>();
    		putParams.add(new BasicNameValuePair("token", tokenUser.getToken()));
    		putParams.add(new BasicNameValuePair("user", tokenUser.getUser()));
    		putParams.add(new BasicNameValuePair("usuario_id", ""+vodUser));
    		putParams.add(new BasicNameValuePair("uuid", uuid));
    	
    		String json = null;
        	try {
        		json = HttpCommon.request(activity, url, null, Long.MIN_VALUE, "delete", putParams);
        	} catch(SocketTimeoutException e) { AppCommon.showDefaultToast(activity); }
        	
        	GsonBuilder gsonBuilder = new GsonBuilder();
        	Gson gson = gsonBuilder.create();
        	if(gson != null) {
        		return gson.fromJson(json, ApiSuccessCheck.class);
        	}
		}
		return null;
	}
}
