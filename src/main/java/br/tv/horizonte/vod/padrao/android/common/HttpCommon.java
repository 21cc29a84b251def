/*
 * Fetches text over HTTP, with a connectivity check, a retry loop and an optional file cache. The
 * shorter request overloads all lead to the six-argument one, and each overload runs
 * checkConnection again before delegating. That method first tries a cache file named after the
 * URL. On a miss or an expired entry, a private builder makes a GET, a form POST, or a POST with a
 * method-override header for PUT or DELETE, and the request runs through an instrumentation
 * wrapper. A 200 body is gunzipped when flagged, flattened and written back to the cache.
 */
package br.tv.horizonte.vod.padrao.android.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import br.tv.horizonte.vod.padrao.android.R;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpCommon {

    /**
     * Returns the same value as isConnected, and when offline also tries to show the connection
     * dialog; the context is cast to Activity for that, so a non-Activity context throws
     * ClassCastException, which is caught and printed, and false is still returned.
     */
    public static boolean checkConnection(Context context) {

        boolean isConnected = false;

        // Assigns and tests in one expression, so isConnected holds the result for the return
        // whether or not the dialog branch runs.
        if ( (isConnected = isConnected(context)) == false) {
            try {
                AppCommon.showConectionDialog((Activity) context);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        
        return isConnected;

    }

    /**
     *
     * checa se a conexao com a internet esta ativada
     *
     * @param context
     * @return true - conectado
     * false - sem conexao
     */
    public static boolean isConnected(Context context) {

        boolean isConnected = false;

        // A null context, a missing ConnectivityManager or no active network all give false rather
        // than an exception.
        if(context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                // getActiveNetworkInfo is called twice; both calls must return a connected network
                // for the result to be true.
                if ((cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isConnected()) ) {
                    isConnected = true;
                }
            }
        }

        return isConnected;

    }
    
    /**
     * 
     * retorna conteúdo de um site
     * 
     * @param context
     * @param url
     * @return conteudo retornado, ou vazio sem conexao
     * @throws SocketTimeoutException
     */
    public static String request(Context context, String url) throws SocketTimeoutException {
        
        String content = "";
        
        // Each overload checks the connection and then calls one that checks again, so an offline
        // call returns "" without reaching the network.
        if(HttpCommon.checkConnection(context.getApplicationContext())) {
            
            content = HttpCommon.request(context, url, null);
            
        }
        
        return content;
    
    }
    
    /**
     * 
     * retorna conteúdo de um site, salvando no cache (o cache existente e sempre considerado expirado)
     * 
     * @param context
     * @param url
     * @param cacheDir
     * @return conteudo retornado, ou vazio sem conexao
     * @throws SocketTimeoutException
     */
    public static String request(Context context, String url, String cacheDir) throws SocketTimeoutException {
        
        String content = "";
        
        if(HttpCommon.checkConnection(context.getApplicationContext())) {
            
            // Long.MIN_VALUE forces the cache to count as expired: lastModified plus MIN_VALUE is
            // negative, so it is always below the current time, but a fresh response is still
            // saved to cacheDir.
            content = HttpCommon.request(context, url, cacheDir, Long.MIN_VALUE);
                    
        }
        
        return content;
        
    }
    
    /**
     * 
     * retorna conteúdo de um site, salvando do cache com tempo máximo de validade informado
     * 
     * @param context
     * @param url
     * @param cacheDir
     * @param cacheTime
     * @return conteudo retornado, ou vazio sem conexao
     * @throws SocketTimeoutException
     */
    public static String request(Context context, String url, String cacheDir, long cacheTime) throws SocketTimeoutException {
        
        String content = "";
        
        if(HttpCommon.checkConnection(context.getApplicationContext())) {
            
            // The empty method string matches none of post, put or delete, so the main method
            // sends a GET with no parameters.
            content = HttpCommon.request(context, url, cacheDir, cacheTime, "", null);
                    
        }
        
        return content;
        
    }
    
    /**
     * metodo principal de request
     * 
     * @param context
     * @param url
     * @param cacheDir
     * @param cacheTime
     * @param method
     * @param params
     * @return conteudo retornado, ou vazio sem conexao
     * @throws SocketTimeoutException
     */
    public static String request(Context context, String url, String cacheDir, long cacheTime, String method, ArrayList<NameValuePair> params) throws SocketTimeoutException {
        
        String content = "";
        
        // Offline gives "", but online content starts as null, so this method can return null when
        // every attempt fails without a 200 body.
        if(HttpCommon.checkConnection(context.getApplicationContext())) {

            Log.d("HttpUtils.request","Requisitando URL: " +url);

            content = null;
        	
            int tentativas = 0;
            String cacheUrl = "";
            cacheUrl = url.replaceAll("/","-").replaceAll(":","-").replaceAll("\\?", "-").replaceAll("&", "-").replaceAll("=", "-");

            // Keeps trying until a non-empty result is found or the attempt count reaches the
            // max_tentativas integer resource; a non-200 status or a caught IO error leaves
            // content null, so another attempt follows.
            while((tentativas < context.getResources().getInteger(R.integer.max_tentativas)) && ((content == null) || ("".equals(content)))) {

                Log.d("url", "" + url);

                // A null cacheDir skips both the cache read here and the cache write after a
                // successful download.
                if(cacheDir != null) {
        	        File file = FileCommon.readFile(cacheDir, cacheUrl);
        	        
        	        if(file != null && file.exists()) {
        	                // The entry is fresh while lastModified + cacheTime is still in the
        	                // future; with cacheTime 60000 a file written 30 seconds ago is read,
        	                // one written 90 seconds ago is not.
        	                boolean cacheExpirou = ((file.lastModified() + cacheTime) < (new Date()).getTime());
        	                
        	                Log.d("HttpUtils.request","Data de entrada no cache: " + new Date((file.lastModified())).toString());
        	                Log.d("HttpUtils.request","Data de expiração do cache: " + new Date((file.lastModified() + cacheTime)).toString());
        	                Log.d("HttpUtils.request","Cache expirou? " +String.valueOf(cacheExpirou));
        	                Log.d("HttpUtils.request","Cache URL: " +cacheUrl);
        	                
        	                if(cacheExpirou == false) {
        	                        Log.d("HttpUtils.request", "Lendo do cache!");
        	                        
        	                        content = FileCommon.readContent(file);
        	                
        	                }
        	        }
        	
                }
                
                // Only a cache miss or an expired entry reaches the network; fresh cached text
                // skips the HTTP request.
                if(content == null) {
                        Log.d("HttpUtils.request", "Lendo de origem HTTP!");
                        
                        HttpResponse resp = null;      
                        
                        StringBuffer result = new StringBuffer(1024);
                        
                        final HttpParams httpParameters = new BasicHttpParams();
                        
                        // Connect and read timeouts of 15000 ms apply to the client; the POST
                        // builders also set their own request-level values of 1000000 ms.
                        HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
                        HttpConnectionParams.setSoTimeout(httpParameters, 15000);
                        DefaultHttpClient client = null;
                        try{
                            client = new DefaultHttpClient(httpParameters);
                            client.getParams().setParameter("http.useragent", "Android");                            
                            HttpProtocolParams.setUserAgent(client.getParams(), "Android");
                            // Sets the JVM-wide http.agent property, not just this client's user
                            // agent.
                            System.setProperty("http.agent", "Android");                            
                            client.setParams(httpParameters);
                            // method is compared with equals, so it must not be null; matching is
                            // case-sensitive, and any value other than post, put or delete sends a
                            // GET.
                            if(method.equals("post")) {
                                HttpPost request = createPostRequest(url, params);
                                resp = HttpInstrumentation.execute(client, request);                        
                            }
                            else if(method.equals("put")) {
                                HttpPost request = createPutRequest(url, params);
                                resp = HttpInstrumentation.execute(client, request);
                            }
                            else if(method.equals("delete")) {
                                HttpPost request = createDeleteRequest(url, params);
                                resp = HttpInstrumentation.execute(client, request);
                            }
                            else {
                                HttpGet request = createGetRequest(url);
                                resp = HttpInstrumentation.execute(client, request);
                            }
                            
                            // Only status 200 counts as success; any other status leaves content
                            // null and the loop moves on to the next attempt.
                            if(resp.getStatusLine().getStatusCode() == 200) {
                                
                                HttpEntity entity = resp.getEntity();
        
                                Header encoding = resp.getFirstHeader("Content-Encoding");
                                InputStream inputStream = entity.getContent();
        
                                // The body is decompressed only when the server reports gzip,
                                // matching the Accept-Encoding header the builders send.
                                if(encoding != null && encoding.getValue().equalsIgnoreCase("gzip"))
                                    inputStream = new GZIPInputStream(inputStream);
        
                                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                                
                                String str;
                                // Each line is trimmed and joined with no separator, so "a\n  b"
                                // becomes "ab"; line breaks and edge spaces in the body are lost,
                                // in both the result and the cache.
                                while ((str = in.readLine()) != null) {
                                    result.append(str.trim());
                                }
                                in.close();           
                                
                                content = result.toString();
                                
                                // An empty body is not cached, so it cannot later be served as a
                                // valid hit.
                                if(cacheDir != null && !"".equals(content)) {
                                    FileCommon.saveFile(cacheDir, cacheUrl, content);
                                }
        
                            }
                        }
                        catch(SocketTimeoutException ste){
                            // Each caught network failure is only logged with the attempt number;
                            // the loop then retries instead of throwing to the caller.
                            Log.d("Ocorreu SocketTimeoutException na tentativa - ","" +tentativas);
                        }
                        catch(UnknownHostException uhe){
                            Log.d("Ocorreu UnknownHostException na tentativa - ","" +tentativas);
                        }
                        catch(ConnectTimeoutException ce){
                            Log.d("Ocorreu ConnectTimeoutException na tentativa - ","" +tentativas);
                        }
                        catch (IOException e) {
                            Log.d("Ocorreu IOException na tentativa - ","" +tentativas);
                        }
                        
                }

                // Counted for cache hits as well as network attempts, so a cached read also uses
                // one attempt.
                tentativas++;
                Log.d("HttpCommon.request.tentativas","Tentativas de request: " +tentativas);
            }
            
            Log.d("content", "" + content);

            // Failure is only logged; callers must check for null or "" themselves.
            if(content == null || "".equals(content))
            {
            	Log.d("Erro ao retornar conteudo", "Erro ao retornar conteudo");
            }
            
        }
        
        return content;
    
    }
    
    /**
     * cria requisicao HTTP do tipo GET
     * 
     * @param url - endereco do servico
     * @return requisicao criada
     */
    private static HttpGet createGetRequest(String url) throws UnknownHostException, SocketTimeoutException {
        
        HttpGet request = new HttpGet(url);

        // Asks for gzip, which the main method decodes when Content-Encoding says gzip.
        request.addHeader("Accept-Encoding", "gzip");
        
        return request;

    }

    /**
     * cria requisicao HTTP do tipo PUT (POST com X-HTTP-Method-Override)
     * 
     * @param url - endereco do servico
     * @param putParams - parametros
     * @return requisicao criada, ou null se os parametros nao puderem ser codificados
     */
    private static HttpPost createPutRequest(String url, ArrayList<NameValuePair> putParams) throws UnknownHostException, SocketTimeoutException, UnsupportedEncodingException {
        
        HttpPost request = null;

        try {
            request = new HttpPost(url);

            request.addHeader("Accept-Encoding", "gzip");
            // PUT is sent as a POST with an override header, so the server must honour
            // X-HTTP-Method-Override for this to act as PUT.
            request.addHeader("X-HTTP-Method-Override", "PUT");
            
            final HttpParams httpParameters = new BasicHttpParams();
            // These request-level timeouts are 1000000 ms, far longer than the client's 15000 ms.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 1000000);
            HttpConnectionParams.setSoTimeout(httpParameters, 1000000);
            request.setParams(httpParameters);

            //adiciona parametros ao put
            if(putParams != null)
            	request.setEntity(new UrlEncodedFormEntity(putParams));
        }
        catch(UnsupportedEncodingException uee) {
        	Log.d("UrlEncodedFormEntity", "Erro ao encodar parametros do post");
        	request = null;
        }
        
        return request;

    }
    
    /**
     * Builds a plain form POST: gzip accepted, long request-level timeouts, and the parameters
     * form-encoded as the body when not null; returns null if encoding fails.
     */
    private static HttpPost createPostRequest(String url, ArrayList<NameValuePair> postParams) throws UnknownHostException, SocketTimeoutException, UnsupportedEncodingException{
        
        HttpPost request = null;
        
        try{
            request = new HttpPost(url);
            request.addHeader("Accept-Encoding", "gzip");
            
            final HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 1000000);
            HttpConnectionParams.setSoTimeout(httpParameters, 1000000);
            request.setParams(httpParameters);
        
            if(postParams != null)
            request.setEntity(new UrlEncodedFormEntity(postParams));
            
            
        }
        
        catch(UnsupportedEncodingException uee){
            Log.d("UrlEncodedFormEntity", "Erro ao encodar parametros do post");
            request = null;
        }
        
        return request;

    }
    
    /**
     * Same as the PUT builder but with the override header set to DELETE, so any parameters travel
     * as a form-encoded POST body.
     */
    private static HttpPost createDeleteRequest(String url, ArrayList<NameValuePair> putParams) throws UnknownHostException, SocketTimeoutException, UnsupportedEncodingException {
        
        HttpPost request = null;

        try {
            request = new HttpPost(url);

            request.addHeader("Accept-Encoding", "gzip");
            request.addHeader("X-HTTP-Method-Override", "DELETE");
            
			final HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 1000000);
			HttpConnectionParams.setSoTimeout(httpParameters, 1000000);
			request.setParams(httpParameters);
            
            if(putParams != null)
            	request.setEntity(new UrlEncodedFormEntity(putParams));
            
        }
        catch(UnsupportedEncodingException uee) {
        	Log.d("UrlEncodedFormEntity", "Erro ao encodar parametros do post");
        	request = null;
        }
        
        return request;

    }
    
}
