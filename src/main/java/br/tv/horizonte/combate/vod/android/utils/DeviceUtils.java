/*
 * Screen, network and orientation helpers built on display metrics and ConnectivityManager. Width
 * and height come from the system display metrics and are then assigned by device class: phones
 * get the shorter side as width, tablets the longer, whatever the current rotation. isTablet
 * estimates the screen diagonal in inches from the activity's display and splits at 6.5 inches.
 * The aspect-ratio and per-column width helpers build on these results.
 */
package br.tv.horizonte.combate.vod.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    private static final String PREF_NAME = "CombatePlayUserPreferences";
    private static final String FIRST_ACCESS = "FIRST_ACCESS";

    /**
     * A phone reporting 1080x1920 in portrait or 1920x1080 in landscape returns 1080 both times; a
     * tablet reporting 1600x2560 returns 2560.
     */
    public static int getRealScreenWidth(Activity activity) {
        int width = 0;
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        if (screenWidth < screenHeight) {
            if (isTablet(activity)) {
                width = screenHeight;
            }else{
                width = screenWidth;
            }
        } else {
            if (isTablet(activity)) {
                width = screenWidth;
            } else {
                width = screenHeight;
            }
        }

        return width;
    }

    /**
     * Mirror of getRealScreenWidth: phones get the longer side and tablets the shorter, so a
     * 1080x1920 phone gives 1920.
     */
    public static int getRealScreenHeight(Activity activity) {
        int height = 0;
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        if (screenWidth < screenHeight) {
            if (isTablet(activity)) {
                height = screenWidth;
            }else{
                height = screenHeight;
            }
        } else {
            if (isTablet(activity)) {
                height = screenHeight;
            } else {
                height = screenWidth;
            }
        }

        return height;
    }

    public static boolean isTablet(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixels over dots per inch give each side in inches. At 1080x1920 with 400 dpi on both
        // axes that is 2.7 by 4.8, a diagonal of about 5.5, so not a tablet.
        float x = dm.heightPixels / dm.ydpi;
        float y = dm.widthPixels / dm.xdpi;
        double screenInches = Math.sqrt(y * y + x * x);// inches

        Log.d(TAG, "Screen inches " + String.valueOf(screenInches));  

        return (screenInches >= 6.5);
    }

    public static boolean isDeviceConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any non-null active network info counts as connected.
        boolean connected = (cm.getActiveNetworkInfo() != null);

        return connected;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks only at the Wi-Fi network type; true needs that network to exist and be connected.
        NetworkInfo wf = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return wf != null && wf.isConnected();
    }

    public static void setTabletOrientation(Activity activity){
        activity.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        Log.d(TAG, "LANDSCAPE ONLY");
    }

    public static float getNavigationHeight(Resources resources) {
        float navigationHeight = 0;

        // Looks up the platform's own dimension by name; 0 is returned when the resource id is not
        // found.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        if (resourceId > 0) {
            navigationHeight = resources.getDimensionPixelSize(resourceId);
        }

        return navigationHeight;
    }

    public static boolean hasNavBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // An id of 0 means the platform resource is absent, which counts as no navigation bar.
        return id > 0 && resources.getBoolean(id);
    }

    public static float getAspectRatio(Activity activity) {
        float aspectRatio = 0;
        float width = Resources.getSystem().getDisplayMetrics().widthPixels;
        float height = Resources.getSystem().getDisplayMetrics().heightPixels;
        float navigationHeight = 0;

        Resources resources = activity.getResources();
        if (hasNavBar(resources)) {
            navigationHeight = getNavigationHeight(resources);
        }

        // The long side plus the bar height, over the short side; 1080x1794 with a 126-pixel bar
        // gives 1920/1080, about 1.78.
        if (width < height) {
            aspectRatio = (height + navigationHeight) / width;
        } else {
            aspectRatio = (width + navigationHeight) / height;
        }

        return aspectRatio;
    }

    public static int getScreenWidthByPercent(Activity activity, float percent, int numberCols) {
        // Scales the device-class width by percent, then splits it among numberCols on tablets
        // only. Width 2560, percent 0.5 and 4 columns give 1280, then 320; a phone keeps the 1280
        // whole.
        int activityWidth = (int) (getRealScreenWidth(activity) * percent);

        return isTablet(activity) ? activityWidth / numberCols : activityWidth;
    }

    public static int pxToDp(int px, DisplayMetrics displayMetrics){
        int dpi = displayMetrics.densityDpi;

        float baseDensity = 160f;
        float ratio = dpi / baseDensity;

        // Divides by densityDpi/160 and rounds to the nearest integer; at 480 dpi the ratio is 3,
        // so 300 px becomes 100 dp.
        return Math.round(px / ratio);
    }
}
