/*
 * Holds static dialog helpers and a settings store backed by preferences. Most dialog methods
 * build an AlertDialog on the given activity and show it only while that activity exists and is
 * not finishing. showPopupAndRedirect instead shows its dialog with no such check and opens a URL
 * on confirm. UserUtils keeps one process-wide object whose SharedPreferences file is opened on
 * the first sharedInstance call, so that call (or register) must come before any getter or setter.
 * It stores first-play and tutorial flags, the chosen video quality, a review counter with the app
 * version, an IP string, the current video time and a cross-display flag.
 */
package br.tv.horizonte.combate.vod.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.analytics.GAListener;

import com.selvoro.video.player.PlayerOption;
import com.urbanairship.UAirship;

public class AlertUtils {

	/**
	 * The OK button has no listener, so tapping it only dismisses the dialog.
	 */
	public static void playbackFailed(Activity activity, String message) {

		if (activity != null && !activity.isFinishing()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity); 
			dialog.setTitle("Atenção");
			dialog.setMessage(message);
			dialog.setNegativeButton("OK", null);
			dialog.create().show();
		}
	}

	public static void loginErrorAlert(Activity context) {
		if (context != null && !context.isFinishing()) {
			new AlertDialog.Builder(context)
					.setTitle("Atenção")
					.setMessage(
							"Não foi possível realizar o login.")
					.setPositiveButton("OK", null)

					.create().show();
		}
	}

	/**
	 * The text comes from R.string.know_how; CONTINUAR runs the given listener and CANCELAR only
	 * dismisses.
	 */
	public static void cross(Activity context, String message, DialogInterface.OnClickListener listener) {
		if (context != null && !context.isFinishing()) {
			new AlertDialog.Builder(context)
				.setTitle("")
				.setMessage(context.getString(R.string.know_how))
				.setNegativeButton("CANCELAR", null)
				.setPositiveButton("CONTINUAR", listener)
				.create()
				.show();
		}
	}

	/**
	 * Not cancelable, so the user must choose a button. Yes opens url with ACTION_VIEW and then
	 * reports source through GAListener; if starting the activity throws, the report is skipped
	 * and only a debug line is logged. No calls listener.clickNegativeButton.
	 */
	public static void showPopupAndRedirect(final Context context, final String url, final String source, final OnClickDialogListener listener){
		new AlertDialog.Builder(context)
                .setTitle(R.string.title_warning)
                .setMessage(R.string.message_leaving_app)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        try {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            context.startActivity(intent);
							GAListener.getInstance(context).eventKnowHow(source);
                        } catch (Exception e) {
                            android.util.Log.d("MaterialDialog", "onClick Error");
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.clickNegativeButton();
                    }
                }).setCancelable(false)

                .show();
	}

	public static void connectionless(Activity context) {
		if (context != null && !context.isFinishing()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle("Atenção");
			dialog.setMessage(context.getResources().getString(R.string.without_connection_message));
			dialog.setNegativeButton("OK", null);
			dialog.create().show();
		}
	}

	public static class UserUtils {

		public static final String TAG = "UserUtils";

		private static final String PREF_NAME = "CombatePlayUserPreferences";

		private static final String KEY_FIRST_PLAY = "first_user_play";
		private static final String PREF_TUTORIAL_VIDEO_QUALITY_PLAYING = "tutorial_playing";
		private static final String PREF_QUALITY_OPTION = "quality_option";
		private static final String DISPLAYED_CROSS = "displayed_cross";

		public static final int RESET_REVIEW = -1;
		public static final int REQUEST_CODE_SUCCESS = 3025;
		public static final int RESPONSE_CODE_SUCCESS = 1;

		/**
		 * Both fields point to the same object once register has run; getInstance returns null
		 * before that.
		 */
		private static UserUtils sharedInstance;
		private static UserUtils instance;
		private static final String PREF_REVIEW_COUNT = "combate_review_count";
		private static final String PREF_REVIEW_VERSION_NAME = "combate_pref_review_version_name";
		private static final String PREF_IP = "combate_pref_ip";
		private SharedPreferences.Editor editor;
		/**
		 * Static and assigned only when sharedInstance first creates the object, so every instance
		 * method needs sharedInstance to have run once.
		 */
		private static SharedPreferences pref;

		public static UserUtils sharedInstance(Context context) {
			if (sharedInstance == null) {
				sharedInstance = new UserUtils();
				// Only the first caller's context opens the file; later calls reuse it.
				pref = context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
			}
			return sharedInstance;
		}

		public static void register(Context context) {
			instance = sharedInstance(context);
		}

		public static UserUtils getInstance() {
			return instance;
		}

		public void setFirstPlay() {
			editor = pref.edit();
			editor.putBoolean(KEY_FIRST_PLAY, false);
			editor.apply();
		}

		public boolean getFirstPlay() {
			return pref.getBoolean(KEY_FIRST_PLAY, true);
		}
		public boolean hasTutorialVideoQualityPlaying() {
			return pref.getBoolean(PREF_TUTORIAL_VIDEO_QUALITY_PLAYING, true);
		}

		public void saveTutorialVideoQualityPlaying() {
			editor = pref.edit();
			editor.putBoolean(PREF_TUTORIAL_VIDEO_QUALITY_PLAYING, false);
			editor.apply();
		}

		public void saveQualityOption(int qualityOption) {
			editor = pref.edit();
			// RESET_REVIEW (-1) removes the stored quality only when one exists. If none exists,
			// -1 falls to the else branch and is written, and quality() then reads it back as MAX.
			if (qualityOption == RESET_REVIEW && (pref != null) && (editor != null) && pref.contains(PREF_QUALITY_OPTION)){
				editor.remove(PREF_QUALITY_OPTION);
				editor.apply();
			} else if (editor != null){
				editor.putInt(PREF_QUALITY_OPTION, qualityOption);
				editor.apply();
			}
		}

		public PlayerOption.QualityOption quality() {
			int option = pref.getInt(PREF_QUALITY_OPTION, RESET_REVIEW);

			// Values above 2 count as unset, so only indexes 0 to 2 reach values(); a stored 1
			// returns values()[1], a stored 5 returns MAX.
			if (option > 2) option = -1;

			if (pref.contains(PREF_QUALITY_OPTION) && (option != RESET_REVIEW)) {
				return PlayerOption.QualityOption.values()[option];
			}

			return PlayerOption.QualityOption.MAX;
		}

		public boolean isAppReview() {
			int count = pref.getInt(PREF_REVIEW_COUNT, 0);
			// True only when the counter is exactly 5; counts past 5 report false.
			return count == 5;
		}

		public void setReviewCount(int value) {
			editor = pref.edit();
			// RESET_REVIEW sets the counter to 0, and any other value is added to it; a stored 3
			// plus 2 gives 5. Either way the version name is saved afterwards.
			if (RESET_REVIEW == value)
				editor.putInt(PREF_REVIEW_COUNT, 0);
			else
				editor.putInt(PREF_REVIEW_COUNT,
						pref.getInt(PREF_REVIEW_COUNT, 0) + value);
			editor.apply();

			setVersionName();
		}

		public void setVersionName() {
			editor = pref.edit();
			editor.putString(PREF_REVIEW_VERSION_NAME, getVersionName());
			editor.apply();
		}

		public String getPrefVersionName() {
			return pref.getString(PREF_REVIEW_VERSION_NAME, "");
		}

		public String getVersionName() {
			String versionName;
			try {
				// If the package info cannot be read, the last saved version name is used, so
				// setVersionName then rewrites the same value.
				versionName = UAirship.getPackageInfo().versionName;
			} catch (Exception e) {
				versionName = getPrefVersionName();
			}
			return versionName;
		}

		public String getIp() {
			return pref.getString(PREF_IP, "");
		}

		public void setIp(String ip) {
			editor = pref.edit();
			editor.putString(PREF_IP, ip);
			editor.apply();
		}

		public Long getCurrentVideoTime() {
			return pref.getLong("TIME_VIDEO", 0);
		}

		public void setCurrentVideoTime(double time) {
			editor = pref.edit();
			// Stored as the double's bit pattern; a reader of getCurrentVideoTime needs
			// Double.longBitsToDouble to get the time back. For 0.0 the bits are 0, which matches
			// the read default.
			editor.putLong("TIME_VIDEO", Double.doubleToLongBits(time));
			editor.apply();
		}

		public void setDisplayedCross(){
			editor = pref.edit();
			editor.putBoolean(DISPLAYED_CROSS, true);
			editor.apply();
		}

		public boolean getDisplayedCross(){
			return pref.getBoolean(DISPLAYED_CROSS, false);
		}

		public static final String CAST_GA_KEY = "ga";
		public static final String CAST_GA_PRODUCT = "productUA";
	}

	public interface OnClickDialogListener {
		public void clickPositiveButton();
		public void clickNegativeButton();
	}
}
