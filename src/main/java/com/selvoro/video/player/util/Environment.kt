/*
 * Groups the base URLs of the player's back-end services with two analytics account identifiers
 * for one deployment environment. The companion holds five fixed instances and picks one from the
 * player options by name. Equality, hashing and toString cover all eight fields, including the two
 * private ones, so two instances built from the same strings compare equal.
 */
package com.selvoro.video.player.util

import io.clappr.player.base.Options

class Environment(val security: String, val video: String,
                  private val stats: String, private val thumb: String,
                  val horizon: String, val gaAccount: String,
                  val youboraAccount: String,
                  val router: String) {

  override fun equals(other: Any?): Boolean {
    // Reference check first, then a type check and field-by-field string equality.
    return if (this === other) true
    else {
      other is Environment &&
              security == other.security &&
              video == other.video &&
              stats == other.stats &&
              thumb == other.thumb &&
              horizon == other.horizon &&
              gaAccount == other.gaAccount &&
              youboraAccount == other.youboraAccount &&
              router == other.router
    }
  }

  override fun hashCode(): Int {
    // Chained with the usual 31 multiplier over the same fields equals compares, so equal
    // instances hash alike.
    var result = security.hashCode()
    result = 31 * result + video.hashCode()
    result = 31 * result + stats.hashCode()
    result = 31 * result + thumb.hashCode()
    result = 31 * result + horizon.hashCode()
    result = 31 * result + gaAccount.hashCode()
    result = 31 * result + youboraAccount.hashCode()
    result = 31 * result + router.hashCode()
    return result
  }

  override fun toString(): String {
    // Lists every field, private ones included.
    return "Environment(security=$security, video=$video, stats=$stats, " +
            "thumb=$thumb, horizon=$horizon, gaAccount=$gaAccount, " +
            "youboraAccount=$youboraAccount, router=$router)"
  }

  companion object {

    private val DEV = Environment(
            "https://security.video.dev.internal.example",
            "https://api.videoapi.dev.internal.example",
            "https://stats.video.dev.internal.example",
            "https://img.video.dev.internal.example",
            "",
            "GA_ACCOUNT_ID_A",
            "YOUBORA_ACCOUNT_DEV",
            "https://router.video.dev.internal.example")

    private val PRODUCTION = Environment(
            "https://security.video.vendor.example",
            "https://api.videoapi.example",
            "https://stats.video.vendor.example",
            "https://s0%d.video.imgcdn.example",
            "https://horizon.vendor.example",
            "GA_ACCOUNT_ID_B",
            "YOUBORA_ACCOUNT_PROD",
            "https://router.video.vendor.example")

    /**
     * Same six service values as PRODUCTION; only the two account identifiers differ.
     */
    private val TEST = Environment(
            "https://security.video.vendor.example",
            "https://api.videoapi.example",
            "https://stats.video.vendor.example",
            "https://s0%d.video.imgcdn.example",
            "https://horizon.vendor.example",
            "GA_ACCOUNT_ID_A",
            "YOUBORA_ACCOUNT_DEV",
            "https://router.video.vendor.example")

    /**
     * Empty horizon value here, as in DEV and INTERNAL_DEV; only PRODUCTION and TEST set one.
     */
    private val INTERNAL = Environment(
            "http://api.video.internal.example",
            "http://api.video.internal.example",
            "http://stats.video.vendor.example",
            "http://s0%d.video.imgcdn.example",
            "",
            "GA_ACCOUNT_ID_A",
            "YOUBORA_ACCOUNT_DEV",
            "https://router.video.dev.internal.example")

    private val INTERNAL_DEV = Environment(
            "http://api.video.dev.internal.example",
            "http://api.video.dev.internal.example",
            "http://stats.video.dev.internal.example",
            "http://img.video.dev.internal.example",
            "",
            "GA_ACCOUNT_ID_A",
            "YOUBORA_ACCOUNT_DEV",
            "https://router.video.dev.internal.example")

    fun fromOptions(options: Options): Environment {
      // Looked up by the ENVIRONMENT option's key; a value of any type is turned into its string
      // form.
      val option = options.options[EnvironmentOption.ENVIRONMENT.value]
      return if (option != null) {
        fromName(option.toString())
      } else {
        // An absent option means production.
        fromName("production")
      }
    }

    /**
     * Exact, case-sensitive match: any other name, e.g. "Production" or "staging", yields DEV
     * rather than PRODUCTION.
     */
    private fun fromName(string: String) = when (string) {
      "production" -> PRODUCTION
      "dev" -> DEV
      "test" -> TEST
      "internal" -> INTERNAL
      "internalDev" -> INTERNAL_DEV
      else -> DEV
    }
  }
}
