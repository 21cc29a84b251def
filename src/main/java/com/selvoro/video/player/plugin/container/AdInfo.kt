package com.selvoro.video.player.plugin.container

// The ad fields of the "adInfo" ParcelableInfo sent with a video's metadata, in the order of the ad tag
// (DFPPlugin): account, ad unit, CMS id, custom parameters.

var ParcelableInfo.accountId: String?
    get() = firstValue
    set(value) { firstValue = value }

/**
 * Each name is bound to one fixed slot. Reordering the slots would send ad tag fields under the
 * wrong names.
 */
var ParcelableInfo.adUnit: String?
    get() = secondValue
    set(value) { secondValue = value }

var ParcelableInfo.cmsId: String?
    get() = thirdValue
    set(value) { thirdValue = value }

var ParcelableInfo.customParams: String?
    get() = fourthValue
    set(value) { fourthValue = value }
