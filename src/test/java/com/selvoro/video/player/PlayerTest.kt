/*
 * Robolectric tests that drive the Player against the servers StubServers starts: a plain media
 * URL, video IDs that are authorized and then tokenized, quality choice, errors, analytics hits,
 * ads, watch history, controls, seekbar thumbnails and a paused live stream. Each test builds its
 * player through play(). play() registers callbacks that append event names to events and then
 * configures the player with the given options. The tests then call idleUntil, which pumps the
 * main looper until a condition holds. The media-info provider set up in setUp records every data
 * source the shadowed media player opens and reports a 90.5 s duration. Advancing the emulated
 * clock by 91 s therefore plays any clip to its end.
 */
package com.selvoro.video.player

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper.getMainLooper
import android.widget.ImageView
import br.tv.horizonte.combate.vod.android.LoginScreen
import com.selvoro.globoidsdk.DeviceAccounts
import com.selvoro.globoidsdk.GloboIDManager
import com.selvoro.video.player.base.ErrorCode
import com.selvoro.video.player.base.PlayerEvent
import com.selvoro.video.player.playback.AndyExoplayerPlayback
import com.selvoro.video.player.playback.IdPlayback
import com.selvoro.video.player.plugin.MediaControl
import com.selvoro.video.player.plugin.container.ga.GAPlugin
import com.selvoro.video.player.plugin.control.SeekbarPlugin
import io.clappr.player.base.Callback
import io.clappr.player.base.ErrorInfo
import io.clappr.player.base.Event
import io.clappr.player.base.Options
import io.clappr.player.components.Playback
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.server.PlayerApi
import stubs.server.StubServers

/**
 * DeviceAccounts is registered as a Robolectric shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceAccounts::class])
class PlayerTest {

    companion object {
        /**
         * JvmStatic is needed because JUnit calls BeforeClass methods as static methods, so the
         * servers start once per class rather than once per test.
         */
        @BeforeClass @JvmStatic
        fun startServers() = StubServers.start()
    }

    /** The media the media player is asked to open (each plays 90.5 s). */
    private val opened = mutableListOf<DataSource>()
    /**
     * Event names in arrival order; an error event is stored as its name followed by a space and
     * the error code, so tests can tell the codes apart.
     */
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        // The provider runs each time the shadowed media player is given a data source. Recording
        // it here lets tests check the exact URL that was opened.
        ShadowMediaPlayer.setMediaInfoProvider {
            opened.add(it)
            // The arguments are the duration in milliseconds and a preparation delay of 0, so the
            // media is prepared at once and completes after 90 500 ms of emulated time.
            ShadowMediaPlayer.MediaInfo(90_500, 0)
        }
        io.clappr.player.Player.initialize(RuntimeEnvironment.getApplication()) // the Application's part
    }

    /** A player configured as the app does, recording the named events it reports. */
    private fun play(source: String, mimeType: String, vararg options: Pair<String, Any>, record: List<String> = emptyList()): Player {
        val player = Player()
        // An ErrorInfo under the ERROR key turns an entry into "name code", for example "error"
        // plus the AUTHENTICATION code; any other bundle, or a null one, records just the name.
        record.forEach { name -> player.on(name, Callback.wrap { bundle ->
            events.add(bundle?.getParcelable<ErrorInfo>(Event.ERROR.value)?.let { "$name ${it.code}" } ?: name)
        }) }
        // The options pairs become the option map. Configuring is the only step the tests take
        // before PLAYING arrives.
        player.configure(Options(source, mimeType, hashMapOf(*options)))
        return player
    }

    /**
     * Each pass runs the main looper's pending tasks and sleeps 20 ms, so work on other threads
     * can finish and post back. Passes continue for up to 10 s of wall time.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The condition is checked once more after the loop, so a timeout fails the test and lists
        // the events seen so far.
        assertTrue("timed out; events $events", condition())
    }

    /**
     * Throws if the player has no core or active playback yet, so tests read it only after
     * playback has started.
     */
    private val Player.playback: Playback get() = core!!.activePlayback!!

    @Test
    fun urlPlaysToTheEndThroughTheMediaPlayback() {
        val player = play("https://cdn.video.vendor.example/clip.mp4", "video/mp4",
            record = listOf(Event.READY.value, Event.PLAYING.value, Event.DID_COMPLETE.value))
        idleUntil { Event.PLAYING.value in events }
        assertTrue(player.playback is AndyExoplayerPlayback)
        // 91 s of emulated time passes the 90.5 s duration the provider reports, so the media
        // player completes and DID_COMPLETE follows.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(91))
        // The exact list also shows that each of the three events arrived only once.
        assertEquals(listOf(Event.READY.value, Event.PLAYING.value, Event.DID_COMPLETE.value), events)
    }

    @Test
    fun videoIdIsAuthorizedThenItsTokenizedStreamPlays() {
        // With IdPlayback's MIME type, "1001" is a video ID to authorize. Ads are disabled so
        // PLAYING is the content itself.
        val player = play("1001", IdPlayback.MIME_TYPE, PlayerOption.DISABLE_ADS.value to true,
            record = listOf(PlayerEvent.AUTHORIZED.value, Event.PLAYING.value))
        idleUntil { Event.PLAYING.value in events }
        assertEquals(listOf(PlayerEvent.AUTHORIZED.value, Event.PLAYING.value), events)
        // The title comes from the video info that the authorization step fetched.
        assertEquals("Pereira x Hill", (player.playback as IdPlayback).videoInfo!!.title)
        // akamai: the token itself, with the "h=" form the resource's hash key asks for
        assertEquals(DataSource.toDataSource("https://cdn.video.vendor.example/1001/master.mp4?h=t1001-anonymous&k=app"), opened.last())
    }

    @Test
    fun theStreamOfTheChosenQualityPlays() {
        play("1001", IdPlayback.MIME_TYPE, PlayerOption.DISABLE_ADS.value to true,
            PlayerOption.VIDEO_QUALITY.value to PlayerOption.QualityOption.LOW.value, record = listOf(Event.PLAYING.value))
        idleUntil { Event.PLAYING.value in events }
        // Asking for LOW swaps master.mp4 for low.mp4; the token parameters stay the same as in
        // the master-stream test.
        assertEquals(DataSource.toDataSource("https://cdn.video.vendor.example/1001/low.mp4?h=t1001-anonymous&k=app"), opened.last())
    }

    @Test
    fun subscriberVideoWithTheAccountTokenPlaysHashedForItsUser() {
        // Video 1002 needs the signed-in session, which the error test below shows failing without
        // a token.
        play("1002", IdPlayback.MIME_TYPE, PlayerOption.TOKEN.value to subscriber(), record = listOf(Event.PLAYING.value))
        idleUntil { Event.PLAYING.value in events }
        // globo CDN: MD5 of the token; user-required: user and closed ("F") flags
        assertEquals(DataSource.toDataSource("https://cdn.video.vendor.example/1002/master.mp4" +
            "?h=${md5("t1002-a7f1c0de-0001")}&u=a7f1c0de-0001&a=F&k=app"), opened.last())
    }

    @Test
    fun refusedOrUnknownVideosEndInTheirErrorCodes() {
        // The two players run at once, so the errors may arrive in either order; hence the set
        // comparison after waiting for exactly two entries.
        play("1002", IdPlayback.MIME_TYPE, record = listOf(Event.ERROR.value))
        play("9999", IdPlayback.MIME_TYPE, record = listOf(Event.ERROR.value))
        idleUntil { events.size == 2 }
        assertEquals(setOf("error ${ErrorCode.AUTHENTICATION}", "error ${ErrorCode.VIDEO_NOT_FOUND}"), events.toSet())
    }

    @Test
    fun googleAnalyticsGetsStartThenPauseWithTheVideosDimensions() {
        val player = play("1001", IdPlayback.MIME_TYPE, PlayerOption.DISABLE_ADS.value to true,
            PlayerOption.GA_PRODUCT_UA.value to "UA-PRODUCT-1", record = listOf(Event.PLAYING.value))
        idleUntil { Event.PLAYING.value in events }
        // Pausing sends the second hit, after the start hit sent when playback began.
        player.pause()
        // single() also asserts that the active container holds exactly one GAPlugin.
        val ga = player.core!!.activeContainer!!.plugins.filterIsInstance<GAPlugin>().single()
        val hits = ga.trackers.last().getTracker().hits
        // Each hit is a map of parameter names; "&ea" holds the action, read here in send order.
        assertEquals(listOf("start", "pause"), hits.map { it["&ea"] })
        assertEquals("UA-PRODUCT-1", hits[0]["&tid"])
        assertEquals("1001", hits[0]["&cd102"])
        assertEquals("full", hits[0]["&cd107"]) // kind "Episode"
        assertEquals("1.0", hits[0]["&cm100"]) // start counted
        // The counter is on the start hit only.
        assertEquals(null, hits[1]["&cm100"])
    }

    @Test
    fun adsStandInFrontOfTheContentThenItPlays() {
        // Ads are left enabled here, so the ad events are recorded along with PLAYING.
        val player = play("1001", IdPlayback.MIME_TYPE,
            record = listOf(PlayerEvent.WILL_PLAY_AD.value, PlayerEvent.DID_COMPLETE_AD.value, Event.PLAYING.value))
        idleUntil { Event.PLAYING.value in events }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10)) // the ad request follows READY; the IMA stand-in has no ad
        // PLAYING arrives twice: first for the content, then again once the ad break completes and
        // the content resumes.
        idleUntil { events.count { it == Event.PLAYING.value } == 2 }
        assertEquals(listOf(Event.PLAYING.value, PlayerEvent.WILL_PLAY_AD.value, PlayerEvent.DID_COMPLETE_AD.value,
            Event.PLAYING.value), events)
        // The ad break does not replace the active playback.
        assertTrue(player.playback is IdPlayback)
    }

    @Test
    fun horizonHearsThePlayAndWatchHistoryTheEnd() {
        play("1001", IdPlayback.MIME_TYPE, PlayerOption.DISABLE_ADS.value to true, record = listOf(Event.DID_COMPLETE.value))
        // Waits for the history server to record a hit for this video whose play_total is "1".
        idleUntil { PlayerApi.horizonHits().any { it["object"] == "video:1001" && it["play_total"] == "1" } }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(91))
        // After the clip has played to its end, the entry the server keeps under "3001" must be
        // marked fully watched.
        idleUntil { PlayerApi.watched("3001")?.get("fully_watched")?.asBoolean == true }
        assertEquals("watch", PlayerApi.horizonHits().first { it["object"] == "video:1001" }["type"])
    }

    @Test
    fun mediaControlAsksForFullscreenAndSeekbarSeeks() {
        val player = play("https://cdn.video.vendor.example/clip.mp4", "video/mp4", record = listOf(Event.REQUEST_FULLSCREEN.value))
        // Only REQUEST_FULLSCREEN is recorded, so readiness is read from the playback state
        // instead of from events.
        idleUntil { player.core?.activePlayback?.state == Playback.State.PLAYING }
        player.core!!.plugins.filterIsInstance<MediaControl>().single().fullscreenButton.performClick()
        val seekbar = player.core!!.plugins.filterIsInstance<SeekbarPlugin>().single().seekBar
        // Setting the progress alone does not seek. The wait below expects 500 to land at least 45
        // s into the 90.5 s clip, about its half.
        seekbar.progress = 500
        // The seek is made when the bar's listener sees the touch end, which the shadow lets the
        // test call directly.
        shadowOf(seekbar).onSeekBarChangeListener.onStopTrackingTouch(seekbar)
        idleUntil { player.playback.position >= 45.0 }
        // The click sent the fullscreen request once, and the seek added no recorded event.
        assertEquals(listOf(Event.REQUEST_FULLSCREEN.value), events)
    }

    @Test
    fun seekbarPreviewShowsTheThumbnailOfThatPoint() {
        val player = play("1001", IdPlayback.MIME_TYPE, PlayerOption.DISABLE_ADS.value to true, record = listOf(Event.PLAYING.value))
        idleUntil { Event.PLAYING.value in events }
        val seekbar = player.core!!.plugins.filterIsInstance<SeekbarPlugin>().single()
        // fromUser set to true makes the change look like a drag, which is what shows the
        // thumbnail preview.
        shadowOf(seekbar.seekBar).onSeekBarChangeListener.onProgressChanged(seekbar.seekBar, 500, true)
        val thumbnail = seekbar.thumbseekView.findViewById<ImageView>(R.id.thumbImageView)
        idleUntil { // the tile of the video's sprite for that minute; Picasso hands decoded images over 200 ms apart
            // Each pass advances the emulated clock by 200 ms before checking whether a decoded
            // bitmap has arrived.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200))
            thumbnail.drawable is BitmapDrawable
        }
    }

    @Test
    fun liveStreamPausedTooLongIsStoppedAndPlaysAgainOnPlay() {
        // Live stream 2001 is opened with the signed-in session.
        val player = play("2001", IdPlayback.MIME_TYPE, PlayerOption.TOKEN.value to subscriber(),
            record = listOf(Event.PLAYING.value, Event.DID_STOP.value))
        idleUntil { Event.PLAYING.value in events }
        player.pause()
        // 61 s of emulated pause is long enough for the player to stop the stream, which shows up
        // as DID_STOP between the two PLAYING events.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61))
        // Playing after the stop starts the stream again, giving the second PLAYING.
        player.play()
        idleUntil { events.count { it == Event.PLAYING.value } == 2 }
        assertEquals(listOf(Event.PLAYING.value, Event.DID_STOP.value, Event.PLAYING.value), events)
    }

    /** The GLBID of the session that the login service opens for a subscriber, signed in through the login screen. */
    private fun subscriber(): String {
        LoginScreen.createFacebookProvider()
        // Signs in with a fresh Activity taken through its full Robolectric lifecycle as the
        // screen's host.
        LoginScreen.logIn(Robolectric.buildActivity(Activity::class.java).setup().get(), "ana@combate.example", "combate123")
        // The returned GLBID is what the TOKEN option carries.
        return GloboIDManager.getInstance().getLoggedUser(RuntimeEnvironment.getApplication()).glbId
    }

    /**
     * Each digest byte is written as two lower-case hex digits (byte 0x0a gives "0a"), so the
     * 16-byte digest becomes the 32-character value expected in the h parameter.
     */
    private fun md5(text: String) = java.security.MessageDigest.getInstance("MD5").digest(text.toByteArray())
        .joinToString("") { "%02x".format(it) }
}

