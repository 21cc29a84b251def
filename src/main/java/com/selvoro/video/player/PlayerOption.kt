/*
 * Maps each player option and video quality level to the string key or value used in the options
 * map.
 */
package com.selvoro.video.player

import android.support.annotation.Keep

@Keep
enum class PlayerOption(val value: String) {
    TOKEN("token"),
    LATITUDE("latitude"),
    LONGITUDE("longitude"),
    PAY_TV_SERVICE_PROVIDER("payTvServiceProvider"),
    DAX_EXTRAS("daxExtras"),
    HORIZON_EXTRAS("horizonExtras"),
    AD_UNIT("adUnit"),
    AD_CUSTOM_DATA("adCustomData"),
    DISABLE_ADS("disableAds"),
    AD_ACCOUNT("adAccount"),
    AD_CMS("adCms"),
    GA_PRODUCT_UA("gaProductUA"),
    GA_CLIENT_ID("gaClientId"),
    GA_EXTRAS("gaExtras"),
    VIDEO_QUALITY("videoQuality"),
    ALLOW_RESTRICTED_CONTENT("allowRestrictedContent");

    @Keep
    enum class QualityOption(val value: String) {
        LOW("low"),
        MID("mid"),
        HIGH("high"),
        MAX("max");

        companion object {

            /**
             * Matches exactly and is case-sensitive: "high" gives HIGH, while "HIGH" or an unknown
             * name gives null.
             */
            fun findByValue(name: String): QualityOption? {
                return values().firstOrNull { it.value == name }
            }
        }
    }
}
