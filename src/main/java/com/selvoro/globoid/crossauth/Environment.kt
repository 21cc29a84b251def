/*
 * Pairs each environment with the base host that login URLs start with.
 */
package com.selvoro.globoid.crossauth

enum class Environment(val flowHost: String) {
    PROD("https://login.prod.example"),
    QA("https://login.qa.example"),
    QA01("https://login.qa01.example"),
    MOCK("http://localhost:7089")
}
