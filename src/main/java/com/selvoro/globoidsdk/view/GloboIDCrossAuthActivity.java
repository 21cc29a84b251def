/*
 * Drives a cross-device login flow: a user lets another device sign in by approving a short user
 * code. The static entry points set up one shared CrossAuthService and then launch this activity
 * in one of two ways: for manual code entry, or when the service reports a cross-login request.
 * onCreate picks the first fragment from the intent extras. Each fragment calls back into the
 * activity through GloboIDCrossAuthServiceConnector. Each connector method logs in through
 * GloboIDManager, then calls the service, then adds the next fragment: the code form on error, the
 * confirmation dialog, or the activated screen. The service, the event tracker and the set of seen
 * codes are static, so every instance in the process shares them.
 */
package com.selvoro.globoidsdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvoro.globoid.crossauth.CrossAuthService;
import com.selvoro.globoid.crossauth.CrossLoginRequest;
import com.selvoro.globoid.crossauth.Environment;
import com.selvoro.globoid.crossauth.InvalidUserCodeException;
import com.selvoro.globoid.crossauth.SessionRequestData;
import com.selvoro.globoidsdk.GloboIDManager;
import com.selvoro.globoidsdk.GloboLoginCallback;
import com.selvoro.globoidsdk.R;
import com.selvoro.globoidsdk.eventtracker.CrossAuthEventTracker;
import com.selvoro.globoidsdk.model.GloboUser;
import com.selvoro.globoidsdk.util.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

@SuppressWarnings({"RedundantIfStatement", "ConstantConditions", "WeakerAccess", "SameParameterValue"})
public class GloboIDCrossAuthActivity extends FragmentActivity implements GloboIDCrossAuthServiceConnector {

  // Keys shared by intent extras and fragment arguments. TAG_STARTED_BY holds the name of a
  // Referrer constant, which onCreate turns back into the enum with valueOf.
  public static final String TAG_SERVICE_ID = "tag_service_id";
  public static final String TAG_USER_CODE = "tag_user_code";
  public static final String TAG_PRODUCT_NAME = "tag_product_name";
  private static final String TAG_STARTED_BY = "tag_started_by";
  // Delay in milliseconds before the activated screen closes the activity.
  private static final int TIME_TO_AUTO_CLOSE = 3000;

  // activate switches onPostDestroy to this on success, so destroying the activity after a
  // completed activation sends no close event.
  Runnable successPostDestroy = new Runnable() {
    @Override
    public void run() {
    }
  };
  // Default destroy action: it reports the close, because the flow ended without a successful
  // activation.
  Runnable closePostDestroy = new Runnable() {
    @Override
    public void run() {
      eventTracker.sendCloseAction();
    }
  };
  // User codes that have already opened the screen from a cross-login request. The set is static
  // and nothing here removes entries, so a code reported again while the process lives is ignored.
  private static Set<String> discoveredUserCodes = new HashSet<>();

  // Built lazily by prepareCrossAuthService and set back to null by stop, so the next entry point
  // builds a new one.
  private static CrossAuthService service;
  private static CrossAuthEventTracker eventTracker = new CrossAuthEventTracker();

  private String serviceID;
  private CrossAuthEventTracker.Referrer startedBy;

  // Runs after super.onDestroy. It starts as the close report and only a successful activate
  // replaces it.
  private Runnable onPostDestroy = closePostDestroy;

  // Opens the manual code form: no user code extra is set, so onCreate shows UserCodeFormFragment.
  // If building the service throws, the error is logged and nothing starts. FLAG_ACTIVITY_NEW_TASK
  // lets a non-activity context launch it.
  public static void start(Context context, String serviceId) {
    try {
      prepareCrossAuthService(context);
    } catch (Throwable throwable) {
      Logger.error(GloboIDCrossAuthActivity.class, throwable.getMessage());
      return;
    }

    Intent intent = new Intent(context, GloboIDCrossAuthActivity.class);
    intent.putExtra(TAG_SERVICE_ID, serviceId);
    intent.putExtra(TAG_STARTED_BY, CrossAuthEventTracker.Referrer.USER_CODE.name());
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  // Stops and drops the shared service. The next entry point builds a fresh instance, and an
  // environment chosen earlier through setEnvironment is not applied to it here.
  public static void stop() {
    if (service != null) {
      service.stop();
      service = null;
    }
  }

  // Registers a listener on the shared service. For each request whose code is new, it opens the
  // activity with that code, product name and service ID, marked as started by WIFI. Because the
  // code extra is present, onCreate goes straight to the confirmation. Errors are printed and null
  // requests are ignored.
  public static void startWhenDiscoverUserCode(Context __context) {
    try {
      prepareCrossAuthService(__context);
    } catch (Throwable throwable) {
      Logger.error(GloboIDCrossAuthActivity.class, throwable.getMessage());
      return;
    }

    // A final copy so the anonymous listener can capture the context.
    final Context context = __context;

    service.listenForCrossLoginRequest(new Function2<CrossLoginRequest, Exception, Unit>() {
      @Override
      public Unit invoke(CrossLoginRequest crossLoginRequest, Exception e) {
        if (e != null) {
          e.printStackTrace();
          return Unit.INSTANCE;
        }

        if (crossLoginRequest == null) {
          return Unit.INSTANCE;
        }

        // A second report of the same code stops here. The code is then recorded before the
        // activity starts, so a report that follows right behind is also dropped.
        if (discoveredUserCodes.contains(crossLoginRequest.getUserCode())) {
          return Unit.INSTANCE;
        }

        discoveredUserCodes.add(crossLoginRequest.getUserCode());

        Intent intent = new Intent(context, GloboIDCrossAuthActivity.class);
        intent.putExtra(TAG_SERVICE_ID, crossLoginRequest.getServiceID());
        intent.putExtra(TAG_USER_CODE, crossLoginRequest.getUserCode());
        intent.putExtra(TAG_PRODUCT_NAME, crossLoginRequest.getProductName());
        intent.putExtra(TAG_STARTED_BY, CrossAuthEventTracker.Referrer.WIFI.name());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        return Unit.INSTANCE;
      }
    });
  }

  // Builds the service only when none exists. Anything the builder throws reaches the callers,
  // which log it and return.
  private static void prepareCrossAuthService(Context context) {
    if (service == null) {
      service = CrossAuthService.Builder.withContext(context);
    }

  }

  // Sets the shared service's environment. valueOf is case-sensitive, so any name that is not an
  // exact constant falls back to PROD; for example "prod" in lower case falls back to PROD as
  // well.
  public static void setEnvironment(Context context, String environmentName) {

    try {
      prepareCrossAuthService(context);
    } catch (Throwable throwable) {
      Logger.error(GloboIDCrossAuthActivity.class, throwable.getMessage());
      return;
    }

    Environment environment;
    try {
      environment = Environment.valueOf(environmentName);
    } catch (IllegalArgumentException error) {
      environment = Environment.PROD;
    }

    service.setEnvironment(environment);
  }

  // The fragments use this to choose their wording and the label for each tracked event.
  @Override
  public CrossAuthEventTracker.Referrer getStartedBy() {
    return startedBy;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Sends the close report unless activate has swapped in the success action.
    onPostDestroy.run();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_globoid_cross_auth);

    Intent intent = getIntent();
    serviceID = intent.getStringExtra(TAG_SERVICE_ID);
    String productName = intent.getStringExtra(TAG_PRODUCT_NAME);
    String userCode = intent.getStringExtra(TAG_USER_CODE);
    // valueOf throws if the extra is missing or unknown, so every launch must set TAG_STARTED_BY;
    // both static entry points do.
    startedBy = CrossAuthEventTracker.Referrer.valueOf(intent.getStringExtra(TAG_STARTED_BY));

    Fragment fragment;
    // No code means manual entry. With a code, the session data is built here with an empty device
    // name and authorized set to false, so confirming the dialog goes through
    // authorizeForActivation before activation.
    if (TextUtils.isEmpty(userCode)) {
      fragment = UserCodeFormFragment.newInstance(this);
    } else {
      SessionRequestData sessionRequestData = new SessionRequestData(productName, "", serviceID, false);
      fragment = StartActivationFragment.newInstance(this, userCode, sessionRequestData);
    }

    showFragment(fragment);
  }

  // Logs in for the given service. On success it records the grant and continues to activate; on
  // failure it shows the code form again with an error; on cancel it records the cancel and
  // closes.
  @Override
  public void authorizeForActivation(final String userCode, final String productName, final String serviceId) {
    GloboIDManager.getInstance().logIn(this, serviceId, new GloboLoginCallback() {
      @Override
      public void onCompleted(GloboUser loggedUser) {
        eventTracker.sendGrantAccessAction(startedBy);
        activate(userCode, productName);
      }

      @Override
      public void onFailure(Exception exception) {
        Fragment fragment;
        fragment = UserCodeFormFragment.newInstanceWithError(GloboIDCrossAuthActivity.this, "Erro ao autorizar dispositivo");
        exception.printStackTrace();
        showFragment(fragment);
      }

      @Override
      public void onCancel() {
        eventTracker.sendGrantAccessCancelAction(startedBy);
        // The isFinishing check avoids a second finish call.
        if (!isFinishing()) finish();
      }
    });
  }

  // Called from the code form. After login, the service opens a session for the code.
  // InvalidUserCodeException and other errors each send their own event and show the form again
  // with a matching message. Success shows the confirmation for the returned session data. A login
  // failure or cancel closes the activity.
  @Override
  public void startActivation(final String userCode) {
    GloboIDManager.getInstance().logIn(this, serviceID, new GloboLoginCallback() {
      @Override
      public void onCompleted(GloboUser loggedUser) {
        service.startActivation(loggedUser.getGlbId(), userCode, serviceID, new Function2<SessionRequestData, Exception, Unit>() {
          @Override
          public Unit invoke(SessionRequestData sessionRequestData, Exception exception) {
            Fragment fragment;
            if (exception != null) {
              exception.printStackTrace();
              String message;
              if (exception instanceof InvalidUserCodeException) {
                eventTracker.sendErrorInvalidCodeAction();
                message = "Código inválido";
              } else {
                eventTracker.sendErrorServerAction();
                message = "Erro ao ativar o código informado";
              }
              fragment = UserCodeFormFragment.newInstanceWithError(GloboIDCrossAuthActivity.this, message);
            } else {
              fragment = StartActivationFragment.newInstance(GloboIDCrossAuthActivity.this, userCode, sessionRequestData);
            }

            showFragment(fragment);
            return null;
          }
        });
      }

      @Override
      public void onFailure(Exception exception) {
        exception.printStackTrace();
        finish();
      }

      @Override
      public void onCancel() {
        finish();
      }
    });
  }

  // Final step: activates the code for the logged-in user. On the UI thread it then shows either
  // the activated screen or the code form with an invalid-code error.
  @Override
  public void activate(final String userCode, final String productName) {
    GloboIDManager.getInstance().logIn(this, serviceID, new GloboLoginCallback() {
      @Override
      public void onCompleted(GloboUser loggedUser) {
        service.activate(loggedUser.getGlbId(), userCode, serviceID, new Function1<Exception, Unit>() {
          @Override
          public Unit invoke(final Exception e) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                Fragment fragment;
                if (e == null) {
                  // Set before the fragment is shown, so the later onDestroy skips the close
                  // event.
                  onPostDestroy = successPostDestroy;
                  fragment = DeviceActivatedFragment.newInstance(GloboIDCrossAuthActivity.this, productName);
                } else {
                  eventTracker.sendErrorInvalidCodeAction();
                  fragment = UserCodeFormFragment.newInstanceWithError(GloboIDCrossAuthActivity.this, "Código inválido");
                  e.printStackTrace();
                }

                showFragment(fragment);
              }
            });
            return null;
          }
        });

      }

      @Override
      public void onFailure(Exception exception) {
        exception.printStackTrace();
        finish();
      }

      @Override
      public void onCancel() {
        finish();
      }
    });
  }

  // Each fragment is added into the body container on top of the earlier ones, not swapped in.
  // commitAllowingStateLoss lets async callbacks commit even after the activity has saved its
  // state; a transaction committed then is not kept in that saved state.
  private void showFragment(Fragment fragment) {
    getFragmentManager().beginTransaction()
            .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
            .add(R.id.activity_globoid_cross_auth_body, fragment, "globoid_cross_auth_body")
            .commitAllowingStateLoss();
  }

  // Manual code entry form. It hands a valid code to connector.startActivation.
  public static class UserCodeFormFragment extends Fragment {

    /**
     * Letters and digits only. Combined with the 8-character length filter and the button rule, a
     * submitted code is exactly 8 such characters.
     */
    private static final String USER_CODE_PATTERN = "^[a-zA-Z0-9]*$";
    private static final Pattern userCodePattern = Pattern.compile(USER_CODE_PATTERN);
    private String errorMessage;
    private GloboIDCrossAuthServiceConnector connector;

    public static UserCodeFormFragment newInstance(GloboIDCrossAuthServiceConnector connector) {
      UserCodeFormFragment fragment = new UserCodeFormFragment();
      fragment.connector = connector;
      return fragment;
    }

    public static Fragment newInstanceWithError(GloboIDCrossAuthServiceConnector connector, String errorMessage) {
      Fragment fragment;
      UserCodeFormFragment userCodeFormFragment = newInstance(connector);
      userCodeFormFragment.setErrorMessage(errorMessage);
      fragment = userCodeFormFragment;
      return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
      // A fragment recreated by the system has no connector of its own; the connector is the activity.
      if (connector == null) {
        connector = (GloboIDCrossAuthServiceConnector) getActivity();
      }
      final View view = inflater.inflate(R.layout.fragment_crossauth_form, container, false);

      final View errorContainer = view.findViewById(R.id.fragment_crossauth_form_error_container);
      // Hidden by default and shown only when an error message was passed in.
      errorContainer.setVisibility(View.GONE);

      if (!TextUtils.isEmpty(errorMessage)) {
        errorContainer.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.fragment_crossauth_form_error_message)).setText(errorMessage);
      }

      final Button activateButton = (Button) view.findViewById(R.id.fragment_crossauth_form_activate);
      activateButton.setEnabled(false);

      final EditText userCodeInput = (EditText) view.findViewById(R.id.fragment_crossauth_form_usercode);
      // Caps input at 8 characters and upper-cases letters as they are typed.
      userCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8), new InputFilter.AllCaps()});

      userCodeInput.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
          // The button is enabled only at exactly 8 characters, and any edit hides the current
          // error.
          boolean enable = s.length() == 8;
          activateButton.setEnabled(enable);
          errorContainer.setVisibility(View.GONE);
        }
      });

      activateButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          eventTracker.sendClickActivationButtonAction();
          String userCode = userCodeInput.getText().toString();
          Matcher matcher = userCodePattern.matcher(userCode);
          // Rejects codes that contain other characters, such as spaces or punctuation, which the
          // input filters let through.
          if (!matcher.matches()) {
            errorContainer.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.fragment_crossauth_form_error_message)).setText("Código inválido.");
          } else {
            connector.startActivation(userCode);
          }
        }

      });

      eventTracker.sendCodeViewAction();
      return view;
    }

    @Override
    public void onDestroyView() {
      super.onDestroyView();
      // Closing the form's view ends the whole activity.
      getActivity().finish();
    }

    public void setErrorMessage(String errorMessage) {
      this.errorMessage = errorMessage;
    }
  }

  // Confirmation step shown as an AlertDialog. Confirming calls activate or
  // authorizeForActivation, depending on whether the session is already authorized.
  public static class StartActivationFragment extends Fragment {

    private static final String ARG_DEVICE_NAME = "arg_device_name";
    private static final String ARG_AUTHORIZED = "arg_authorized";
    private boolean authorized;
    private GloboIDCrossAuthServiceConnector connector;
    /**
     * Also stored in the arguments so a recreated fragment can restore them.
     */
    private String userCode, productName, deviceName, serviceId;

    public static StartActivationFragment newInstance(GloboIDCrossAuthServiceConnector connector,
                                                      String userCode, SessionRequestData sessionRequestData) {
      StartActivationFragment fragment = new StartActivationFragment();
      fragment.connector = connector;
      fragment.userCode = userCode;
      fragment.productName = sessionRequestData.getProductName();
      fragment.deviceName = parsedDeviceName(sessionRequestData.getDeviceName());
      fragment.authorized = sessionRequestData.getAuthorized();
      fragment.serviceId = sessionRequestData.getServiceID();
      Bundle args = new Bundle();
      args.putString(TAG_USER_CODE, fragment.userCode);
      args.putString(TAG_PRODUCT_NAME, fragment.productName);
      args.putString(ARG_DEVICE_NAME, fragment.deviceName);
      args.putBoolean(ARG_AUTHORIZED, fragment.authorized);
      args.putString(TAG_SERVICE_ID, fragment.serviceId);
      fragment.setArguments(args);
      return fragment;
    }

    /**
     * Keeps only the first space-separated word, so "Living Room" becomes "Living". Null or empty
     * input gives "".
     */
    private static String parsedDeviceName(String deviceName) {
      if (TextUtils.isEmpty(deviceName)) {
        return "";
      } else {
        String[] split = deviceName.split(" ");
        return split.length > 0 ? split[0] : deviceName;
      }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
      String title = "";
      String positiveButton = "";
      String message = "";

      // A fragment recreated by the system has only its arguments; the connector is the activity.
      if (connector == null) {
        connector = (GloboIDCrossAuthServiceConnector) getActivity();
        Bundle args = getArguments();
        userCode = args.getString(TAG_USER_CODE);
        productName = args.getString(TAG_PRODUCT_NAME);
        deviceName = args.getString(ARG_DEVICE_NAME);
        authorized = args.getBoolean(ARG_AUTHORIZED);
        serviceId = args.getString(TAG_SERVICE_ID);
      }

      // USER_CODE fills in the title, button and message. WIFI leaves the title empty and asks
      // whether the user is the one logging in.
      switch (connector.getStartedBy()) {
        case USER_CODE:
          positiveButton = "AUTORIZAR";
          title = String.format("TV %s DETECTADA", deviceName.toUpperCase());
          message = String.format("Deseja autorizar o login do %s na sua TV?", productName);
          break;

        case WIFI:
          positiveButton = "SIM, AUTORIZAR";
          message = String.format("Você esta tentando fazer login no %s pela sua TV %s?", productName, deviceName.toUpperCase());
          break;
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
              .setTitle(title)
              .setMessage(message)
              .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                  if (isAdded()) {
                    getActivity().finish();
                  }
                }
              })
              .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  eventTracker.sendCancelAction(connector.getStartedBy());
                  if (isAdded()) getActivity().finish();
                }
              })
              .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  eventTracker.sendConfirmAction(connector.getStartedBy());

                  // An already-authorized session goes straight to activate. Otherwise
                  // authorizeForActivation logs in for serviceId first.
                  if (authorized) {
                    eventTracker.sendAuthorizedAction(connector.getStartedBy());
                    connector.activate(userCode, productName);
                  } else {
                    connector.authorizeForActivation(userCode, productName, serviceId);
                  }
                }
              });

      builder.create().show();
      // Returns the base implementation's view, so the dialog is the only UI this fragment shows.
      return super.onCreateView(inflater, container, savedInstanceState);
    }

  }

  // Final screen confirming activation. It closes the activity after TIME_TO_AUTO_CLOSE.
  public static class DeviceActivatedFragment extends Fragment {
    private GloboIDCrossAuthServiceConnector connector;
    private String productName;

    public static DeviceActivatedFragment newInstance(GloboIDCrossAuthServiceConnector connector, String productName) {
      DeviceActivatedFragment fragment = new DeviceActivatedFragment();
      fragment.connector = connector;
      fragment.productName = productName;
      Bundle args = new Bundle();
      args.putString(TAG_PRODUCT_NAME, productName);
      fragment.setArguments(args);
      return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

      // A fragment recreated by the system has only its arguments; the connector is the activity.
      if (connector == null) {
        connector = (GloboIDCrossAuthServiceConnector) getActivity();
        productName = getArguments().getString(TAG_PRODUCT_NAME);
      }
      View view = inflater.inflate(R.layout.fragment_crossauth_activated, container, false);
      ((TextView) view.findViewById(R.id.fragment_crossauth_activated_message)).setText(String.format("Agora você pode acessar o seu %s na TV", productName));
      autoCloseAfter(TIME_TO_AUTO_CLOSE);
      eventTracker.sendSuccessViewAction(connector.getStartedBy());
      return view;
    }

    /**
     * Posts to a Handler on the calling thread's looper. The null and isFinishing checks cover a
     * fragment that is already detached and an activity that is already closing.
     */
    private void autoCloseAfter(int milliseconds) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          Activity activity = getActivity();
          if (activity != null && !activity.isFinishing()) {
            activity.finish();
          }
        }
      }, milliseconds);
    }
  }
}
