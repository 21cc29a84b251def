package com.selvoro.video.player.plugin.container

import android.os.Parcel
import android.os.Parcelable

class ParcelableInfo() : Parcelable {

    var firstValue: String? = null
    var secondValue: String? = null
    var thirdValue: String? = null
    var fourthValue: String? = null

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order must match readFromParcel exactly, since the parcel carries no field names.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelUtils.writeString(dest, firstValue)
        ParcelUtils.writeString(dest, secondValue)
        ParcelUtils.writeString(dest, thirdValue)
        ParcelUtils.writeString(dest, fourthValue)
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
        this.firstValue = ParcelUtils.readString(parcel)
        this.secondValue = ParcelUtils.readString(parcel)
        this.thirdValue = ParcelUtils.readString(parcel)
        this.fourthValue = ParcelUtils.readString(parcel)
        return this
    }
}
