/*
 * Runs a sign-up screen that checks name, email, password and a terms checkbox, then sends a
 * registration request. Each check sets or clears one bit of the shared mFieldErrors mask and
 * shows or hides that field's error text and highlight. Checks run when a field loses focus, while
 * a long password is typed, and all together when the sign-up button is pressed. The email check
 * ends in an asynchronous lookup for an existing account, and its completion drives the last step:
 * a zero mask leads to registration, anything else to an error dialog. Registration outcomes
 * return through the LoginOnGloboObserver.Callback methods at the end, which forward them to the
 * communicator.
 */
package com.selvoro.globoidsdk.view;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvoro.globoid.pushauth.PushAuthToken;
import com.selvoro.globoidsdk.GloboIDManager;
import com.selvoro.globoidsdk.GloboIDSDK;
import com.selvoro.globoidsdk.R;
import com.selvoro.globoidsdk.eventtracker.EventTracker;
import com.selvoro.globoidsdk.model.GloboUser;
import com.selvoro.globoidsdk.service.GloboIDSDKService;
import com.selvoro.globoidsdk.service.routes.RegistrationPayload;
import com.selvoro.globoidsdk.util.Validate;

import java.lang.ref.WeakReference;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Most methods call getActivity() or touch the views built in onCreateView, so they assume the
 * fragment is attached and its view exists. Navigation, loading indicators and dialogs are
 * delegated to the communicator.
 */
public class SignUpFragment extends Fragment implements LoginOnGloboObserver.Callback{

    /**
     * Set directly by newInstance rather than through the arguments bundle, so a fragment the
     * system recreates starts with it null. getCommunicator then refills it from the host
     * activity.
     */
    private GloboIDActivityCommunicator mCommunicator;

    private EditText mEditTextUserEmail;
    private EditText mEditTextUserName;
    private EditText mEditTextUserPassword;
    private TextView mTextViewEmailError;
    private TextView mTextViewNameError;
    private TextView mTextViewPasswordError;
    private Button mButtonSignUp;
    private Typeface typeOpenSans;
    private View mLayout;
    private CheckBox mCheckboxConfirmUserTermAgreement;
    private TextView mTextViewAgreementAndPolicy;
    private Spannable mAgreementAndPolicySpannable;
    private EmailFallbackBalloonView mBalloonView;
    private LinearLayout mFormDown;

    private TextView mTextViewTermsOfUseError;
    /**
     * Starts false, matching the password input type the layout is expected to declare. Each tap
     * on the eye button flips it.
     */
    private boolean mPasswordVisible = false;
    private RelativeLayout mContainerInputPassword;
    private ImageButton mButtonShowMePassword;
    private TextView mTextViewCallLogin;
    /**
     * Held so onDestroyView can cancel a pending lookup. Each new email check replaces it.
     */
    private Subscription mEmailLookupSubscription;
    /**
     * Held so onDestroyView can cancel an in-flight registration request.
     */
    private Subscription mSignUpSubscription;
    /**
     * Bitmask of the ERR_* flags below; zero means every check passed. Example: an empty name plus
     * an unticked terms box gives 1 | 8 = 9, so the sign-up click shows the error dialog instead
     * of registering.
     */
    private int mFieldErrors;

    private boolean googleEnabled = false;

    /**
     * Each flag is a distinct power of two, so flags combine with |= and clear with &= ~flag
     * without affecting one another.
     */
    private static final int ERR_NAME_FIELD = 1;
    private static final int ERR_EMAIL_FIELD = 2;
    private static final int ERR_PASSWORD_FIELD = 4;
    private static final int ERR_USETERMS_FIELD = 8;
    /**
     * Unlike the other flags, only the remote lookup in verifyEmailAlreadyExists sets or clears
     * this one. A local email check leaves it as the last lookup set it.
     */
    private static final int ERR_EMAIL_ALREADY_EXISTS = 16;

    /**
     * Base for the inline links in the terms text and the password error. It keeps the link look
     * from the other spans but drops the underline that ClickableSpan draws by default.
     */
    private static abstract class NotUnderlinedClickableSpan extends ClickableSpan{
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Copies both values into fields before the fragment is attached. googleEnabled is later used
     * to show or hide the external Google button when the view is built.
     */
    public static SignUpFragment newInstance(GloboIDActivityCommunicator communicator, boolean isGoogleEnabled) {
        SignUpFragment fragment = new SignUpFragment();
        fragment.mCommunicator = communicator;
        fragment.googleEnabled = isGoogleEnabled;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The tracked service id is the package name of the SDK's stored context, or an empty
        // string when no reference is stored.
        WeakReference<Context> serviceContext = GloboIDSDK.getContextRef();
        String serviceId = serviceContext != null ? serviceContext.get().getPackageName() : "";
        EventTracker.screenview(GloboIDSDK.getAppID(), "SignUpFragment", "signup", serviceId, null);

        // The bold face is applied only to the sign-up button further down. The regular face is
        // kept in a field because the password toggle has to reapply it.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ProximaNova-Bold.ttf");
        typeOpenSans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
        mLayout = inflater.inflate(R.layout.fragment_globoid_signup, container, false);

        TextView customTitle = (TextView) mLayout.findViewById(R.id.globoid_title_register);
        customTitle.setText(R.string.social_signup_separator_label);
        ExternalAuthButtons externalAuthButtons = (ExternalAuthButtons) mLayout.findViewById(R.id.globoid_fragment_signup_external_auth_buttons);
        externalAuthButtons.setCommunicator(mCommunicator);
        externalAuthButtons.setGoogleVisibility(googleEnabled);

        mTextViewCallLogin = (TextView) mLayout.findViewById(R.id.fragment_globoid_call_login);
        mTextViewAgreementAndPolicy = (TextView) mLayout.findViewById(R.id.text_agreement_and_policy_label);
        mCheckboxConfirmUserTermAgreement = (CheckBox) mLayout.findViewById(R.id.globoid_checkbox_user_terms_agreement);
        mContainerInputPassword = (RelativeLayout) mLayout.findViewById(R.id.container_input_password);
        mButtonShowMePassword = (ImageButton) mLayout.findViewById(R.id.globoid_show_me_password);
        mEditTextUserPassword = (EditText) mLayout.findViewById(R.id.globoid_input_password);
        mEditTextUserName = (EditText) mLayout.findViewById(R.id.globoid_fragment_signup_name_input);
        mEditTextUserEmail = (EditText) mLayout.findViewById(R.id.globoid_fragment_signup_email_input);
        mTextViewEmailError = (TextView) mLayout.findViewById(R.id.globoid_fragment_signup_email_message);
        mTextViewNameError = (TextView) mLayout.findViewById(R.id.globoid_fragment_signup_name_message);
        mTextViewPasswordError = (TextView) mLayout.findViewById(R.id.globoid_input_password_error_message);
        mTextViewTermsOfUseError = (TextView) mLayout.findViewById(R.id.globoid_tv_useterms_error);
        mFormDown = (LinearLayout) mLayout.findViewById(R.id.form_password_button);
        mButtonSignUp = (Button)mLayout.findViewById(R.id.globoid_btn_register);

        FrameLayout emailShortcuts = (FrameLayout) mLayout.findViewById(R.id.globoid_fragment_signup_password_shortcuts);
        // The fallback balloon is added to the shortcuts frame once and stays hidden. It is shown
        // only when the lookup reports that the email is already registered.
        mBalloonView = new EmailFallbackBalloonView(getActivity());
        emailShortcuts.addView(mBalloonView);
        mBalloonView.setVisibility(View.GONE);

        // Define password max size to be 15 chars.
        InputFilter[] inputFilters = new InputFilter[1];
        // Caps password input at 15 characters, so the watcher below never sees a longer text.
        inputFilters[0] = new InputFilter.LengthFilter(15);
        mEditTextUserPassword.setFilters(inputFilters);
        // Two watchers are registered; Android calls them in the order they were added.
        mEditTextUserPassword.addTextChangedListener(new TextTrimmedWatcher());
        mEditTextUserPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks early only near the cap. Typing the 14th character calls verifyPassword,
                // and so does the 15th. Shorter passwords are checked only when the field loses
                // focus or the form is submitted.
                if (s.length() >= 14) {
                    verifyPassword();
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {}
        });

        mButtonShowMePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Switching the input type can move the cursor and change the typeface, so both
                // are restored after the new type is set.
                mPasswordVisible = !mPasswordVisible;
                if(mPasswordVisible) {
                    mButtonShowMePassword.setImageResource(R.drawable.ic_icon_hide);
                    mEditTextUserPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mButtonShowMePassword.setImageResource(R.drawable.ic_icon_show);
                    mEditTextUserPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the cursor back at the end of the text after the input type change.
                mEditTextUserPassword.setSelection(mEditTextUserPassword.length());
                mEditTextUserPassword.setTypeface(typeOpenSans);
            }
        });

        mEditTextUserEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // True when this listener's own field loses focus, so the email check runs as the
                // user leaves the field.
                final boolean isGainedFocusAndEmailInvalid = v.getId() == R.id.globoid_fragment_signup_email_input &&
                        !hasFocus;

                if (isGainedFocusAndEmailInvalid) {
                    verifyEmail();
                }
            }
        });

        mEditTextUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same pattern as the email field: the name is checked when its field loses focus.
                final boolean isGainedFocusAndEmailInvalid = v.getId() == R.id.globoid_fragment_signup_name_input &&
                        !hasFocus;

                if (isGainedFocusAndEmailInvalid) {
                    verifyName();
                }
            }
        });

        mEditTextUserPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs the password check on leaving the field, covering passwords shorter than
                // the 14-character threshold of the text watcher.
                final boolean isGainedFocusAndPasswordInvalid = v.getId() == R.id.globoid_input_password &&
                        !hasFocus;

                if (isGainedFocusAndPasswordInvalid) {
                    verifyPassword();
                }
            }
        });

        mTextViewCallLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands navigation to the sign-in screen over to the communicator.
                getCommunicator().onSignIn();
            }
        });

        mButtonSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.requestFocus();
                // Without a connection nothing is validated, because the email check needs a
                // network lookup.
                if (Validate.hasInternetConnection(getActivity())) {
                    verifyAllInputs(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread only after the remote email lookup
                            // completes. By then the local checks have all run and onNext has
                            // updated the already-exists flag, so the mask reflects every check.
                            if (mFieldErrors == 0) {
                                waitForPushAndDoRegistration();
                            } else {
                                showErrorDialog();
                            }
                        }
                    });
                } else {
                    getCommunicator().showNoInternetDialog();
                }
            }
        });

        mButtonSignUp.setTypeface(typeface);
        mEditTextUserName.setTypeface(typeOpenSans);
        mEditTextUserEmail.setTypeface(typeOpenSans);
        mEditTextUserPassword.setTypeface(typeOpenSans);

        // Must run after mTextViewAgreementAndPolicy and mBalloonView are assigned above, since it
        // reads the one and sets listeners on the other.
        layoutComponents(getActivity());

        // Lets the root layout take focus on touch. This is what makes the requestFocus call in
        // the sign-up handler pull focus off the inputs.
        mLayout.setFocusableInTouchMode(true);
        mLayout.setWillNotDraw(true);
        return mLayout;
    }

    /**
     * Shows loading, asks the service whether the current email is registered, and updates the
     * already-exists flag, the error text and the fallback balloon from the answer. The callback
     * runs only from onCompleted, which comes after onNext, so it sees the updated mask.
     */
    private void verifyEmailAlreadyExists(final Runnable onCompleteCallback) {
        getCommunicator().showLoading();
        // The lookup runs on an IO thread, and the observer's methods run on the main thread so
        // they can update views.
        mEmailLookupSubscription = GloboIDSDKService.verifyEmailIsAlreadyRegistered(getUserEmail())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                        // Loading is hidden before the callback runs, so a callback that starts
                        // registration works with the indicator already dismissed.
                        getCommunicator().hideLoading();
                        onCompleteCallback.run();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the loading indicator is hidden but the callback is not run,
                        // so a sign-up click that reaches this point neither registers nor shows
                        // the error dialog.
                        e.printStackTrace();
                        getCommunicator().hideLoading();
                    }

                    @Override
                    public void onNext(Boolean isEmailAlreadyRegistered) {
                        // The email is taken and counts as a blocking error: the keyboard is
                        // hidden so the balloon under the form is visible, then the message,
                        // highlight and balloon are shown.
                        if (isEmailAlreadyRegistered) {
                            // Hides keyboard and shows login fallback baloon
                            if (getActivity() != null){
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(mBalloonView.getWindowToken(), 0);
                            }
                            mFieldErrors |= ERR_EMAIL_ALREADY_EXISTS;
                            showErrorMessage(mTextViewEmailError, R.string.globoid_registration_error_email_registered);
                            highlightField(mEditTextUserEmail);
                            mBalloonView.show(mFormDown);
                        } else {
                            // Clears only the already-exists bit; format errors are tracked by
                            // ERR_EMAIL_FIELD in verifyEmail.
                            mFieldErrors &= ~ERR_EMAIL_ALREADY_EXISTS;
                            hideErrorMessage(mTextViewEmailError);
                            unHighlightField(mEditTextUserEmail);
                            // Hides the balloon only if it is showing, so hide is not called on a
                            // balloon that is already gone.
                            if (mBalloonView.getVisibility() == View.VISIBLE) {
                                mBalloonView.hide(mFormDown);
                            }
                        }
                    }
                });
    }

    /**
     * Reads every field value at call time and builds the payload from them, together with the
     * device token and the manager's service id. It passes the given auth token to the service and
     * subscribes this fragment's callback, so the outcome arrives later in onUnauthorized,
     * onPendingActivation or onLoginFinished.
     */
    private void doRegistration(final String authToken) {
        final String token = PushAuthToken.getDeviceToken();
        final String userName = getUserName();
        final String userEmail = getUserEmail();
        final String userPassword = getUserPassword();
        final String serviceId = GloboIDManager.getInstance().getServiceId();
        final boolean userTermsAgreementAndPolicy = isUserAgreementAndPolicyChecked();
        final RegistrationPayload registrationPayload = new RegistrationPayload(
                userEmail,
                userName,
                userPassword,
                serviceId,
                userTermsAgreementAndPolicy
        );
        // Stored so onDestroyView can cancel the request. The observer's callbacks run on the main
        // thread.
        mSignUpSubscription = GloboIDSDKService.signUp(registrationPayload, token, authToken)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new LoginOnGloboObserver(this));
    }

    /**
     * Builds the shared spannable of the terms text and wires the three balloon actions. It then
     * adds the two links, which rely on mAgreementAndPolicySpannable already existing.
     */
    private void layoutComponents(Context context) {
        String termsOfUseResName = context.getString(R.string.globoid_use_terms);
        String privacyPolicyResName = context.getString(R.string.globoid_privacy_policy);
        String textAgreementAndPolicy = mTextViewAgreementAndPolicy.getText().toString();
        // The view's text is a format template whose first two arguments receive the terms and
        // privacy names. The link offsets are later found in a string formatted the same way, so
        // they line up with this spannable.
        String textAgreementAndPolicyFormatted = String.format(textAgreementAndPolicy, termsOfUseResName, privacyPolicyResName);
        mAgreementAndPolicySpannable = Spannable.Factory.getInstance().newSpannable(textAgreementAndPolicyFormatted);

        mBalloonView.setOnClickListenerFallbackRegisterAnotherEmail(new View.OnClickListener() {
            @Override
            public void onClick(final View pView) {
                // Dismisses the balloon and empties the email field with the focus on it. The
                // error display is reset directly, since the already-exists flag stays set until
                // the next lookup.
                mBalloonView.hide(mFormDown);
                mEditTextUserEmail.setText("");
                mEditTextUserEmail.requestFocus();
                hideErrorMessage(mTextViewEmailError);
                unHighlightField(mEditTextUserEmail);
            }
        });

        mBalloonView.setOnClickListenerFallbackForgotPasswordButton(new View.OnClickListener() {
            @Override
            public void onClick(final View pView) {
                getCommunicator().onRememberPassword();
            }
        });

        mBalloonView.setOnClickListenerFallbackLoginWithThisEmail(new View.OnClickListener() {
            @Override
            public void onClick(final View pView) {
                // Passes the typed email along so the login screen can use the address that was
                // found to be registered.
                String userEmail = mEditTextUserEmail.getText().toString();
                getCommunicator().onLoginAlreadyExists(userEmail);
            }
        });

        // Both links add spans to the same spannable and each sets it on the view, so after the
        // second call the view shows one text carrying both links.
        setTermsOfUseOnClickListener();
        setPrivacyPolicyOnClickListener();
    }

    /**
     * Hides the keyboard for each input and drops its focus. Any input that had focus fires its
     * focus listener here, which runs that field's check as well.
     */
    private void unFocusAll() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hide keyboard, remove focus of views
        imm.hideSoftInputFromWindow(mEditTextUserPassword.getWindowToken(), 0);
        mEditTextUserPassword.clearFocus();
        imm.hideSoftInputFromWindow(mEditTextUserName.getWindowToken(), 0);
        mEditTextUserName.clearFocus();
        imm.hideSoftInputFromWindow(mEditTextUserEmail.getWindowToken(), 0);
        mEditTextUserEmail.clearFocus();
    }

    /**
     * Runs the email checks with a callback that does nothing. The focus listener uses it, so a
     * remote lookup still updates the display but triggers no further step.
     */
    private void verifyEmail() {
        verifyEmail(new Runnable() {
            @Override
            public void run() { }
        });
    }

    /**
     * Local checks come first: an empty or badly formatted email sets ERR_EMAIL_FIELD and stops
     * here. The remote lookup, and with it the callback, runs only when the local format passes.
     */
    private void verifyEmail(final Runnable callback) {
        String userEmail = mEditTextUserEmail.getText().toString();
        if (TextUtils.isEmpty(userEmail)) {
            mFieldErrors |= ERR_EMAIL_FIELD;
            showErrorMessage(mTextViewEmailError, R.string.globoid_registration_error_email_empty);
            highlightField(mEditTextUserEmail);
        } else if (!Validate.emailIsValidForRegistration(userEmail)) {
            mFieldErrors |= ERR_EMAIL_FIELD;
            showErrorMessage(mTextViewEmailError, R.string.globoid_registration_error_email_wrong_format);
            highlightField(mEditTextUserEmail);
        } else {
            mFieldErrors &= ~ERR_EMAIL_FIELD;
            hideErrorMessage(mTextViewEmailError);
            unHighlightField(mEditTextUserEmail);
        }

        // The callback is reached only through the lookup. With an empty email the sign-up click
        // shows inline errors but never runs its callback.
        if ((mFieldErrors & ERR_EMAIL_FIELD) == 0) {
            verifyEmailAlreadyExists(callback);
        }
    }

    /**
     * Sets ERR_NAME_FIELD for an empty name or one the validator rejects. Otherwise it clears the
     * flag and restores the field's look.
     */
    private void verifyName() {
        // Verify name
        String userName = mEditTextUserName.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            mFieldErrors |= ERR_NAME_FIELD;
            highlightField(mEditTextUserName);
            showErrorMessage(mTextViewNameError, R.string.globoid_registration_error_name_empty);
        } else if (!Validate.nameIsValidForRegistration(userName)) {
            mFieldErrors |= ERR_NAME_FIELD;
            highlightField(mEditTextUserName);
            showErrorMessage(mTextViewNameError, R.string.globoid_registration_error_name_wrong_format);
        } else {
            mFieldErrors &= ~ERR_NAME_FIELD;
            hideErrorMessage(mTextViewNameError);
            unHighlightField(mEditTextUserName);
        }
    }

    /**
     * Maps the validator's result to a message and a highlight on the password container rather
     * than the input itself. An over-long password is treated as a warning that does not block
     * sign-up.
     */
    private void verifyPassword() {
        // Verify password
        Validate.PasswordError passwordError = Validate.passwordFormat(getUserPassword());
        // A null result means the password passed every rule.
        if (passwordError == null) {
            hideErrorMessage(mTextViewPasswordError);
            unHighlightField(mContainerInputPassword);
            mFieldErrors &= ~ERR_PASSWORD_FIELD;
        } else {
            mFieldErrors |= ERR_PASSWORD_FIELD;
            highlightField(mContainerInputPassword);
            switch (passwordError) {
                case EMPTY_PASSWORD:
                    showErrorMessage(mTextViewPasswordError, R.string.globoid_registration_error_password_empty);
                    break;
                case LESS_THAN_MIN_SIZE:
                    showErrorMessage(mTextViewPasswordError, R.string.globoid_registration_error_password_lesser_length);
                    break;
                case GREATER_THAN_MAX_SIZE:
                    int colorGloboBlueResId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                            getResources().getColor(R.color.globo_blue, null) :
                            getResources().getColor(R.color.globo_blue);
                    mTextViewPasswordError.setTextColor(colorGloboBlueResId);
                    // Shows the message in the warning color, and the highlight below replaces the
                    // error background applied a few lines above.
                    showWarnMessage(mTextViewPasswordError, R.string.globoid_registration_error_password_longer_length);
                    highlightField(mContainerInputPassword, R.drawable.bg_input_warn);
                    // Undoes the error bit set above the switch, so an over-long password alone
                    // still allows registration.
                    mFieldErrors &= ~ERR_PASSWORD_FIELD;
                    break;
                case INVALID_FORMAT:
                    showErrorMessage(mTextViewPasswordError, R.string.globoid_registration_error_password_special_characters);
                    // Must follow showErrorMessage: it replaces the plain message just set with a
                    // spanned version whose know-more part is clickable.
                    setKnowMoreOnClickListener();
                    break;
            }
        }
    }

    /**
     * Focus is cleared first because the focus listeners run checks too. The email check goes last
     * since it alone is asynchronous and is the one that runs the callback once every other flag
     * is settled.
     */
    private void verifyAllInputs(Runnable callbackLastRemoteValidation) {
        unFocusAll();
        verifyName();
        verifyPassword();
        verifyCheckboxConfirmUserTermAgreement();
        verifyEmail(callbackLastRemoteValidation);
    }

    /**
     * The mask is checked again before the stored push auth token is read and passed to the
     * registration request.
     */
    private void waitForPushAndDoRegistration() {
        if (mFieldErrors == 0) {
            doRegistration(PushAuthToken.getAuthToken(getActivity()));
        }
    }

    /**
     * Besides setting the flag, it swaps the checkbox graphic between success and error states, so
     * an unticked box is marked in red even without focus.
     */
    private void verifyCheckboxConfirmUserTermAgreement() {
        if (mCheckboxConfirmUserTermAgreement.isChecked()) {
            mCheckboxConfirmUserTermAgreement.setButtonDrawable(R.drawable.globo_checkbox_success);
            mFieldErrors &= ~ERR_USETERMS_FIELD;
            hideErrorMessage(mTextViewTermsOfUseError);
        } else {
            mCheckboxConfirmUserTermAgreement.setButtonDrawable(R.drawable.globo_checkbox_error);
            mFieldErrors |= ERR_USETERMS_FIELD;
            showErrorMessage(mTextViewTermsOfUseError,
                    R.string.globoid_registration_error_useterms_not_checked);
        }
    }

    /**
     * Sets the color on every call because showWarnMessage and the password branch reuse the same
     * view with other colors.
     */
    private void showErrorMessage(TextView pErrorView, int pResId) {
        String message = getString(pResId);
        pErrorView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        pErrorView.setText(message);
        pErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Same as showErrorMessage but in the warning color, for non-blocking messages such as an
     * over-long password.
     */
    private void showWarnMessage(TextView pErrorView, int pResId) {
        String message = getString(pResId);
        pErrorView.setTextColor(getResources().getColor(R.color.form_field_warn_color));
        pErrorView.setText(message);
        pErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses GONE, so the hidden message takes no layout space and the fields below move up.
     */
    private void hideErrorMessage(TextView pErrorView) {
        pErrorView.setVisibility(View.GONE);
    }

    private void highlightField(View pInput) {
        highlightField(pInput, R.drawable.bg_input_error);
    }

    /**
     * Setting a background can replace the view's padding with the drawable's own padding. The
     * padding is therefore read first and put back afterwards, so the field's text does not shift
     * when the highlight changes.
     */
    private void highlightField(View pInput, int pInProgressBackgroundResId) {
        int paddingBottom = pInput.getPaddingBottom();
        int paddingTop = pInput.getPaddingTop();
        int paddingRight = pInput.getPaddingRight();
        int paddingLeft = pInput.getPaddingLeft();
        pInput.setBackgroundResource(pInProgressBackgroundResId);
        pInput.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Restores the normal background while keeping the current padding, for the same reason as
     * highlightField.
     */
    private void unHighlightField(View pInput) {
        int paddingBottom = pInput.getPaddingBottom();
        int paddingTop = pInput.getPaddingTop();
        int paddingRight = pInput.getPaddingRight();
        int paddingLeft = pInput.getPaddingLeft();
        pInput.setBackgroundResource(R.drawable.bg_input_top);
        pInput.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Shown when the sign-up click finds any error bit set after all checks, including the remote
     * one.
     */
    private void showErrorDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.globoid_registration_popup_force_send_title)
                .setMessage(R.string.globoid_registration_popup_force_send_body)
                .setPositiveButton("Ok", null)
                .show();
    }

    private void setKnowMoreOnClickListener() {
        Context context = getActivity();
        String knowMoreResName = context.getString(R.string.globoid_know_more);
        // The message resource takes the know-more label as a format argument. The label is then
        // located in the result, so start and end cover exactly that part.
        String errorTextPasswordContainingKnowMo = context.getString(R.string.globoid_registration_error_password_special_characters, knowMoreResName);
        int start = errorTextPasswordContainingKnowMo.indexOf(knowMoreResName);
        int end = start + knowMoreResName.length();
        Spannable knowMorePartSpannable = Spannable.Factory.getInstance().newSpannable(errorTextPasswordContainingKnowMo);
        // Spans the label red to match the error color and sets the spanned text on the password
        // error view. A tap hides the keyboard and opens a dialog built from a layout.
        addSpansToView(knowMorePartSpannable, this.getResources().getColor(android.R.color.holo_red_dark), mTextViewPasswordError, start, end, new NotUnderlinedClickableSpan() {
            @Override
            public void onClick(View widget) {
                unFocusAll();
                View knowMoreCustomDialog = LayoutInflater.from(getActivity()).inflate(R.layout.view_globoid_know_more, null);
                new AlertDialog.Builder(getActivity())
                        .setView(knowMoreCustomDialog)
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }

    private void setTermsOfUseOnClickListener() {
        Context context = getActivity();
        String useTermsResName = context.getString(R.string.globoid_use_terms);
        String privacyPolicyResName = context.getString(R.string.globoid_privacy_policy);
        String textAgreementAndPolicy = mTextViewAgreementAndPolicy.getText().toString();
        // After the first link is added, the view already holds the formatted text. Formatting it
        // again leaves it unchanged as long as it contains no format specifiers, so the offsets
        // still match the shared spannable.
        String textAgreementAndPolicyFormatted = String.format(textAgreementAndPolicy, useTermsResName, privacyPolicyResName);

        // The terms name has to appear in the formatted text; otherwise indexOf returns -1 and
        // setSpan rejects the negative start.
        int start = textAgreementAndPolicyFormatted.indexOf(useTermsResName);
        int end = start + useTermsResName.length();

        addSpansToView(mAgreementAndPolicySpannable, mTextViewAgreementAndPolicy, start, end,
                new NotUnderlinedClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Origin code for the use terms page
                        getCommunicator().callWebView(10);
                    }
                });
    }

    private void setPrivacyPolicyOnClickListener() {
        Context context = getActivity();
        String useTermsResName = context.getString(R.string.globoid_use_terms);
        String privacyPolicyResName = context.getString(R.string.globoid_privacy_policy);
        String textAgreementAndPolicy = mTextViewAgreementAndPolicy.getText().toString();
        String textAgreementAndPolicyFormatted = String.format(textAgreementAndPolicy, useTermsResName, privacyPolicyResName);

        // Same lookup as for the terms link, but for the privacy name. Both links share
        // mAgreementAndPolicySpannable, so each keeps its own range.
        int start = textAgreementAndPolicyFormatted.indexOf(privacyPolicyResName);
        int end = start + privacyPolicyResName.length();

        addSpansToView(mAgreementAndPolicySpannable, mTextViewAgreementAndPolicy, start, end,
                new NotUnderlinedClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Origin code for the privacy policy page
                        getCommunicator().callWebView(9);
                    }
                });
    }

    private boolean isUserAgreementAndPolicyChecked() {
        return mCheckboxConfirmUserTermAgreement.isChecked();
    }

    private String getUserPassword() {
        return mEditTextUserPassword.getText().toString();
    }

    private String getUserName() {
        return mEditTextUserName.getText().toString();
    }

    private String getUserEmail() {
        return mEditTextUserEmail.getText().toString();
    }

    private void openUrlOnExternalNavigator(String url) {
        if (!getCommunicator().hasFinished()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    // Add link and change font to span of spannable. Set the spannable on TextView.
    private void addSpansToView(final Spannable spannable, int foregroundColor, final TextView view,
                                int start, int end, final NotUnderlinedClickableSpan clickableSpan) {
        // Loads the bold face from assets on each call; every link added here gets a fresh
        // instance.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Bold.ttf");
        // A null span still gets the color and font, only without a tap action.
        if (clickableSpan != null) {
            spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Change color of span
        spannable.setSpan(new ForegroundColorSpan(foregroundColor), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Change font of span
        spannable.setSpan(new CustomTypefaceSpan("", tf), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setText(spannable);
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Add link and change font to span of spannable with defaultColor Blue. Set the spannable on TextView.
    private void addSpansToView(final Spannable spannable,
                                final TextView view,
                                int start,
                                int end,
                                final NotUnderlinedClickableSpan clickableSpan) {
        addSpansToView(spannable, Color.argb(255, 6, 105, 222), view, start, end, clickableSpan);
    }

    private GloboIDActivityCommunicator getCommunicator() {
        // Falls back to the host activity's communicator when the field is empty, for example
        // after the system recreated the fragment. If the host is not a GloboIDActivity the cast
        // fails and null is returned.
        if (mCommunicator == null && getActivity() != null) {
            try {
                mCommunicator = ((GloboIDActivity) getActivity()).getCommunicator();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return mCommunicator;
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending lookup and registration so their observers do not touch views that
        // are being destroyed.
        if (mEmailLookupSubscription != null) {
            mEmailLookupSubscription.unsubscribe();
        }
        if (mSignUpSubscription != null) {
            mSignUpSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public String getEventTrackerObject() {
        // The tracker identifies this screen by its simple class name.
        return getClass().getSimpleName();
    }

    @Override
    public void onUnauthorized(GloboUser globoUser) {
        getCommunicator().onUnauthorized(globoUser);
    }

    @Override
    public void onPendingActivation(GloboUser globoUser) {
        // Reads the email and password from the inputs at callback time and passes them with the
        // user, so the pending-activation step has the submitted credentials.
        String userEmail = mEditTextUserEmail.getText().toString();
        String userPassword = mEditTextUserPassword.getText().toString();
        getCommunicator().onPendingActivation(globoUser, userEmail, userPassword);
    }

    @Override
    public void onLoginFinished(GloboUser globoUser) {
        // Successful registration ends like a login: the communicator receives the resulting user.
        getCommunicator().onLoginFinished(globoUser);
    }

    // Empty methods from Callback.
    @Override
    public void showFormErrorMessage(String pErrorMessage) {

    }

    @Override
    public void hideFormErrorMessage() {

    }

    @Override
    public void showExternalProviderAssociationErrorDialog(String pProvider, String pErrorTitle) {

    }
}
