/*
 * Robolectric tests of the player screens against stub servers, reusing MetadadosActivityTest's
 * login, open, midia, app and waitFor. Each test builds a player from an intent, some taken from a
 * metadata page's play click. It then waits until ShadowVideoView has been given a URI and checks
 * the stream address, the progress reported on leaving, or the refusal message. The live test sets
 * stubs.vod.aovivo and clears it in finally, so a failure cannot leave it set.
 */
package br.tv.horizonte.vod.padrao.android;

import static br.tv.horizonte.vod.padrao.android.MetadadosActivityTest.app;
import static br.tv.horizonte.vod.padrao.android.MetadadosActivityTest.login;
import static br.tv.horizonte.vod.padrao.android.MetadadosActivityTest.open;
import static br.tv.horizonte.vod.padrao.android.MetadadosActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import br.tv.horizonte.vod.padrao.android.client.ApiClient;
import br.tv.horizonte.vod.padrao.android.vo.Midia;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class PlayerVideoActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Started once per class.
        StubServers.start();
    }

    /** Play from the metadata page; the pre-roll gives no ad, the stream plays, and leaving reports 30 s of 120 s as 25 %. */
    @Test
    public void playFromMetadataReportsProgress() throws Exception {
        login();
        MetadadosActivity page = open("203");
        page.findViewById(R.id.imageViewMetadadosPlay).performClick();
        // Reusing the page's own intent gives the player exactly the extras the page sends.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayerVideoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlayerVideoActivity> player = Robolectric.buildActivity(PlayerVideoActivity.class, intent).setup();
        VideoView view = player.get().findViewById(R.id.videoViewPlayer);
        ShadowVideoView video = shadowOf(view);
        // The URI is set asynchronously, after authorisation.
        waitFor(() -> video.getVideoURIString() != null);
        assertEquals("http://localhost:8081/videos/203.m3u8", video.getVideoURIString());
        video.setDuration(120000);
        // 30000 of 120000 ms is 30/120, so 25.0 %.
        view.seekTo(30000);
        player.pause();
        // Polls the server for user 1001 until the progress that the pause sent is stored.
        waitFor(() -> ApiClient.buscaProgresso(page, "203", 1001).getResultado() == 25.0);
    }

    /** A video of the live event (its page opened with idAoVivo, as the live screen's cards do) plays by its Globo Videos id. */
    @Test
    public void liveEventVideoPlays() throws Exception {
        login();
        Midia midia = MetadadosActivityTest.midia("102");
        // "" + turns the Globo Videos id into the String extra that the live cards pass.
        Intent card = new Intent(app(), MetadadosActivity.class).putExtra("midia", midia).putExtra("idAoVivo", "" + midia.getIdGloboVideos());
        MetadadosActivity page = Robolectric.buildActivity(MetadadosActivity.class, card).setup().get();
        page.findViewById(R.id.imageViewMetadadosPlay).performClick();
        PlayerVideoActivity player = Robolectric.buildActivity(PlayerVideoActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoViewPlayer));
        waitFor(() -> video.getVideoURIString() != null);
        assertEquals("http://localhost:8081/videos/aovivo-5102.m3u8", video.getVideoURIString());
    }

    /** The native player (use_player_nativo) plays an open media for a logged-out user, as MetadadosFragment starts it. */
    @Test
    public void nativePlayerPlaysOpenMediaLoggedOut() throws Exception {
        app().initUsuario();
        // initUsuario without login leaves the user logged out.
        Intent intent = new Intent(app(), NativePlayerVideoActivity.class).putExtra("midia", MetadadosActivityTest.midia("211"));
        NativePlayerVideoActivity player = Robolectric.buildActivity(NativePlayerVideoActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoViewPlayer));
        waitFor(() -> video.getVideoURIString() != null);
        assertEquals("http://localhost:8081/videos/211.m3u8", video.getVideoURIString());
    }

    /** A live check is authorised by its midia_aovivo_id; once the event is off the air the check refuses: the video stops, the reason shows. */
    @Test
    public void liveStopsWhenTheCheckRefuses() throws Exception {
        login();
        Intent intent = new Intent(app(), PlayerVideoActivity.class).putExtra("idAoVivo", "9001").putExtra("tituloEvento", "UFC Rio");
        ActivityController<PlayerVideoActivity> player = Robolectric.buildActivity(PlayerVideoActivity.class, intent).setup();
        ShadowVideoView video = shadowOf((VideoView) player.get().findViewById(R.id.videoViewPlayer));
        waitFor(() -> video.getVideoURIString() != null);
        // Authorised with Long.MIN_VALUE as the media id and Double.MIN_VALUE as progress, by the
        // live id 9001.
        assertTrue(ApiClient.checkPlayback(player.get(), String.valueOf(Long.MIN_VALUE), Session.USER, Double.MIN_VALUE, 9001).getAutorizado());
        // Set before the pause, so the check that follows sees the event off the air.
        System.setProperty("stubs.vod.aovivo", "false");
        try {
            player.pause();
            TextView mensagem = player.get().findViewById(R.id.textViewPlayerMensagem);
            waitFor(() -> mensagem.getText().length() > 0);
            assertEquals("Transmissão não encontrada", mensagem.getText().toString());
            // The refusal also stops the video, not only the message.
            assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        } finally {
            System.clearProperty("stubs.vod.aovivo");
        }
    }

    /** Not authorised (a closed media with nobody logged in): the player shows the server's reason and plays nothing. */
    @Test
    public void notAuthorisedShowsReason() throws Exception {
        app().initUsuario();
        // Media 212 is closed, and nobody is logged in.
        Intent intent = new Intent(app(), PlayerVideoActivity.class).putExtra("midia", MetadadosActivityTest.midia("212"));
        PlayerVideoActivity player = Robolectric.buildActivity(PlayerVideoActivity.class, intent).setup().get();
        TextView mensagem = player.findViewById(R.id.textViewPlayerMensagem);
        waitFor(() -> mensagem.getText().length() > 0);
        assertEquals("Conteúdo exclusivo para assinantes. Faça o login.", mensagem.getText().toString());
        // No URI was ever set, so nothing played.
        assertNull(shadowOf((VideoView) player.findViewById(R.id.videoViewPlayer)).getVideoURIString());
    }
}
