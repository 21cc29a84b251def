/*
 * Builds a form from the UserData values and collects what the user enters. For each value whose
 * view is in the layout, the view is shown only when requested, and only requested views are kept
 * as ValueFields in the fields map. Saving validates every kept field. If Facebook was requested
 * but not yet linked, a Facebook login runs first, and its success adds a FACEBOOK field and calls
 * save again. Otherwise a payload is built from the fields and posted off the main thread. The
 * result reaches GloboIDManager's callback once, and the reported flag stops onDestroy from adding
 * a cancel after it.
 */
package com.selvoro.globoidsdk.view.userdata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.selvoro.globoidsdk.GloboIDManager;
import com.selvoro.globoidsdk.R;
import com.selvoro.globoidsdk.model.Address;
import com.selvoro.globoidsdk.model.City;
import com.selvoro.globoidsdk.model.FacebookId;
import com.selvoro.globoidsdk.model.Phone;
import com.selvoro.globoidsdk.service.GloboIDLocationService;
import com.selvoro.globoidsdk.service.UserDataEnhancementService;
import com.selvoro.globoidsdk.service.routes.UserDataEnhancementPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Asks the user for the data that GloboIDManager.requestMissingData found missing (extras
 * tag_service_id, tag_data_to_request, tag_glbid): shows the requested fields, hides the others,
 * links Facebook when asked, saves through UserDataEnhancementService and reports to
 * GloboIDManager's user data enhancement callback.
 */
public class GloboIDUserDataEnhancementActivity extends Activity implements SaveCallback {

    /**
     * Keyed by UserData, so values iterate in enum order. It holds only requested fields that have
     * a view, plus FACEBOOK once a login succeeds.
     */
    private final Map<UserData, ValueField> fields = new EnumMap<>(UserData.class);
    private List<UserData> dataToRequest;
    private String serviceId;
    private String glbId;
    private CallbackManager facebookCallbacks;
    /**
     * Set before reporting success or failure, so that the finish() which follows does not also
     * produce onCancel in onDestroy.
     */
    private boolean reported;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data_enhancement);

        serviceId = getIntent().getStringExtra("tag_service_id");
        glbId = getIntent().getStringExtra("tag_glbid");
        // The cast is unchecked. A missing extra becomes an empty list: then every field view
        // found is hidden, and save posts a payload of nulls.
        dataToRequest = (List<UserData>) getIntent().getSerializableExtra("tag_data_to_request");
        if (dataToRequest == null) {
            dataToRequest = new ArrayList<>();
        }

        for (UserData data : UserData.values()) {
            // A view id of -1 marks a value with no view of its own. Such a value, or one whose
            // view is missing from the layout, gets no field.
            View view = data.getViewId() == -1 ? null : findViewById(data.getViewId());
            if (view == null) {
                continue;
            }
            boolean requested = dataToRequest.contains(data);
            view.setVisibility(requested ? View.VISIBLE : View.GONE);
            if (requested) {
                // Hidden fields never enter the map, so they are never validated or sent.
                saveField(data, asValueField(view));
            }
        }

        findViewById(R.id.activity_user_data_enhancement_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the activity's own map. The Facebook login success passes the same map.
                save(fields);
            }
        });
    }

    @Override
    public Collection<UserData> getDataToRequest() {
        return dataToRequest;
    }

    @Override
    public void saveField(UserData fieldType, ValueField<?> valueField) {
        fields.put(fieldType, valueField);
    }

    @Override
    public void save(Map<UserData, ValueField> fields) {
        boolean valid = true;
        // The &= does not short-circuit, so validate runs on every field even after an invalid
        // one.
        for (ValueField field : fields.values()) {
            field.validate();
            valid &= field.isValid();
        }
        if (!valid) {
            return;
        }
        // A failed or cancelled login leaves the form open and reports nothing. A successful one
        // re-enters save, which then passes this check.
        if (dataToRequest.contains(UserData.FACEBOOK) && !fields.containsKey(UserData.FACEBOOK)) {
            linkFacebook();
            return;
        }

        // valueOf gives null for any field not in the map, so data that was not requested goes out
        // as null.
        UserDataEnhancementPayload payload = new UserDataEnhancementPayload(
                (String) valueOf(UserData.BIRTHDATE), (String) valueOf(UserData.GENDER),
                (String) valueOf(UserData.CPF), (Phone) valueOf(UserData.PHONE),
                (Address) valueOf(UserData.ADDRESS), (City) valueOf(UserData.CITY),
                (FacebookId) valueOf(UserData.FACEBOOK));

        // The request runs on the IO scheduler, and its callbacks run on the main thread, where
        // finish() and the manager's callback are called.
        new UserDataEnhancementService().save(glbId, payload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        reported = true;
                        UserDataEnhancementService.RequestCallback callback = callback();
                        if (callback != null) {
                            // A Throwable that is not an Exception, such as an Error, is wrapped
                            // so the callback always gets an Exception.
                            callback.onFailure(e instanceof Exception ? (Exception) e : new Exception(e));
                        }
                        finish();
                    }

                    @Override
                    public void onNext(Void ignored) {
                        // Success is reported when the first onNext arrives. onCompleted does
                        // nothing.
                        reported = true;
                        UserDataEnhancementService.RequestCallback callback = callback();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook login result arrives here. It goes to the CallbackManager only after
        // linkFacebook has created one; otherwise, or when the manager does not consume it,
        // default handling applies.
        if (facebookCallbacks == null || !facebookCallbacks.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * isFinishing is false when the activity is destroyed without finishing, for example on a
     * configuration change, so no cancel is sent then.
     */
    @Override
    protected void onDestroy() {
        // closed without saving (back, or the header's close button)
        if (isFinishing() && !reported && callback() != null) {
            callback().onCancel();
        }
        super.onDestroy();
    }

    private Object valueOf(UserData data) {
        ValueField field = fields.get(data);
        return field == null ? null : field.getValue();
    }

    /**
     * Read from the manager on each use and may be null, so every caller checks it.
     */
    private static UserDataEnhancementService.RequestCallback callback() {
        return GloboIDManager.getInstance().getUserDataEnhancementCallback();
    }

    private void linkFacebook() {
        // A new CallbackManager is made for each login attempt. The field keeps the latest one,
        // which is the one onActivityResult feeds.
        facebookCallbacks = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallbacks, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken token = result.getAccessToken();
                Choice facebook = new Choice();
                // Combines the access token and its application id with the service id from the
                // intent extra.
                facebook.value = new FacebookId(token.getToken(), token.getApplicationId(), serviceId);
                saveField(UserData.FACEBOOK, facebook);
                // FACEBOOK is now in the map, so this second save gets past the login check and
                // posts.
                save(fields);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    /**
     * The field views are ValueFields; the gender is a Spinner and the city an AutoCompleteTextView
     * over the cities list, whose chosen item is the value.
     */
    private ValueField asValueField(View view) {
        // Custom field views implement ValueField themselves and are used as they are.
        if (view instanceof ValueField) {
            return (ValueField) view;
        }
        // A Choice starts with a null value, so it is invalid until the user picks something.
        final Choice choice = new Choice();
        if (view instanceof Spinner) {
            ((Spinner) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                    // The spinner's item is stored as its String form.
                    choice.value = String.valueOf(parent.getItemAtPosition(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    choice.value = null;
                }
            });
        } else if (view instanceof AutoCompleteTextView) {
            final AutoCompleteTextView cityView = (AutoCompleteTextView) view;
            cityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                    // The value is the adapter item that was clicked, not the typed text. Typing
                    // without picking leaves the earlier value, or null.
                    choice.value = parent.getItemAtPosition(position);
                }
            });
            // Cities load in the background and the adapter is set on the main thread. If loading
            // fails, the error is only printed, the field has no suggestions and stays invalid.
            new GloboIDLocationService().getCities()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<City>>() {
                        @Override
                        public void call(List<City> cities) {
                            cityView.setAdapter(new CitiesAdapter(cities));
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable error) {
                            error.printStackTrace();
                        }
                    });
        }
        // A view that is neither a Spinner nor an AutoCompleteTextView gets a Choice that never
        // receives a value.
        return choice;
    }

    /** A value chosen from a list (or given by Facebook). */
    private static class Choice implements ValueField<Object> {
        Object value;

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public boolean isValid() {
            // validate is empty, so an invalid Choice blocks saving without showing any error of
            // its own.
            return value != null;
        }

        @Override
        public void validate() {
        }
    }
}
