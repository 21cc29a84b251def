/*
 * Writes and reads nullable Ints and Strings, and Booleans, to a Parcel as int flags followed by
 * values. Each read must mirror the matching write in the same order, or every later field shifts.
 */
package com.selvoro.video.player.plugin.container

import android.os.Parcel

// Nullable values are written with a leading presence flag (1 = present, 0 = absent)
object ParcelUtils {

    @JvmStatic
    fun writeInteger(dest: Parcel, integer: Int?) {
        // A present value is written as flag 1 and then the value. Null writes only 0, which
        // readInteger takes as absent, so no value follows it.
        integer?.let { dest.writeInt(1) }
        dest.writeInt(integer ?: 0)
    }

    @JvmStatic
    fun writeString(dest: Parcel, string: String?) {
        string?.also {
            dest.writeInt(1)
            dest.writeString(string)
        } ?: dest.writeInt(0)
    }

    @JvmStatic
    fun writeBoolean(dest: Parcel, bool: Boolean) = dest.writeInt(if (bool) 1 else 0)

    @JvmStatic
    fun readBoolean(source: Parcel) = source.readInt() == 1

    @JvmStatic
    fun readString(source: Parcel) = when (source.readInt() == 1) {
        true -> source.readString()
        false -> null
    }

    @JvmStatic
    fun readInteger(source: Parcel) = when (source.readInt() == 1) {
        true -> source.readInt()
        false -> null
    }
}
