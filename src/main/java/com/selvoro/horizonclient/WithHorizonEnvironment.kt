/*
 * Exposes a settable HorizonEnvironment that selects a component's target hosts.
 */
package com.selvoro.horizonclient

interface WithHorizonEnvironment {
    var env: HorizonEnvironment
}
