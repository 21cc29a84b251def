/*
 * Parcelable user identity. The non-null userId is written as a plain string and displayName with
 * a presence flag, and the private Parcel constructor reads them back in the same order.
 */
package com.selvoro.video.player.plugin.container

import android.os.Parcel
import android.os.Parcelable

class UserInfo(val userId: String) : Parcelable {

    var displayName: String? = null

    /**
     * Throws if the parcel holds null where userId is expected.
     */
    private constructor(source: Parcel): this(userId = source.readString()!!) {
        this.displayName = ParcelUtils.readString(source)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userId)
        ParcelUtils.writeString(dest, displayName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserInfo> = object : Parcelable.Creator<UserInfo> {
            override fun createFromParcel(source: Parcel) = UserInfo(source)

            override fun newArray(size: Int) = arrayOfNulls<UserInfo>(size)
        }
    }
}
