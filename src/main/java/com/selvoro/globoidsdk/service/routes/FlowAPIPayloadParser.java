/*
 * Converts between the Flow API's JSON and the SDK's model objects, in both directions. Response
 * parsers take either an InputStream, which getJSONObjectFromInputStream reads whole into one
 * JSONObject, or an already-read String. They then pull fields with get* calls, which are required
 * and throw JSONException when a field is absent or of the wrong type, or with opt* calls, which
 * are optional and fall back to 0, an empty string or null. Request builders go the other way,
 * turning payload objects into the nested JSONObject bodies the API expects. Every method is
 * static and the class has no fields, so calls can come in any order.
 */
package com.selvoro.globoidsdk.service.routes;

import android.support.annotation.NonNull;

import com.selvoro.globoidsdk.model.Address;
import com.selvoro.globoidsdk.model.City;
import com.selvoro.globoidsdk.model.FulfilledUserData;
import com.selvoro.globoidsdk.model.GloboUser;
import com.selvoro.globoidsdk.model.LoginResponse;
import com.selvoro.globoidsdk.model.LogoutResponse;
import com.selvoro.globoidsdk.model.Phone;
import com.selvoro.globoidsdk.model.RemoteSettings;
import com.selvoro.globoidsdk.model.Version;
import com.selvoro.globoidsdk.util.FlowAPIDateFormat;
import com.selvoro.globoidsdk.view.userdata.UserData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Flow API payload parser.
 *
 */
public class FlowAPIPayloadParser {

    /**
     * Reads a user profile. id, globoId and glbId are optional and default to 0 or "". name,
     * photoURL, email, gender, birthdate and the phone object with its areaCode, phoneNumber and
     * confirmed fields are required, so a missing one throws JSONException.
     */
    public static GloboUser getGloboUserFromStream(@NonNull InputStream input)
            throws IOException, JSONException {
        JSONObject responsePayload = getJSONObjectFromInputStream(input);

        long id = responsePayload.optLong("id");
        String globoId = responsePayload.optString("globoId");
        String name = responsePayload.getString("name");
        String glbid = responsePayload.optString("glbId");
        String photoURL = responsePayload.getString("photoURL");
        String email = responsePayload.getString("email");
        String gender = responsePayload.getString("gender");
        JSONObject phone = responsePayload.getJSONObject("phone");
        String areaCode = phone.getString("areaCode");
        String phoneCondensed = phone.getString("phoneNumber");
        boolean confirmed = phone.getBoolean("confirmed");
        Phone actualPhone = new Phone(areaCode, phoneCondensed, confirmed);
        String birthdate = responsePayload.getString("birthdate");
        Date birthday = null;
        // A birthdate that the date format cannot parse does not fail the call; the user is built
        // with a null birthday instead.
        try {
            birthday = FlowAPIDateFormat.getInstance().parse(birthdate);
        } catch (ParseException ignored) { }

        return new GloboUser(name, email, glbid, photoURL, gender, id, globoId, actualPhone, birthday);
    }

    public static boolean getPendingStatusFromStream(@NonNull InputStream input)
            throws IOException, JSONException {
        JSONObject responsePayload = getJSONObjectFromInputStream(input);
        // A missing or non-boolean "pending" field throws JSONException.
        return responsePayload.getBoolean("pending");
    }

    public static LoginResponse getLoginResponseFromStream(@NonNull InputStream input)
            throws IOException, JSONException {
        JSONObject responsePayload = getJSONObjectFromInputStream(input);
        // The access token is taken from the "id" key and is the only required field. glbId and
        // userMessage default to "" and userId defaults to 0.
        String access_token = responsePayload.getString("id");
        String glbid = responsePayload.optString("glbId");
        String message = responsePayload.optString("userMessage");
        long userId = responsePayload.optLong("userId");
        return new LoginResponse(access_token, glbid, userId, message);
    }

    public static LogoutResponse getLogoutResponse(@NonNull InputStream input)
            throws IOException, JSONException {
        JSONObject responsePayload = getJSONObjectFromInputStream(input);
        // optJSONArray returns null when logoutURLs is absent or is not an array, and that case
        // yields a response with no URLs rather than an error.
        JSONArray urlsServices = responsePayload.optJSONArray("logoutURLs");

        LogoutResponse response = new LogoutResponse();
        if (urlsServices == null) {
            return response;
        }
        for (int i = 0; i < urlsServices.length(); i++) {
            // URLs are added in array order.
            String url = urlsServices.getString(i);
            response.addUrlServices(url);
        }
        return response;
    }

    public static FulfilledUserData getFulfilledUserDataFromStream(@NonNull InputStream input)
            throws IOException, JSONException {
        JSONObject dataPayload = getJSONObjectFromInputStream(input);
        // Both the "filled" and "missing" arrays are required. Entries that UserData.fromString
        // maps to null are skipped, so either list can be shorter than its array, and the order of
        // the remaining entries is kept.
        JSONArray fulfilledPayload = dataPayload.getJSONArray("filled");
        List<UserData> fulfilledData = new ArrayList<>();
        for (int i = 0; i < fulfilledPayload.length(); i++) {
            UserData userData = UserData.fromString(fulfilledPayload.getString(i));
            if (userData != null) {
                fulfilledData.add(userData);
            }
        }

        JSONArray missingPayload = dataPayload.getJSONArray("missing");
        List<UserData> missingData = new ArrayList<>();
        for (int i = 0; i < missingPayload.length(); i++) {
            UserData userData = UserData.fromString(missingPayload.getString(i));
            if (userData != null) {
                missingData.add(userData);
            }
        }
        return new FulfilledUserData(fulfilledData, missingData);
    }

    public static Address getAddressFromResponseContent(@NonNull String content)
            throws JSONException {
        // The city, state and country each come from a required nested object (cidade, estado,
        // pais) that sits beside the street fields, and every id is read as an int.
        JSONObject response = new JSONObject(content);
        String id = response.getString("id");
        String type = response.getString("tipoLogradouro");
        String street = response.getString("logradouroSimples");
        String neighborhood = response.getString("bairro");
        int cityId = response.getJSONObject("cidade").getInt("id");
        String city = response.getJSONObject("cidade").getString("nome");
        int regionStateId = response.getJSONObject("estado").getInt("id");
        String regionName = response.getJSONObject("estado").getString("nome");
        String regionAcronym = response.getJSONObject("estado").getString("sigla");
        int countryId = response.getJSONObject("pais").getInt("id");
        String country = response.getJSONObject("pais").getString("nome");
        City actualCity = new City(cityId, city, regionStateId, regionName, regionAcronym, countryId, country);
        return new Address(id, type, street, neighborhood, actualCity);
    }

    public static CityListResponse getCityListResponse(String content) throws JSONException {
        // The content must be a top-level JSON array. Each element is a city whose estado and pais
        // objects sit inside it, unlike the address response, where they are siblings of cidade.
        final JSONArray response = new JSONArray(content);
        // The anonymous ArrayList subclass fills itself in its instance initializer, so the list
        // is complete when construction returns. A JSONException from any element aborts the whole
        // parse and propagates to the caller.
        ArrayList<City> cityList = new ArrayList<City>() {
            {
                // TODO: Refactor this. (1th Repeated)
                for (int i = 0; i < response.length(); i++) {
                    JSONObject result = response.getJSONObject(i);
                    int cityId = result.getInt("id");
                    String city = result.getString("nome");
                    int regionStateId = result.getJSONObject("estado").getInt("id");
                    String regionName = result.getJSONObject("estado").getString("nome");
                    String regionAcronym = result.getJSONObject("estado").getString("sigla");
                    int countryId = result.getJSONObject("pais").getInt("id");
                    String country = result.getJSONObject("pais").getString("nome");
                    City actualCity = new City(cityId, city, regionStateId, regionName, regionAcronym, countryId, country);
                    this.add(actualCity);
                }
            }
        };

        return new CityListResponse(cityList);
    }

    public static JSONObject getJSONObjectFromUserDataEnhancementPayload(@NonNull final UserDataEnhancementPayload payload)
            throws JSONException {
        // putOpt skips null values, so birth_date, gender and cpf are left out when the payload
        // has none. The phone, address and facebook objects are never null, so they are always
        // added.
        return new JSONObject() {{
            putOpt("birth_date", payload.getBirthDate());
            putOpt("gender", payload.getGender());
            putOpt("cpf", payload.getCPF());
            putOpt("phone", new JSONObject(){{
                put("area_code", payload.getPhoneAreaCode());
                put("number", payload.getPhoneNumber());
            }});
            putOpt("address", new JSONObject(){{
                put("street_address", payload.getStreetAddress());
                put("type", payload.getAddressType());
                put("number", payload.getAddressNumber());
                put("neighborhood", payload.getStreetNeighborhood());
                put("complements", payload.getAddressComplements());
                put("postal_code", payload.getStreetPostalCode());
                put("city_id", payload.getCityId());
                put("region_id", payload.getRegionId());
                put("country_id", payload.getCountryId());
            }});
            putOpt("facebook", new JSONObject(){{
                put("access_token", payload.getFacebookAccessToken());
                put("app_id", payload.getFacebookAppId());
                try {
                    // The service id is sent as a number. For example, "42" becomes 42, but null
                    // or "abc" makes parseInt throw; the stack trace is printed and only
                    // service_id is dropped from the facebook object.
                    put("service_id", Integer.parseInt(payload.getFacebookServiceId()));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }});
        }};
    }

    public static JSONObject getJSONObjectFromAuthenticationPayload(@NonNull AuthenticationPayload payload)
            throws JSONException {
        // Builds {"payload": {email, password, serviceId}}, so the credentials sit one level down
        // under "payload".
        JSONObject requestObject = new JSONObject();
        JSONObject payloadObject = new JSONObject();

        payloadObject.put("email", payload.getEmail());
        payloadObject.put("password", payload.getPassword());

        String serviceId = payload.getServiceId();
        if(serviceId != null) {
            // serviceId is optional, but when present it must be numeric: "7" is sent as 7, while
            // a non-numeric string throws NumberFormatException, which is not a JSONException.
            payloadObject.put("serviceId", Integer.valueOf(serviceId));
        }

        requestObject.put("payload", payloadObject);
        return requestObject;
    }



    public static JSONObject getJSONObjectFromRegistrationPayload(@NonNull RegistrationPayload payload)
            throws JSONException {
        // Builds {"user": {...}}, using the API's field names nome and senha for the name and
        // password.
        JSONObject requestObject = new JSONObject();
        JSONObject userObject = new JSONObject();

        userObject.put("email", payload.getEmail());
        userObject.put("nome", payload.getName());
        userObject.put("senha", payload.getPassword());
        // Unlike in authentication, serviceId is always converted here, so a non-numeric value
        // throws NumberFormatException.
        userObject.put("serviceId", Integer.valueOf(payload.getServiceId()));
        userObject.put("termsOfUse", payload.hasTermsOfUse());

        requestObject.put("user", userObject);
        return requestObject;
    }

    public static RemoteSettings parseRemoteSettings(@NonNull InputStream input)
            throws IOException, JSONException, Version.InvalidVersionFormatException {
        JSONObject settings = getJSONObjectFromInputStream(input);

        Version version;
        // Each setting falls back to its value in RemoteSettings.empty when its key is absent, so
        // an empty object {} yields all the defaults. A key that is present but of the wrong type
        // still throws, and a malformed minimum version throws InvalidVersionFormatException.
        if (settings.has("minimum")) {
            String minimumString = settings.getString("minimum");
            version = Version.parseVersion(minimumString);
        } else {
            version = RemoteSettings.empty.minimumVersion();
        }

        boolean horizonEnabled;
        if (settings.has("horizon_enabled")) {
            horizonEnabled = settings.getBoolean("horizon_enabled");
        } else {
            horizonEnabled = RemoteSettings.empty.isHorizonEnabled();
        }

        boolean googleEnabled;
        if (settings.has("google_enabled")) {
            googleEnabled = settings.getBoolean("google_enabled");
        } else {
            googleEnabled = RemoteSettings.empty.isGoogleEnabled();
        }

        return new RemoteSettings(version, horizonEnabled, googleEnabled);
    }

    public static List<String> parseStreetAddressTypes(String content) throws JSONException {

        // Expects an object like {"types": [...]} and returns its strings in array order. As with
        // the city list, the anonymous subclass fills itself during construction and any
        // JSONException propagates.
        return new ArrayList<String>() { {

            // TODO: Refactor this. (2th Repeated)
            JSONObject response = new JSONObject(content);
            JSONArray types = response.getJSONArray("types");
            for (int i = 0; i < types.length(); i++) {
                String type = types.getString(i);
                add(type);
            }
        }};
    }

    private static JSONObject getJSONObjectFromInputStream(@NonNull InputStream input)
            throws IOException, JSONException{
        // Decodes with the platform default charset and reads to the end of the stream. The stream
        // is not closed here, so the caller remains responsible for it.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(input));
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        while((line = bufferedReader.readLine()) != null)
        {
            // readLine strips line breaks and they are not re-added. This is harmless for JSON,
            // where newlines outside strings are only whitespace.
            stringBuilder.append(line);
        }
        // The body must be a single JSON object; an array or an empty body throws JSONException.
        return new JSONObject(stringBuilder.toString());
    }
}
