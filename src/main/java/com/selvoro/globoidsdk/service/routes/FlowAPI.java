/*
 * Wraps the SDK's identity and settings endpoints in static calls that block until a reply
 * arrives. Each method builds a GlbHttpRequest (path, method, headers, cookie or JSON body) and
 * gives it to a GlbHttpClient. The client is aimed at GloboIDSDK.getBaseUrl(), or at
 * getSettingsBaseUrl() for settings, postal codes, cities and street types. The method runs it,
 * maps chosen status codes to GloboIDException types and reads the body through
 * FlowAPIPayloadParser. Several methods instead return the raw GlbHttpResponse and leave status
 * handling to the caller. The class holds no mutable state, so the methods need no call order.
 */
package com.selvoro.globoidsdk.service.routes;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selvoro.globoidsdk.GloboIDSDK;
import com.selvoro.globoidsdk.exception.GloboIDException;
import com.selvoro.globoidsdk.exception.GloboIDExternalProviderTypeAlreadyAssociatedException;
import com.selvoro.globoidsdk.http.GlbHttpClient;
import com.selvoro.globoidsdk.http.GlbHttpMethod;
import com.selvoro.globoidsdk.http.GlbHttpRequest;
import com.selvoro.globoidsdk.http.GlbHttpResponse;
import com.selvoro.globoidsdk.model.Address;
import com.selvoro.globoidsdk.model.ErrorType;
import com.selvoro.globoidsdk.model.FulfilledUserData;
import com.selvoro.globoidsdk.model.GloboUser;
import com.selvoro.globoidsdk.model.LoginResponse;
import com.selvoro.globoidsdk.model.LogoutResponse;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class FlowAPI {

    /**
     * Within this class the timeout is set only on clients aimed at the settings base URL, in
     * remoteSettings, addressByPostalCode, citiesList and getStreetAddressTypes; every other
     * client is built without one and keeps whatever GlbHttpClient uses by default.
     */
    public static final int DEFAULT_TIMEOUT_IN_MILLIS = 1000;

    /**
     * Fetches the user for a session id from /api/user, sending it in the glbId header with no
     * HTTP method set on the builder. A 404 gives null rather than an exception; any other status
     * has its body parsed into a GloboUser. Client failures become UNEXPECTED_CONNECTION_ERROR,
     * and unreadable or malformed bodies become ERROR_TYPE_UNKNOWN.
     */
    public static GloboUser getGloboUserFromFlow(@NonNull String glbid) throws GloboIDException {

        // The annotation is not enforced at run time, so this explicit check stops a null id
        // before it is put into a header.
        if (glbid == null) throw new IllegalArgumentException("glbid could not be null");

        GlbHttpRequest request = new GlbHttpRequest.Builder()
                .setPath("/api/user")
                .addHeader("glbId", glbid)
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .build();
        GlbHttpClient client = new GlbHttpClient.Builder()
                .setBaseURL(GloboIDSDK.getBaseUrl())
                .setRequest(request)
                .build();

        GlbHttpResponse httpResponse;

        try {
            httpResponse = client.run();
        } catch (Exception e) {
            // The caught exception is discarded and the same static exception object is thrown by
            // every method here that uses it, so callers see no cause for the failure.
            throw GloboIDException.UNEXPECTED_CONNECTION_ERROR;
        }

        GloboUser globoUser = null;
        // Only 404 is singled out; a 500 or any other status still goes to the parser, so an error
        // body reaches FlowAPIPayloadParser like a normal one.
        if (httpResponse.getStatusCode() != 404) {
            try {

                globoUser = FlowAPIPayloadParser.getGloboUserFromStream(httpResponse.getContentInputStream());

                // verify if the glbid exists in the model
                if(globoUser.getGlbId().isEmpty() || globoUser.getGlbId().equals("")){
                    // Puts the queried id on the parsed user when the payload sent it empty, so
                    // the returned user carries the id it was looked up by.
                    globoUser.setGlbId(glbid);
                }

            } catch (IOException | JSONException e) {
                throw new GloboIDException("Formato de resposta inesperado", ErrorType.ERROR_TYPE_UNKNOWN, e);
            }
        }

        return globoUser;
    }

    /**
     * Makes the same /api/user request as getGloboUserFromFlow but reads only the pending flag and
     * is stricter about the reply: a 404 there yields null, while here it throws
     * ERROR_STATUS_CODE_UNEXPECTED, as does any status outside 2xx.
     */
    public static boolean verifyIfUserIsPending(@NonNull String glbid) throws GloboIDException {

        if (glbid == null) throw new IllegalArgumentException("glbid could not be null");

        GlbHttpRequest request = new GlbHttpRequest.Builder()
                .setPath("/api/user")
                .addHeader("glbId", glbid)
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .build();
        GlbHttpClient client = new GlbHttpClient.Builder()
                .setBaseURL(GloboIDSDK.getBaseUrl())
                .setRequest(request)
                .build();

        GlbHttpResponse httpResponse;

        try {
            httpResponse = client.run();
        } catch (Exception e) {
            throw GloboIDException.UNEXPECTED_CONNECTION_ERROR;
        }

        // The range is half-open: 200 and 299 pass, while 199, 300 and redirects such as 302 are
        // rejected.
        if (httpResponse.getStatusCode() < 200 || httpResponse.getStatusCode() >= 300)
            throw new GloboIDException(ErrorType.ERROR_STATUS_CODE_UNEXPECTED);
        // A 2xx reply without a body is reported as a parsing error instead of reaching the parser
        // with a null stream.
        if (httpResponse.getContentInputStream() == null)
            throw new GloboIDException(ErrorType.ERROR_TYPE_PARSING_ERROR);

        try {
            return FlowAPIPayloadParser.getPendingStatusFromStream(httpResponse.getContentInputStream());
        } catch (IOException | JSONException e) {
            throw new GloboIDException("Formato de resposta inesperado", ErrorType.ERROR_TYPE_UNKNOWN, e);
        }
    }

    /**
     * Calls /healthcheck and returns the raw response whatever its status, so callers judge health
     * from the status code themselves; only a failure to complete the call throws.
     */
    public static GlbHttpResponse callHealthCheck() throws GloboIDException {

        GlbHttpRequest request = new GlbHttpRequest.Builder()
                .setPath("/healthcheck")
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .build();


        GlbHttpClient client = new GlbHttpClient.Builder()
                .setBaseURL(GloboIDSDK.getBaseUrl())
                .setRequest(request)
                .build();
        GlbHttpResponse httpResponse;

        try {
            httpResponse = client.run();
        } catch (Exception e) {
          throw GloboIDException.UNEXPECTED_CONNECTION_ERROR;
        }

        return httpResponse;
    }

    /**
     * Ends the session named by glbId with a DELETE on /api/logout. The body is parsed regardless
     * of status, and the HTTP status is then stored on the LogoutResponse so callers can tell a
     * refused logout from a successful one.
     */
    public static LogoutResponse logOut(String glbId) throws GloboIDException {

        GlbHttpRequest request = new GlbHttpRequest.Builder()
                .setPath("/api/logout")
                .setMethod(GlbHttpMethod.DELETE)
                .addHeader("glbId", glbId)
                .build();
        GlbHttpClient client = new GlbHttpClient.Builder()
                .setBaseURL(GloboIDSDK.getBaseUrl())
                .setRequest(request)
                .build();
        GlbHttpResponse httpResponse;

        try {
            httpResponse = client.run();
        } catch (Exception e) {
            throw GloboIDException.UNEXPECTED_CONNECTION_ERROR;
        }

        LogoutResponse logoutResponse;

        try {
            logoutResponse = FlowAPIPayloadParser.getLogoutResponse(httpResponse.getContentInputStream());
        } catch (IOException | JSONException e) {
            throw new GloboIDException("Formato de resposta inesperado", ErrorType.ERROR_TYPE_UNKNOWN, e);
        }

        // The status is stamped only after parsing; when parsing throws, the caller gets the
        // exception instead and never sees this status.
        logoutResponse.setStatusCode(httpResponse.getStatusCode());

        return logoutResponse;
    }

    /**
     * Sends a GET to a caller-supplied address: the whole url is used as the base URL with an
     * empty path. The raw response is returned without any status check.
     */
    public static GlbHttpResponse logoutExternalURL(String url, String glbId) throws GloboIDException {

        // The glbId is sent as the GLBID cookie, which names the session that the service ends.
        GlbHttpRequest request = new GlbHttpRequest.Builder()
                .setPath("")
                .setMethod(GlbHttpMethod.GET)
                .addCookie("GLBID", glbId)
                .build();
        GlbHttpClient client = new GlbHttpClient.Builder()
                .setBaseURL(url)
                .setRequest(request)
                .build();
        GlbHttpResponse httpResponse;

        try {
            httpResponse = client.run();
        } catch (Exception e) {
            throw GloboIDException.UNEXPECTED_CONNECTION_ERROR;
        }

        return httpResponse;
    }

    /**
     * Logs in by posting the serialized AuthenticationPayload to /api/authentication/sdk, with
     * tokenType and token added through withTokenAuthorization. Serialization failures, including
     * a NumberFormatException raised while building the JSON, become ERROR_TYPE_UNKNOWN. The reply
     * is parsed without looking at its status. IOException or JSONException from parsing reach the
     * caller unwrapped, as the signature declares, whereas signUpWithGlobo wraps them.
     */
    public static LoginResponse loginWithGlobo(@NonNull AuthenticationPayload payload, @NonNull String tokenType, @NonNull String token) throws GloboIDException, IOException, JSONException {

        JSONObject jsonBodyPayload;

        try {
            jsonBodyPayload = FlowAPIPayloadParser.getJSONObjectFromAuthenticationPayload(payload);
        } catch (JSONException | NumberFormatException e) {
            throw new GloboIDException("Formato de resposta inesperado", ErrorType.ERROR_TYPE_UNKNOWN, e);
        }

        GlbHttpRequest request = new GlbHttpRequest.Builder()
                .setPath("/api/authentication/sdk")
                .setMethod(GlbHttpMethod.POST)
                .setBody("application/json;charset=UTF-8", jsonBodyPayload.toString())
                .withTokenAuthorization(tokenType, token)
                .build();


        GlbHttpClient client = new GlbHttpClient.Builder()
                .setBaseURL(GloboIDSDK.getBaseUrl())
                .setRequest(request)
                .build();

        GlbHttpResponse httpResponse;

        try {
            httpResponse = client.run();
        } catch (Exception e) {
            throw GloboIDException.UNEXPECTED_CONNECTION_ERROR;
        }

        return FlowAPIPayloadParser.getLoginResponseFromStream(httpResponse.getContentInputStream());
    }

    /**
     * Asks /api/authorization/{serviceId} whether the session in the globoId header may use the
     * service; serviceId is appended to the path as given. Only a status of exactly 200 means yes,
     * so 204 or 403 both give false.
     */
    public static boolean isAuthorizedToUseService(@NonNull String globoId, @NonNull String serviceId) throws GloboIDException {

        GlbHttpRequest request = new GlbHttpRequest.Builder()
                .setPath("/api/authorization/" + serviceId)
                .addHeader("glbId", globoId)
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .build();

        GlbHttpClient client = new GlbHttpClient.Builder()
                .setBaseURL(GloboIDSDK.getBaseUrl())
                .setRequest(request)
                .build();

        try {
            return client.run().getStatusCode() == 200 ? true : false;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        } catch (Throwable e) {
            throw new GloboIDException("Erro inesperado na conexão", ErrorType.ERROR_TYPE_CONNECTION_FAILED);
        }
    }

    /**
     * Registers a user by posting the serialized RegistrationPayload to /api/registration with
     * token authorization. A 409 reports the email as already registered and a 500 as a failed
     * registration. Any other status is parsed as a LoginResponse, so a successful sign-up also
     * returns login data.
     */
    public static LoginResponse signUpWithGlobo(@NonNull RegistrationPayload payload, @NonNull String tokenType, @NonNull String token) throws GloboIDException {

        JSONObject jsonBodyPayload;

        try {
            jsonBodyPayload = FlowAPIPayloadParser.getJSONObjectFromRegistrationPayload(payload);
        } catch (JSONException | NumberFormatException e) {
            throw new GloboIDException("Formato de resposta inesperado", ErrorType.ERROR_TYPE_UNKNOWN, e);
        }

        String body = jsonBodyPayload.toString();

        GlbHttpRequest request = new GlbHttpRequest.Builder()
                .setPath("/api/registration")
                .setMethod(GlbHttpMethod.POST)
                .setBody("application/json;charset=UTF-8", body)
                .withTokenAuthorization(tokenType, token)
                .build();

        GlbHttpClient client = new GlbHttpClient.Builder()
                .setBaseURL(GloboIDSDK.getBaseUrl())
                .setRequest(request)
                .build();

        GlbHttpResponse httpResponse;

        try {
            httpResponse = client.run();
        } catch (Exception e) {
            throw GloboIDException.UNEXPECTED_CONNECTION_ERROR;
        }

        int statusCode = httpResponse.getStatusCode();

        // Checked before parsing so these two statuses reach the caller as specific error types
        // instead of going through the parser.
        if (statusCode == 409) {
            throw new GloboIDException("Endereço de e-mail já existente", ErrorType.ERROR_TYPE_EMAIL_ALREADY_REGISTERED);
        } else if (statusCode == 500) {
            throw new GloboIDException("Falha no cadastramento", ErrorType.ERROR_TYPE_REGISTRATION_FAILED);
        }

        try {
            return FlowAPIPayloadParser.getLoginResponseFromStream(httpResponse.getContentInputStream());
        } catch (IOException | JSONException e) {
            throw new GloboIDException("Formato de resposta inesperado", ErrorType.ERROR_TYPE_UNKNOWN, e);
        }
    }

    /**
     * Reads the user's fulfilled data from /api/user/fulfilled-data for the session in the glbId
     * header. A 404 throws ERROR_TYPE_NOTFOUND; every other status, including error statuses, has
     * its body parsed into FulfilledUserData.
     */
    public static FulfilledUserData getFulfilledUserData(@NonNull String glbid) throws GloboIDException {

        if (glbid == null) throw new IllegalArgumentException("glbid could not be null");

        GlbHttpRequest request = new GlbHttpRequest.Builder()
                .setPath("/api/user/fulfilled-data")
                .addHeader("glbId", glbid)
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .build();

        GlbHttpClient client = new GlbHttpClient.Builder()
                .setBaseURL(GloboIDSDK.getBaseUrl())
                .setRequest(request)
                .build();

        GlbHttpResponse httpResponse;

        try {
            httpResponse = client.run();
        } catch (Exception e) {
            throw GloboIDException.UNEXPECTED_CONNECTION_ERROR;
        }

        if (httpResponse.getStatusCode() == 404) {
            throw new GloboIDException(ErrorType.ERROR_TYPE_NOTFOUND);
        }

        try {
            return FlowAPIPayloadParser.getFulfilledUserDataFromStream(httpResponse.getContentInputStream());
        } catch (IOException | JSONException e) {
            throw new GloboIDException("Formato de resposta inesperado", ErrorType.ERROR_TYPE_UNKNOWN, e);
        }

    }

    /**
     * Writes the enhancement payload with a PUT to the same fulfilled-data path that
     * getFulfilledUserData reads. Only 200 counts as success and returns normally. 404 and 409 map
     * to fixed error types, and any other status, such as 201 or 500, throws
     * ERROR_TYPE_USER_DATA_UPDATE_FAILED.
     */
    public static void updateUserData(String glbid, UserDataEnhancementPayload payload) throws GloboIDException {

        if (glbid == null) throw new IllegalArgumentException("glbid could not be null");

        JSONObject jsonObject;

        try {
            jsonObject = FlowAPIPayloadParser.getJSONObjectFromUserDataEnhancementPayload(payload);
        } catch (JSONException e) {
            throw new GloboIDException(ErrorType.ERROR_TYPE_UNKNOWN, e);
        }

        GlbHttpRequest request = new GlbHttpRequest.Builder()
                .setPath("/api/user/fulfilled-data")
                .addHeader("glbId", glbid)
                .setMethod(GlbHttpMethod.PUT)
                .setBody("application/json;charset=UTF-8", jsonObject.toString())
                .build();

        GlbHttpClient client = new GlbHttpClient.Builder()
                .setBaseURL(GloboIDSDK.getBaseUrl())
                .setRequest(request)
                .build();

        GlbHttpResponse httpResponse;

        try {
            httpResponse = client.run();
        } catch (Exception e) {
            // Unlike most methods here, a transport failure builds a new exception of type
            // ERROR_TYPE_CONNECTION_FAILED rather than throwing the shared constant.
            throw new GloboIDException(ErrorType.ERROR_TYPE_CONNECTION_FAILED);
        }

        if (httpResponse.getStatusCode() == 404) {
            throw new GloboIDException(ErrorType.ERROR_TYPE_NOTFOUND);
        } else if (httpResponse.getStatusCode() == 409) {
            throw new GloboIDException(ErrorType.ERROR_TYPE_FACEBOOK_ID_ALREADY_ASSOCIATED);
        } else if (httpResponse.getStatusCode() == 200) {
            return;
        }

        // The try exists because reading the body with getContent can throw IOException; otherwise
        // the response text becomes the exception message, so a 500 whose body is "x" throws with
        // message "x".
        try {
            throw new GloboIDException(httpResponse.getContent(), ErrorType.ERROR_TYPE_USER_DATA_UPDATE_FAILED);
        } catch (IOException e) {
            throw new GloboIDException(ErrorType.ERROR_TYPE_UNKNOWN, e);
        }
    }


    /**
     * Looks up an email at /api/usuarios/{email}, with the email appended to the path as given.
     * Transport failures are split into timeout, no-internet and server error types. Both 200 and
     * 404 return the raw response, leaving the caller to read the status as found or not found;
     * any other status throws ERROR_TYPE_UNKNOWN.
     */
    public static GlbHttpResponse validateEmail(String email) throws GloboIDException {

        GlbHttpRequest request = new GlbHttpRequest.Builder()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .setPath("/api/usuarios/"+email)
                .build();

        GlbHttpClient client = new GlbHttpClient.Builder()
                .setBaseURL(GloboIDSDK.getBaseUrl())
                .setRequest(request)
                .build();

        GlbHttpResponse response;

        try {
            response = client.run();
        } catch (SocketTimeoutException e) {
            throw new GloboIDException("Timeout", ErrorType.ERROR_TYPE_TIMEOUT, e);
        } catch (UnknownHostException e) {
            throw new GloboIDException("Host não encontrado ou sem conexão com internet", ErrorType.ERROR_TYPE_NOINTERNET, e);
        } catch (Exception e) {
            throw new GloboIDException("Erro no servidor", ErrorType.ERROR_TYPE_SERVER, e);
        }

        // Email inexistente = 404, os outros erros são inesperados
        int statusCode = response.getStatusCode();
        if (statusCode != 404 && statusCode != 200) {
            throw new GloboIDException("Erro desconhecido", ErrorType.ERROR_TYPE_UNKNOWN);
        }
        return response;
    }

    /**
     * Fetches Android SDK settings from the settings base URL with the short default timeout.
     * TextUtils.isEmpty treats null and "" alike, so both omit the query, while "abc" yields
     * /api/mobile-sdk/settings/for/Android?serviceId=abc. The raw response is returned whatever
     * its status, and a failed call is rethrown as ERROR_TYPE_UNKNOWN carrying the original
     * message.
     */
    public static GlbHttpResponse remoteSettings(String serviceId) throws GloboIDException {

        String path = "";
        if (!TextUtils.isEmpty(serviceId))
            path = "/api/mobile-sdk/settings/for/Android?serviceId=" + serviceId;
        else
            path = "/api/mobile-sdk/settings/for/Android";

        GlbHttpRequest request = new GlbHttpRequest.Builder()
                .setPath(path)
                .setMethod(GlbHttpMethod.GET)
                .build();

        GlbHttpClient client = new GlbHttpClient.Builder()
                .setBaseURL(GloboIDSDK.getSettingsBaseUrl())
                .setRequest(request)
                .setTimeoutInMillis(DEFAULT_TIMEOUT_IN_MILLIS)
                .build();

        GlbHttpResponse response = null;
        try {
            response = client.run();
        } catch (Exception e) {
            throw new GloboIDException(e.getMessage(), ErrorType.ERROR_TYPE_UNKNOWN, e);
        }

        return response;
    }

    /**
     * Resolves a postal code to an Address through /api/zipcode/{postalCode} on the settings base
     * URL, with the short timeout. A 404 throws ERROR_TYPE_NOTFOUND; otherwise the body is read
     * whole as a string and parsed. A failure reading the body maps to ERROR_TYPE_UNKNOWN and
     * malformed JSON to ERROR_TYPE_PARSING_ERROR, the same split used by citiesList and
     * getStreetAddressTypes.
     */
    public static Address addressByPostalCode(String postalCode) throws GloboIDException {

        String path = "/api/zipcode/" + postalCode;

        GlbHttpRequest request = new GlbHttpRequest.Builder()
                .setPath(path)
                .setMethod(GlbHttpMethod.GET)
                .build();

        GlbHttpClient client = new GlbHttpClient.Builder()
                .setBaseURL(GloboIDSDK.getSettingsBaseUrl())
                .setRequest(request)
                .setTimeoutInMillis(DEFAULT_TIMEOUT_IN_MILLIS)
                .build();

        GlbHttpResponse response = null;

        try {
            response = client.run();
        } catch (Exception e) {
            throw new GloboIDException("Erro no servidor", ErrorType.ERROR_TYPE_SERVER, e);
        }

        if (response.getStatusCode() == 404) {
            throw new GloboIDException(ErrorType.ERROR_TYPE_NOTFOUND);
        }

        Address address = null;

        try {
            address = FlowAPIPayloadParser.getAddressFromResponseContent(response.getContent());
        } catch (IOException e) {
            throw new GloboIDException(ErrorType.ERROR_TYPE_UNKNOWN, e);
        } catch (JSONException e) {
            throw new GloboIDException(ErrorType.ERROR_TYPE_PARSING_ERROR, e);
        }

        return address;
    }

    /**
     * Downloads the static cities.json from the settings base URL and parses it into a
     * CityListResponse; the status code is not examined, so any body that arrives goes to the
     * parser.
     */
    public static CityListResponse citiesList() throws GloboIDException {

        // The current time in milliseconds makes the v query value differ between calls made at
        // different instants, so an HTTP cache keyed on the URL cannot answer with an earlier copy
        // of the file.
        long timestamp = Calendar.getInstance().getTimeInMillis();
        String path = "/assets/static/json/cities.json?v=" + timestamp;

        GlbHttpRequest request = new GlbHttpRequest.Builder()
                .setPath(path)
                .setMethod(GlbHttpMethod.GET)
                .build();

        GlbHttpClient client = new GlbHttpClient.Builder()
                .setBaseURL(GloboIDSDK.getSettingsBaseUrl())
                .setRequest(request)
                .setTimeoutInMillis(DEFAULT_TIMEOUT_IN_MILLIS)
                .build();

        GlbHttpResponse response = null;
        try {
            response = client.run();
        } catch (Exception e) {
            throw new GloboIDException("Erro no servidor", ErrorType.ERROR_TYPE_SERVER, e);
        }

        CityListResponse cityListResponse = null;

        try {
            cityListResponse = FlowAPIPayloadParser.getCityListResponse(response.getContent());
        } catch (IOException e) {
            throw new GloboIDException(ErrorType.ERROR_TYPE_UNKNOWN, e);
        } catch (JSONException e) {
            throw new GloboIDException(ErrorType.ERROR_TYPE_PARSING_ERROR, e);
        }

        return cityListResponse;
    }

    /**
     * Lists street address types from /api/street-address-types on the settings base URL with the
     * short timeout. Like citiesList, it parses the body without checking the status and maps read
     * errors to UNKNOWN and JSON errors to PARSING_ERROR.
     */
    public static List<String> getStreetAddressTypes() throws GloboIDException {

        GlbHttpRequest request = new GlbHttpRequest.Builder()
                .setPath("/api/street-address-types")
                .setMethod(GlbHttpMethod.GET)
                .build();

        GlbHttpClient client = new GlbHttpClient.Builder()
                .setBaseURL(GloboIDSDK.getSettingsBaseUrl())
                .setRequest(request)
                .setTimeoutInMillis(DEFAULT_TIMEOUT_IN_MILLIS)
                .build();

        GlbHttpResponse response = null;
        try {
            response = client.run();
        } catch (Exception e) {
            throw new GloboIDException("Erro no servidor", ErrorType.ERROR_TYPE_SERVER, e);
        }

        List<String> streetAddressTypes = null;

        try {
            streetAddressTypes = FlowAPIPayloadParser.parseStreetAddressTypes(response.getContent());
        } catch (IOException e) {
            throw new GloboIDException(ErrorType.ERROR_TYPE_UNKNOWN, e);
        } catch (JSONException e) {
            throw new GloboIDException(ErrorType.ERROR_TYPE_PARSING_ERROR, e);
        }

        return streetAddressTypes;
    }



    /**
     * Exchanges a Facebook access token for a login by posting appId and accessToken to
     * /api/auth/facebook/{userId}; no token authorization is added to the request. The reply is
     * parsed whatever its status, and IOException or JSONException from the parser propagate as
     * declared.
     */
    public static LoginResponse authorizeByFacebook(String userId, String appId, String accessToken) throws IOException, JSONException, GloboIDException {

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("appId", appId);
            jsonBody.put("accessToken", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GlbHttpRequest request = new GlbHttpRequest.Builder()
                .setPath("/api/auth/facebook/"+userId)
                .setMethod(GlbHttpMethod.POST)
                .setBody("application/json;charset=UTF-8", jsonBody.toString())
                .build();


        GlbHttpClient client = new GlbHttpClient.Builder()
                .setBaseURL(GloboIDSDK.getBaseUrl())
                .setRequest(request)
                .build();

        GlbHttpResponse httpResponse;

        try {
            httpResponse = client.run();
        } catch (Exception e) {
            throw GloboIDException.UNEXPECTED_CONNECTION_ERROR;
        }

        return FlowAPIPayloadParser.getLoginResponseFromStream(httpResponse.getContentInputStream());
    }


    /**
     * Exchanges a Google id token for a login by posting it to /api/auth/google/{platform}. The
     * email argument is not sent; it is used only to build the 403 message. Statuses 404, 500 and
     * 403 throw distinct exceptions before any parsing, and every other status is parsed as a
     * LoginResponse.
     */
    public static LoginResponse authorizeByGoogle(String userIdToken, String email, String platform) throws Exception {

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("idToken", userIdToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        GlbHttpRequest request = new GlbHttpRequest.Builder()
                .setPath("/api/auth/google/"+platform)
                .setMethod(GlbHttpMethod.POST)
                .setBody("application/json;charset=UTF-8", jsonBody.toString())
                .build();


        GlbHttpClient client = new GlbHttpClient.Builder()
                .setBaseURL(GloboIDSDK.getBaseUrl())
                .setRequest(request)
                .build();

        GlbHttpResponse httpResponse;

        try {
            httpResponse = client.run();
        } catch (Exception e) {
            throw GloboIDException.UNEXPECTED_CONNECTION_ERROR;
        }

        if (httpResponse.getStatusCode() == 404) {
            throw new GloboIDException(ErrorType.ERROR_TYPE_NOTFOUND);
        }

        if (httpResponse.getStatusCode() == 500) {
            throw new GloboIDException(ErrorType.ERROR_TYPE_SERVER);
        }

        if (httpResponse.getStatusCode() == 403) {
            // The email is wrapped in HTML bold tags inside the message and is also handed to the
            // exception on its own, so a caller can use either.
            String msg = "Ocorreu um erro na tentativa de login. Você já possui um cadastro na Globo com o email <b>"+email+"</b>";
            throw new GloboIDExternalProviderTypeAlreadyAssociatedException(msg, email);
        }

        return FlowAPIPayloadParser.getLoginResponseFromStream(httpResponse.getContentInputStream());
    }

    /**
     * Runs an arbitrary request against a caller-chosen base URL with token authorization added. A
     * new request is built from the given one plus the token, and the given request object itself
     * is not handed to the client. Exceptions from the client propagate untouched, with no mapping
     * to GloboIDException.
     */
    public static GlbHttpResponse requestWithAuthToken(String baseUrl, GlbHttpRequest request, String tokenType, String token) throws Exception {
        GlbHttpRequest requestToUse = new GlbHttpRequest.Builder()
                .fromRequest(request)
                .withTokenAuthorization(tokenType, token)
                .build();

        return new GlbHttpClient.Builder()
                .setBaseURL(baseUrl)
                .setRequest(requestToUse)
                .build()
                .run();
    }
}
