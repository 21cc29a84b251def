/*
 * Pairs each environment with its track and schemas hosts; NONE holds placeholder hosts.
 */
package com.selvoro.horizonclient

enum class HorizonEnvironment(val horizonTrackHost: String, val horizonSchemasHost: String) {
    PROD("https://track.prod.example", "https://schemas.prod.example"),
    QA("http://track.qa.example", "http://schemas.qa.example"),
    NONE("nowhere", "nowhere")
}
