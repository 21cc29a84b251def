/*
 * Checks a property map against a JSON Schema string and returns whether it passed, with every
 * violation message.
 */
package com.selvoro.horizonclient

import org.everit.json.schema.ValidationException
import org.everit.json.schema.loader.SchemaLoader
import org.json.JSONObject

class JSONSchemaValidator {

    data class Report(val isValid: Boolean, val errors: List<String>)

    fun validate(schema: String, properties: Map<String, Any?>): Report {
        /**
         * A malformed schema string throws here instead of producing a Report.
         */
        val schemaJson = JSONObject(schema)
        /**
         * The version key is removed, so the loader never sees it.
         */
        schemaJson.remove("version")
        val loader = SchemaLoader.load(schemaJson)
        val json = JSONObject(properties)
        var errors: List<String> = emptyList()
        val isValid = try {
            loader.validate(json)
            true
        } catch (e: ValidationException) {
            // allMessages also gathers nested violations, so one failure can yield several
            // entries.
            errors = e.allMessages
            false
        }
        return Report(isValid, errors)
    }
}
