/*
 * Checks the event client's queue and dispatch against a stub collector. Events sent through the
 * app-wide AndroidHorizonClient are batched by a ticker on the main looper and posted to
 * HorizonDispatcher, which records batches per tenant. Each end-to-end test initialises the
 * singleton with its own tenant, so batches from another test cannot be taken for its own. The
 * other tests build an EventsRepository with in-memory storage and drive it or a Dispatcher
 * directly, covering expiry and a failed schema fetch.
 */
package com.selvoro.horizonclient

import android.os.Looper
import java.net.URL
import java.time.Duration
import java.util.Calendar
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.HorizonDispatcher
import stubs.server.StubServers

@RunWith(RobolectricTestRunner::class)
class HorizonClientTest {

    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = StubServers.start()
    }

    /**
     * Hands the same user key and id to the callback at once on every call.
     */
    private val tracker = object : UserTracker {
        override fun getUser(fn: (String, String) -> Unit) = fn("glb_uid", "anon-1")
    }

    /** The client as the app sets it up, for a tenant of its own. */
    private fun client(tenant: String): AndroidHorizonClient {
        AndroidHorizonClient.initialize(RuntimeEnvironment.getApplication(), tenant, "mobile", tracker)
        // AndroidHorizonClient is an object, so the returned client is the same instance just
        // initialised for this tenant.
        return AndroidHorizonClient
    }

    /** Lets the ticker fire once, then waits for the collector's first batch; returns its actions. */
    private fun firstBatch(tenant: String): List<JSONObject> {
        // Moves the looper clock forward by one dispatch interval so the ticker's scheduled run
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HorizonClient.DISPATCH_INTERVAL_MILLIS))
        var i = 0
        // The post happens on another thread, so this waits up to 500 × 20 ms, about 10 seconds,
        // for the first batch to arrive.
        while (HorizonDispatcher.batches(tenant).isEmpty() && i++ < 500) Thread.sleep(20)
        val batch = JSONObject(HorizonDispatcher.batches(tenant).first())
        // Confirms the batch came from the tenant this test set up.
        assertEquals(tenant, batch.getString("horizonClientTenant"))
        val actions = batch.getJSONArray("actions")
        return (0 until actions.length()).map { actions.getJSONObject(it) }
    }

    /** The client's queue, kept in memory only. */
    private fun memoryRepository(): EventsRepository {
        // persist does nothing and recover returns nothing, so no events carry over between tests
        // through storage.
        val storage = object : EventsStorage {
            override fun persist(events: Collection<Event>) = Unit
            override fun recover(): Collection<Event> = emptyList()
        }
        // Uses the client's own limits, so expiry and retention behave as in the app.
        return EventsRepository(storage, HorizonClient.MAX_RETAINED_EVENTS, HorizonClient.EVENTS_EXPIRY_IN_MINUTES)
    }

    @Test
    fun queuedEventsGoToTheCollectorInOneBatch() {
        val horizon = client("combate")
        horizon.send("video-play", "1", "video", "mobileapp://vod", mapOf("title" to "UFC 300", "position" to 42))
        horizon.send("screen-view", "2", "screen", "mobileapp://home", mapOf("screen" to "home"))

        val actions = firstBatch("combate")
        assertEquals(listOf("video-play", "screen-view"), actions.map { it.getString("id") })
        assertEquals("UFC 300", actions[0].getJSONObject("properties").getString("title"))
    }

    @Test
    fun anExpiredEventIsDroppedAndTheFreshOneStillGoesOut() {
        val repository = memoryRepository()
        // The test relies on the repository's expiry being shorter than two hours.
        val twoHoursAgo = Calendar.getInstance().also { it.add(Calendar.HOUR, -2) }
        repository.register(Event("video-play", "1", "video", "mobileapp://vod", emptyMap(), "0.3.0", twoHoursAgo))
        repository.register(Event("screen-view", "2", "screen", "mobileapp://home", emptyMap()))

        assertEquals(listOf("screen-view"), repository.nextAvailableEvents(HorizonClient.MAX_EVENTS_TO_DISPATCH).map { it.id })
    }

    @Test
    fun aBatchWhoseSchemasCannotBeFetchedIsQueuedAgain() {
        val repository = memoryRepository()
        repository.register(Event("screen-view", "2", "screen", "mobileapp://home", mapOf("screen" to "home")))
        // Every GET answers 503, and post never calls back, so no batch can reach the collector.
        val outage = object : RestClient {
            override fun get(url: URL) = RestClient.Response(503, "Service Unavailable")
            override fun post(url: URL, contentType: String, body: String, headers: Map<String, String>,
                              callback: (RestClient.Response) -> Unit) = Unit
        }
        // Calls dispatch directly; no ticker is involved.
        Dispatcher("combate", "mobile", tracker, repository, HorizonAPI(outage, "test"), HorizonClient.MAX_EVENTS_TO_DISPATCH).dispatch()

        // The event stays queued after the failed schema fetch.
        assertEquals(listOf("screen-view"), repository.asList().map { it.id })
    }

    @Test
    fun eventThatFailsItsSchemaIsLeftOut() {
        val horizon = client("schema-check")
        // The negative position is the value this test expects the schema check to reject, while
        // the second event passes.
        horizon.send("video-play", "1", "video", "mobileapp://vod", mapOf("position" to -1))
        horizon.send("screen-view", "2", "screen", "mobileapp://live", mapOf("screen" to "live"))

        val actions = firstBatch("schema-check")
        assertEquals(listOf("screen-view"), actions.map { it.getString("id") })
    }
}
