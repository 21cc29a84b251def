/*
 * Checks AVCInteractor against the servers that StubServers starts. Each test builds an interactor
 * from the Robolectric application and calls check, which runs execute and waits for either
 * callback. The tests cover how an answer maps to an AVCLevel, a redirect and the ads flag, that
 * isAdsEnabled on the interactor follows the answer, and how a server error differs from a failed
 * call.
 */
package br.com.alsavel.avcapiclient.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.alsavel.avcapiclient.domain.level.AVCEntity;
import br.com.alsavel.avcapiclient.domain.level.AVCLevel;
import br.com.alsavel.avcapiclient.domain.redirect.AVCRedirectType;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AVCInteractorTest {

    /**
     * Same platform for every execute call; only app and version vary between cases.
     */
    private static final int PLATFORM = 1;

    /**
     * Once for the class, before any test sends a request.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    /** Runs one check against the stub server; returns the AVCEntity, or the failure message as a String. */
    private Object check(AVCInteractor interactor, int app, int version) throws InterruptedException {
        // A one-element array, so the anonymous callback can write the result; it stays null until
        // a callback runs.
        final Object[] result = new Object[1];
        interactor.execute(PLATFORM, app, version, "1.0", new AVCCallback() {
            @Override
            public void onSuccess(AVCEntity avcEntity) {
                // Both callbacks assert they are delivered on the main looper; an answer on
                // another thread fails the test.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                result[0] = avcEntity;
            }

            @Override
            public void onFailure(String errorMessage) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                result[0] = "failure: " + errorMessage;
            }
        });
        // Up to 500 rounds of a 20 ms sleep plus an idle of the main looper, about 10 s; idle runs
        // the callbacks posted there, and the loop stops as soon as one has set the result.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer in 10 s", result[0]);
        return result[0];
    }

    private AVCInteractor create() {
        return new AVCInteractor.Builder().create(RuntimeEnvironment.getApplication());
    }

    @Test
    public void olderVersionGetsItsLevelAndTheStoreRedirect() throws Exception {
        AVCInteractor interactor = create();
        // App 20 at version 100050: MEDIUM, with a redirect of type APP whose path is a package
        // name, and ads on.
        AVCEntity entity = (AVCEntity) check(interactor, 20, 100050);
        assertEquals(AVCLevel.MEDIUM, entity.avcLevel);
        assertEquals("Uma nova versão está disponível.", entity.message);
        assertEquals(AVCRedirectType.APP, entity.redirectEntity.type);
        assertEquals("br.tv.horizonte.combate.vod.android", entity.redirectEntity.path);
        assertEquals("Combate", entity.redirectEntity.productName);
        assertTrue(entity.isAdsEnabled);
        assertTrue(interactor.isAdsEnabled());
    }

    @Test
    public void levelsMapInOrderAndASiteUrlWinsOverTheStore() throws Exception {
        AVCInteractor interactor = create();
        // For app 20, older versions get stronger levels: 5 gets DEATH, 100070 SIMPLE, 100071
        // UP_TO_DATE, and the up-to-date answer has no redirect.
        assertEquals(AVCLevel.DEATH, ((AVCEntity) check(interactor, 20, 5)).avcLevel);
        assertEquals(AVCLevel.SIMPLE, ((AVCEntity) check(interactor, 20, 100070)).avcLevel);
        AVCEntity current = (AVCEntity) check(interactor, 20, 100071);
        assertEquals(AVCLevel.UP_TO_DATE, current.avcLevel);
        assertNull(current.redirectEntity);

        // App 21 answers with a site URL, so the redirect is SITE; ads are off, and the
        // interactor's own flag reads false after this answer.
        AVCEntity site = (AVCEntity) check(interactor, 21, 120);
        assertEquals(AVCLevel.CRITICAL, site.avcLevel);
        assertEquals(AVCRedirectType.SITE, site.redirectEntity.type);
        assertEquals("http://combate.example/app", site.redirectEntity.path);
        assertFalse(site.isAdsEnabled);
        assertFalse(interactor.isAdsEnabled());
    }

    @Test
    public void serverErrorCountsAsUpToDateAndAFailedCallAsFailure() throws Exception {
        AVCInteractor interactor = create();
        // For app 999 the server answers with an error, yet onSuccess still runs: UP_TO_DATE, ads
        // on, no redirect.
        AVCEntity unknownApp = (AVCEntity) check(interactor, 999, 1);
        assertEquals(AVCLevel.UP_TO_DATE, unknownApp.avcLevel);
        assertTrue(unknownApp.isAdsEnabled);
        assertNull(unknownApp.redirectEntity);

        // a path the server does not know: HTTP 404, no body
        assertTrue(check(interactor, 20, -1) instanceof String);
    }
}
