package com.selvoro.video.player.plugin.container

import android.os.Parcel
import android.os.Parcelable

/**
 * The ad fields of the "adInfo" bundle sent with a video's metadata, in the order of the ad tag (DFPPlugin):
 * account, ad unit, CMS id, custom parameters.
 */
class ParcelableInfo() : Parcelable {

    var accountId: String? = null
    var adUnit: String? = null
    var cmsId: String? = null
    var customParams: String? = null

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order must match readFromParcel exactly, since the parcel carries no field names.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelUtils.writeString(dest, accountId)
        ParcelUtils.writeString(dest, adUnit)
        ParcelUtils.writeString(dest, cmsId)
        ParcelUtils.writeString(dest, customParams)
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static field, which the Android parcel reader requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ParcelableInfo> = object : Parcelable.Creator<ParcelableInfo> {
            override fun createFromParcel(source: Parcel): ParcelableInfo {
                return ParcelableInfo().readFromParcel(source)
            }

            override fun newArray(size: Int) = arrayOfNulls<ParcelableInfo>(size)
        }
    }

    /**
     * Returns this so CREATOR can build and fill an instance in one expression.
     */
    private fun readFromParcel(parcel: Parcel): ParcelableInfo {
        this.accountId = ParcelUtils.readString(parcel)
        this.adUnit = ParcelUtils.readString(parcel)
        this.cmsId = ParcelUtils.readString(parcel)
        this.customParams = ParcelUtils.readString(parcel)
        return this
    }
}
