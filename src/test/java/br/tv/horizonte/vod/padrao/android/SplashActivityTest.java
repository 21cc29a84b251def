/*
 * Drives SplashActivity against the stub servers with a chosen installed version code, follows it
 * to the MainActivity intent it starts, then checks what MainActivity does with that intent. The
 * helper splash sets the version, waits for the splash to close and returns the started intent.
 * The helper atualizacao searches Robolectric's record of shown dialogs for the update prompt.
 * Each test covers one answer of the version check: a forced update, the current version, and a
 * check that fails.
 */
package br.tv.horizonte.vod.padrao.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

/** The older screens' start: the version check of data/avc/apps.json (app 20, current 100071), then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        // The splash's version check calls these servers, so they are started before any activity
        // of the class is built.
        StubServers.start();
    }

    /** Starts SplashActivity as installed with this version code (0: the manifest's) and gives the intent it opens. */
    static Intent splash(int versionCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (versionCode != 0) {
            // Only the package info kept by the package manager's shadow is changed, so the splash
            // reads this code as the installed one; with 0 the manifest's own code stays.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // isFinishing is polled through MainActivityTest.waitFor rather than read once, so the
        // next started activity is taken only after the splash has closed.
        MainActivityTest.waitFor(splash::isFinishing);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    /** The update dialog that MainActivity shows (its title starts "Atualização"), or null. */
    static AlertDialog atualizacao() {
        // getShownDialogs also lists dialogs already dismissed or shown by earlier steps, so a
        // match needs both isShowing and the title prefix.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            CharSequence title = shadowOf(dialog).getTitle();
            if (dialog.isShowing() && title != null && title.toString().startsWith("Atualização")) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void criticalVersionMustBeUpdated() throws Exception {
        Intent main = splash(100020); // level 2 of the data
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        AlertDialog dialog = atualizacao();
        assertEquals(home.getString(R.string.atualizacao_disponivel_obrigatoria), shadowOf(dialog).getTitle());

        // The negative button of the mandatory prompt ends the app. Idling the main looper runs
        // the click's posted work before isFinishing is read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void currentVersionShowsNoDialog() throws Exception {
        Intent main = splash(0);
        // For the current version the splash adds versaoAtualizada, and MainActivity then shows no
        // prompt and stays open.
        assertTrue(main.hasExtra("versaoAtualizada"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertNull(atualizacao());
        assertFalse(home.isFinishing());
    }

    @Test
    public void failedCheckStillOpensHome() throws Exception {
        Intent main = splash(100072); // above the current version: the server answers an error
        // A failed check adds neither version extra, yet MainActivity still opens with no prompt.
        assertFalse(main.hasExtra("versao") || main.hasExtra("versaoAtualizada"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertNull(atualizacao());
        assertFalse(home.isFinishing());
    }
}
