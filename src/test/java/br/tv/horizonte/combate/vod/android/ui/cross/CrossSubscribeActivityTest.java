/*
 * Checks the cross-subscribe offer that ScreenUtils.gotoCrossSubscriberIfNeeded starts from a bare
 * host Activity. A signed-in user gets no offer. Otherwise, offer() checks the request code and
 * the target of the started intent and builds the offer from that intent. From the offer, close
 * ends it canceled, a login through it ends it with RESULT_OK once it finishes, and the know-how
 * link opens the site.
 */
package br.tv.horizonte.combate.vod.android.ui.cross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import br.tv.horizonte.combate.vod.android.LoginScreen;
import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.utils.ScreenUtils;

import com.selvoro.globoidsdk.DeviceAccounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cross-subscribe offer, as ScreenUtils.gotoCrossSubscriberIfNeeded starts it from a screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAccounts.class)
public class CrossSubscribeActivityTest {

    private Activity host;

    @Before
    public void host() throws Exception {
        // Each test gets a fresh host, so every activity it has started comes from that test
        // alone.
        LoginScreen.createFacebookProvider();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private CrossSubscribeActivity offer() {
        ScreenUtils.gotoCrossSubscriberIfNeeded(host);
        // peek leaves the intent queued, so getNextStartedActivity on the next line takes the same
        // one.
        assertEquals(100, shadowOf(host).peekNextStartedActivityForResult().requestCode);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CrossSubscribeActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CrossSubscribeActivity.class, started).setup().get();
    }

    @Test
    public void notOfferedToASignedInUser() {
        LoginScreen.logIn(host, "bruno@combate.example", "combate456");
        // Once the user is signed in the call must start nothing, so the host's queue stays empty.
        ScreenUtils.gotoCrossSubscriberIfNeeded(host);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void closeEndsItCanceled() {
        CrossSubscribeActivity cross = offer();
        cross.findViewById(R.id.cross_close).performClick();
        assertTrue(cross.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cross).getResultCode());
    }

    @Test
    public void aLoginThroughItEndsItOk() {
        CrossSubscribeActivity cross = offer();
        cross.findViewById(R.id.cross_login).performClick();
        LoginScreen.fillIn(cross, "bruno@combate.example", "combate456");
        // The screen only finishes after the login completes in the background, so until waits for
        // it.
        LoginScreen.until(cross::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cross).getResultCode());
    }

    @Test
    public void knowHowOpensTheSite() {
        CrossSubscribeActivity cross = offer();
        cross.findViewById(R.id.cross_know_how).performClick();
        Intent site = shadowOf(cross).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://localhost:8085/como-assinar", site.getDataString());
    }
}
