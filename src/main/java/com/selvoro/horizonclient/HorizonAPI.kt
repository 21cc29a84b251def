/*
 * Sends batches of events to the tracking host after checking each event against a JSON schema
 * from the schemas host. send runs every event through schemaForEvent and the validator, wraps the
 * events that pass in a Batch and posts it as indented JSON. Responses from the schema fetch are
 * passed to parseHSID, which keeps the first hsid cookie it finds. Later posts send that value
 * back in their Cookie header.
 */
package com.selvoro.horizonclient

import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.Calendar
import java.util.UUID
import org.json.JSONObject

/**
 * clientUUID is random per instance unless passed in, so each new HorizonAPI reports as a
 * different client.
 */
internal class HorizonAPI @Throws(MalformedURLException::class) constructor(
    private val client: RestClient,
    private val userAgent: String,
    private val clientType: String = "Android",
    private val clientUUID: String = UUID.randomUUID().toString(),
    override var env: HorizonEnvironment = HorizonEnvironment.PROD
) : WithHorizonEnvironment {

    /**
     * Stays empty until a response carries an hsid cookie; while empty, the Cookie header still
     * sends "hsid=" with no value.
     */
    private var hsid = ""
    private val contentType = "application/json"
    /**
     * Hosts are read from env on each use, so assigning env later changes these URLs.
     */
    private val eventsBaseURL get() = env.horizonTrackHost
    private val validator =
        JSONSchemaValidator()
    private val schemasURL get() = URL("${env.horizonSchemasHost}/schemas")

    @Throws(SchemaNotFoundException::class, IOException::class)
    internal fun schemaForEvent(e: Event): String {
        // A new GET is made for every event, so a batch of n events costs n schema requests.
        val resp = client.get(schemasURL)
        // Any status of 300 or above is a failed fetch, not a missing schema.
        if (resp.code >= 300)  { throw IOException("Schemas answered ${resp.code}") }
        parseHSID(resp)

        val json = JSONObject(resp.body)
        // Schemas are keyed by id and version, e.g. id "login" with version 2 looks up "login-2".
        val schemaName = "${e.id}-${e.version}"
        if (!json.has(schemaName)) { throw SchemaNotFoundException(e) }
        return json.getJSONObject(schemaName).toString(4)
    }


    @Throws(SchemaNotFoundException::class, IOException::class)
    fun send(
        tenant: String,
        deviceGroup: String,
        identifier: String,
        token: String,
        events: List<Event>,
        batchTime: Calendar = Calendar.getInstance()
    ) {
        // An event that is invalid or has no schema is left out of the batch and only logged; a
        // failed schema fetch fails the whole send, so the dispatcher queues the batch again.
        val validatedEvents = events.filter { event ->
            try {
                val schema = schemaForEvent(event)
                validator.validate(schema, event.properties).run {
                    if (!isValid) {
                        val errorsEnumerated = errors.joinToString(",\n")
                        println(
                            "[JSONSchemaValidator] Errors:" + "\n" +
                                    errorsEnumerated +
                                    "\nnot in conform with " + schema + "\n"
                        )
                    }
                    isValid
                }
            } catch (e: IOException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
        // When no event passes validation, no request is made.
        if (validatedEvents.isEmpty()) return

        val batch = Batch(
            horizonClientUUID = clientUUID,
            horizonClientTenant = tenant,
            horizonClientType = clientType,
            horizonClientDeviceGroup = deviceGroup,
            horizonClientTs = batchTime.timeInMillis,
            actions = validatedEvents
        )
        val body = JSONObject(batch.toMap()).toString(4)
        val headers = mapOf(
            "Cookie" to (mapOf("hsid" to hsid, identifier to token).entries).joinToString(";"),
            "User-Agent" to userAgent
        )
        val eventsURL = URL("$eventsBaseURL/event/$tenant")
        client.post(eventsURL, contentType, body, headers, this::parseHSID)
    }

    // only the first session id received is kept
    private fun parseHSID(resp: RestClient.Response) {
        if (hsid.isNotEmpty()) return

        // The capture takes everything after "hsid=" to the end of the header; a missing header or
        // no match leaves hsid empty.
        hsid = resp.headers["Set-Cookie"]
            ?.let { Regex("hsid=(.*)").find(it) }
            ?.groupValues
            ?.last()
            ?: return
    }

    class SchemaNotFoundException(e: Event) : Exception("No schema found for event $e")

    /**
     * The fields are private and reach the payload only through the keys of toMap.
     */
    data class Batch(
        private val horizonClientUUID: String,
        private val horizonClientTenant: String,
        private val horizonClientType: String,
        private val horizonClientDeviceGroup: String,
        private val horizonClientTs: Long,
        private val actions: List<Event>
    ) {
        fun toMap(): Map<String, Any>? {
            return mapOf(
                "horizonClientType" to horizonClientType,
                "horizonClientUUID" to horizonClientUUID,
                "horizonClientTenant" to horizonClientTenant,
                "horizonClientTs" to horizonClientTs,
                "horizonClientDeviceGroup" to horizonClientDeviceGroup,
                "actions" to actions.map { it.toMap() }
            )
        }
    }
}
