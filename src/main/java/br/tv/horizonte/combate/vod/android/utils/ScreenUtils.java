/*
 * Static navigation helpers that build intents for the app's screens, system settings pages and a
 * web browser. Screen data is passed under string keys that the target activities read back.
 * goToNotificationSettings and goToScreen cast the given Context to Activity to start for a
 * result, so they need an activity context. The cross-subscribe offer is shown only while a stored
 * displayed flag is unset and the user is not authenticated.
 */
package br.tv.horizonte.combate.vod.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.ui.account.AccountActivity;
import br.tv.horizonte.combate.vod.android.ui.cross.CrossSubscribeActivity;
import br.tv.horizonte.combate.vod.android.ui.dispatch.DispatchActivity;
import br.tv.horizonte.combate.vod.android.ui.home.HomeActivity;
import br.tv.horizonte.combate.vod.android.ui.live.LiveActivity;
import br.tv.horizonte.combate.vod.android.ui.nextevent.NextEventActivity;
import br.tv.horizonte.combate.vod.android.ui.vod.VODActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import tv.com.selvoro.sessioncontroller.mobile.MobileSessionController;
import tv.alsavel.fightssdk.models.Event;
import tv.alsavel.fightssdk.models.Fight;

public class ScreenUtils {

    public static void goToProfile(Context context) {
        Intent intent = new Intent(context, AccountActivity.class);
        context.startActivity(intent);
    }

    /**
     * CLEAR_TOP reuses a home activity already in the task and closes the activities above it, and
     * the caller is finished in every case.
     */
    public static void goToHome(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void goToDispatch(Activity activity) {
        Intent i = new Intent(activity, DispatchActivity.class);
        activity.startActivity(i);
    }

    /**
     * The fight travels under FIGHT_EXTRA and the tracking flag under TRACK_EVENT_EXTRA. Fight
     * must be Serializable or Parcelable for this putExtra overload to exist.
     */
    public static void goToVOD(Context context, Fight fight, boolean trackEvent) {
        Intent intent = new Intent(context, VODActivity.class);
        intent.putExtra("FIGHT_EXTRA", fight);
        intent.putExtra("TRACK_EVENT_EXTRA", trackEvent);
        context.startActivity(intent);
    }

    public static void goToLive(Context context) {
        Intent intent = new Intent(context, LiveActivity.class);
        context.startActivity(intent);
    }

    public static void goToNextEvent(Context context, Event event){
        Intent intent = new Intent(context, NextEventActivity.class);
        // The event is passed under the key "Event".
        intent.putExtra("Event", event);
        context.startActivity(intent);
    }

    public static void goToSite(Context context) {
        // Opens a fixed channel page through the private browser helper below.
        goToSite(context, Uri.parse("http://play.vodservice.example/channel"));
    }

    public static void goToSite(Context context, String path) {
        // path is appended directly to the url_know_how string, so any separator must be in one of
        // the two.
        goToSite(context, Uri.parse(context.getString(R.string.url_know_how)+path));
    }

    public static void goToNotificationSettings(Context context) {
        Intent notificationIntent = new Intent();
        notificationIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // app_package and app_uid identify this app to the notification settings page.
        notificationIntent.putExtra("app_package", context.getPackageName());
        notificationIntent.putExtra("app_uid", context.getApplicationInfo().uid);
        // Casting throws ClassCastException for a non-activity context. The null check only covers
        // a null context, and the result for request code 661 goes to the activity's
        // onActivityResult.
        Activity activity = (Activity) context;
        if (activity != null) {
            activity.startActivityForResult(notificationIntent, 661);
        }
    }

    public static void goToSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getApplicationContext().getPackageName()));
        // NEW_TASK is added because the context may not be an activity. The package URI opens this
        // app's details page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void goToSite(Context context, Uri uri) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Chrome is tried first by pinning the package. On ActivityNotFoundException the package
        // is cleared, so any app that handles the view intent may open the page.
        browserIntent.setPackage("com.android.chrome");
        try {
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException ex) {
            // Chrome browser presumably not installed so allow user to choose instead
            browserIntent.setPackage(null);
            context.startActivity(browserIntent);
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Every other status, and any exception thrown
     * during the check, gives false.
     */
    public static boolean isPlayServicesAvailable (Context context){
        boolean available = false;
        try {
            GoogleApiAvailability mGoogleApiAvailability = GoogleApiAvailability.getInstance();
            int mResult = mGoogleApiAvailability.isGooglePlayServicesAvailable(context);
            if (mResult == ConnectionResult.SUCCESS)
                available = true;
        } catch (Exception e) {

        }
        return available;
    }

    private static boolean canGoToCrossSubscriber(Context context) {
        boolean hasDisplayed = AlertUtils.UserUtils.sharedInstance(context).getDisplayedCross();
        // True only when the offer has not been shown yet and no user is authenticated.
        return !hasDisplayed && !new MobileSessionController().isAuthenticated();
    }

    public static void gotoCrossSubscriberIfNeeded(Context context) {
        if (canGoToCrossSubscriber(context)) {
            // The flag is set before the screen starts, so a repeat call made while it opens does
            // not launch it again.
            AlertUtils.UserUtils.sharedInstance(context).setDisplayedCross();
            goToScreen(context, CrossSubscribeActivity.class);
        }
    }

    /**
     * Starts the screen with request code 100, and the context must be an Activity.
     */
    private static void goToScreen(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        ((Activity) context).startActivityForResult(intent, 100);
    }


}
