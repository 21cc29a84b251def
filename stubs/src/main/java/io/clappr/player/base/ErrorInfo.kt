// Stand-in for Clappr (io.clappr.player): an error sent with Event.ERROR, in the bundle under the key
// Event.ERROR.value. ErrorCode: Clappr's own error codes.
package io.clappr.player.base

import android.os.Parcel
import android.os.Parcelable

class ErrorInfo(val message: String, val code: Int) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(message)
        dest.writeInt(code)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ErrorInfo> {
            override fun createFromParcel(source: Parcel) = ErrorInfo(source.readString() ?: "", source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<ErrorInfo>(size)
        }
    }
}

object ErrorCode {
    const val PLAYBACK_ERROR = 1
}
