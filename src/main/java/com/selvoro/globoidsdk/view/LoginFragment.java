/*
 * Shows the email-and-password login form and passes user actions to a
 * GloboIDActivityCommunicator. That communicator is either handed in by newInstance or fetched
 * lazily from the hosting GloboIDActivity. onCreateView builds the form and wires the password
 * visibility toggle, the sign-up and password-recovery links, and the submit button, which checks
 * both fields before calling doLogin. The fragment is also the LoginOnGloboObserver.Callback, so
 * authentication results come back here: form errors are drawn inline, and the unauthorized,
 * pending-activation and finished outcomes go on to the communicator. Methods that touch the form
 * views only act after onCreateView has built them.
 */
package com.selvoro.globoidsdk.view;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvoro.globoidsdk.GloboIDSDK;
import com.selvoro.globoidsdk.R;
import com.selvoro.globoidsdk.eventtracker.EventTracker;
import com.selvoro.globoidsdk.exception.GloboIDException;
import com.selvoro.globoidsdk.model.ErrorType;
import com.selvoro.globoidsdk.model.GloboUser;

public class LoginFragment extends Fragment implements LoginOnGloboObserver.Callback {

    /**
     * Target of every navigation and login call; it may stay null until getCommunicator resolves
     * it from the activity.
     */
    private GloboIDActivityCommunicator communicator;
    private ImageButton mShowMePassword;
    private EditText mEditEmail;
    private EditText mEditPassword;
    private View mView;
    /**
     * Tracks which of the two password input types is active; it starts false to match the masked
     * type set in onCreateView.
     */
    private boolean passwordIsVisible = false;
    /**
     * When true, the container linking to the sign-up screen is hidden.
     */
    private boolean loginWithoutSignUp = false;
    /**
     * Passed to the external auth buttons to show or hide the Google option.
     */
    private boolean googleEnabled = false;

    /**
     * Kept as a field because the toggle listener applies it again after each input type change.
     */
    private Typeface typeOpenSans;

    public LoginFragment() {
    }

    /**
     * Assigns the values straight to the fields; when the communicator passed here is null,
     * getCommunicator later falls back to the hosting activity.
     */
    public static LoginFragment newInstance(GloboIDActivityCommunicator communicator,
                                            boolean loginWithoutSignUp, boolean googleEnabled) {
        LoginFragment fragment = new LoginFragment();
        fragment.communicator = communicator;
        fragment.loginWithoutSignUp = loginWithoutSignUp;
        fragment.googleEnabled = googleEnabled;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Records the screen being opened, tagged with the host app's package name.
        String packageName = getActivity().getApplicationContext().getPackageName();
        EventTracker.screenview(GloboIDSDK.getAppID(), "LoginFragment",
                "open", packageName, null);

        // The bold font is used only for the submit button; the regular font goes to the input
        // fields.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/ProximaNova-Bold.ttf");

        typeOpenSans = Typeface.createFromAsset(getActivity()
                .getAssets(), "fonts/OpenSans-Regular.ttf");

        mView = inflater.inflate(R.layout.fragment_globoid_login, container, false);
        Button buttonSubmit = (Button) mView.findViewById(R.id.fragment_globoid_login_submit);
        buttonSubmit.setTypeface(typeface);

        TextView titleSocialNetwork = (TextView) mView.findViewById(R.id.globoid_title_register);
        titleSocialNetwork.setText(R.string.social_login_separator_label);

        ExternalAuthButtons externalAuthButtons = (ExternalAuthButtons) mView.findViewById(
                R.id.fragment_globoid_login_external_auth_buttons);
        // Goes through getCommunicator so the buttons get the activity's communicator when none
        // was passed to newInstance.
        externalAuthButtons.setCommunicator(getCommunicator());
        externalAuthButtons.setGoogleVisibility(googleEnabled);

        mEditEmail = (EditText) mView.findViewById(R.id.fragment_globoid_login_email);
        mEditEmail.setTypeface(typeOpenSans);

        mShowMePassword = (ImageButton) mView.findViewById(R.id.fragment_globoid_login_show_password);
        // The listener reads mEditPassword only when clicked, and by then the field has been
        // assigned further down.
        mShowMePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordIsVisible = !passwordIsVisible;

                // While the password is visible the icon offers to hide it, and the other way
                // round.
                int drawableId = passwordIsVisible ? R.drawable.ic_icon_hide : R.drawable.ic_icon_show;
                // Both variants need TYPE_CLASS_TEXT, the class that the variation belongs to.
                int inputType = passwordIsVisible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

                mShowMePassword.setImageResource(drawableId);
                mEditPassword.setInputType(inputType);
                // setInputType can change the field's cursor position and typeface, so the cursor
                // is moved after the last character and the regular font is set again.
                mEditPassword.setSelection(mEditPassword.length());
                mEditPassword.setTypeface(typeOpenSans);
            }
        });

        mEditPassword = (EditText) mView.findViewById(R.id.fragment_globoid_login_password);
        // Starts masked, matching passwordIsVisible being false.
        mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEditPassword.setTypeface(typeOpenSans);
        mEditPassword.addTextChangedListener(new TextTrimmedWatcher());

        if (loginWithoutSignUp) {
            LinearLayout containerRegister = (LinearLayout) mView.findViewById(R.id.fragment_globoid_login_goto_signup);
            containerRegister.setVisibility(View.GONE);
        }

        TextView messageSignUp = (TextView) mView.findViewById(R.id.frament_globoid_login_signup_link);
        messageSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCommunicator().onSignUp();
            }
        });

        TextView rememberPassword = (TextView) mView.findViewById(R.id.fragment_globoid_login_remember_password);
        rememberPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCommunicator().onRememberPassword();
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier error styling so each attempt starts from the normal look.
                hideFormErrorMessage();

                boolean isEmptyEmail = TextUtils.isEmpty(mEditEmail.getText().toString());
                boolean isEmptyPassword = TextUtils.isEmpty(mEditPassword.getText().toString());

                // Both-empty is tested first so it gets its own message; for example, a filled
                // email with an empty password falls to the third branch and asks only for the
                // password.
                if (isEmptyEmail && isEmptyPassword) {
                    showFormErrorMessage("O email e senha devem ser preenchidos");
                } else if (isEmptyEmail) {
                    showFormErrorMessage("Preencha seu email");
                } else if (isEmptyPassword) {
                    showFormErrorMessage("Preencha sua senha");
                } else {
                    String email = mEditEmail.getText().toString();
                    String password = mEditPassword.getText().toString();

                    // One fixed email and password pair shows a toast instead of logging in.
                    if (!triggerEasterEgg(email, password)) {
                        getCommunicator().doLogin(email, password);
                    }
                }
            }
        });

        return mView;
    }

    /**
     * Returns true when it handled the input, which tells the submit handler to skip doLogin.
     */
    boolean triggerEasterEgg(String email, String password) {
        if ("globoidmobile".equals(email) && "version".equals(password)) {
            Toast.makeText(getActivity(), "SDK Version: 1.8.1", Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * LoginOnGloboObserver uses this as the screen name in tracking events; here it is
     * "LoginFragment".
     */
    @Override
    public String getEventTrackerObject() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void showExternalProviderAssociationErrorDialog(String message, String email) {
        // Reads the field directly, so nothing is shown when no communicator has been set or
        // resolved yet.
        if (communicator != null) {
            communicator.showExternalProviderAssociationErrorDialog(message, email);
        }
    }

    @Override
    public void showFormErrorMessage(String message) {
        // With no live activity the views may be gone, so the message is reported as an
        // unexpected-status failure instead of being drawn.
        if (getActivity() == null || getActivity().isFinishing()) {
            getCommunicator().onFailure(new GloboIDException(message,
                    ErrorType.ERROR_STATUS_CODE_UNEXPECTED));
            return;
        }

        // Has the communicator bring the login screen back before the error is drawn on it.
        getCommunicator().renderLogin();

        // Both input containers get the error background whatever the message says, even when only
        // one field was empty.
        View fragmentLoginEmailContainer = mView.findViewById(R.id.fragment_globoid_login_email_container);
        fragmentLoginEmailContainer.setBackgroundResource(R.drawable.bg_input_error);

        View fragmentLoginPasswordContainer = mView.findViewById(R.id.fragment_globoid_login_password_container);
        fragmentLoginPasswordContainer.setBackgroundResource(R.drawable.bg_input_error);

        TextView errorMessage = (TextView) mView.findViewById(R.id.fragment_globoid_login_error_message);
        errorMessage.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
    }

    @Override
    public void hideFormErrorMessage() {
        // Restores the normal top and bottom backgrounds of the email and password containers,
        // then hides and empties the message.
        View fragmentLoginEmailContainer = mView.findViewById(R.id.fragment_globoid_login_email_container);
        fragmentLoginEmailContainer.setBackgroundResource(R.drawable.bg_input_top);

        View fragmentLoginPasswordContainer = mView.findViewById(R.id.fragment_globoid_login_password_container);
        fragmentLoginPasswordContainer.setBackgroundResource(R.drawable.bg_input_bottom);

        TextView errorMessage = (TextView) mView.findViewById(R.id.fragment_globoid_login_error_message);
        errorMessage.setVisibility(View.GONE);
        errorMessage.setText("");
    }

    @Override
    public void onUnauthorized(GloboUser globoUser) {
        getCommunicator().onUnauthorized(globoUser);
    }

    @Override
    public void onPendingActivation(GloboUser globoUser) {
        // The fields are null before onCreateView; in that case empty strings are passed on.
        String email = mEditEmail == null ? "" : mEditEmail.getText().toString();
        String password = mEditPassword == null ? "" : mEditPassword.getText().toString();

        getCommunicator().onPendingActivation(globoUser, email, password);
    }

    @Override
    public void onLoginFinished(GloboUser globoUser) {
        getCommunicator().onLoginFinished(globoUser);
    }

    public void loginAlreadyExists(String textFieldValue) {
        // Does nothing when the activity is gone or the form has not been built.
        if (getActivity() == null || getActivity().isFinishing() || mEditEmail == null ||
                mEditPassword == null) {
            return;
        }

        // Fills in the email and moves focus to the password, so the user only has to type the
        // password.
        mEditEmail.setText(textFieldValue);
        mEditPassword.requestFocus();

        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null){
            // toggleSoftInput flips the keyboard state, forcing it to show when it is hidden.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Resolves the communicator once from the hosting GloboIDActivity when none was set. If the
     * activity is not a GloboIDActivity, the ClassCastException is printed and the field stays
     * null, so callers can receive null.
     */
    public GloboIDActivityCommunicator getCommunicator() {
        try {

            if (this.communicator == null && getActivity() != null) {
                this.communicator = ((GloboIDActivity) getActivity()).getCommunicator();
            }

        } catch (ClassCastException | NullPointerException exc) {
            exc.printStackTrace();
        }

        return this.communicator;
    }

    /**
     * Each field is set only if it exists, so calling this before onCreateView changes nothing.
     */
    public void fillLoginAndPassword(String email, String password) {
        if (mEditEmail != null) {
            mEditEmail.setText(email);
        }

        if (mEditPassword != null) {
            mEditPassword.setText(password);
        }
    }

}
