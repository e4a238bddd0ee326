/*
 * Holds system settings read from JSON with Gson and makes them Parcelable so they can travel
 * inside an Android Parcel. writeToParcel writes the ten fields in declaration order.
 * ParcelCreator reads them back in that same order into the constructor, and Android finds it
 * through the static CREATOR field.
 */
package com.welderia.lscplanet.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SystemEntity(
        @SerializedName("system") val system: Int,
        @SerializedName("version") val version: String,
        @SerializedName("miner") val miner: Int,
        @SerializedName("task") val task: Int,
        @SerializedName("withdraw") val withdraw: Int,
        @SerializedName("reason") val reason: String,
        @SerializedName("download_url") val download_url: String,
        @SerializedName("version_desc") val version_desc: String,
        @SerializedName("eth_withdraw_limit") val eth_withdraw_limit: Double,
        @SerializedName("lsc_withdraw_limit") val lsc_withdraw_limit: Double
) : Parcelable {
    /**
     * Adding, removing or reordering a write here needs the same change in createFromParcel, or
     * values land in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(system)
        parcel.writeString(version)
        parcel.writeInt(miner)
        parcel.writeInt(task)
        parcel.writeInt(withdraw)
        parcel.writeString(reason)
        parcel.writeString(download_url)
        parcel.writeString(version_desc)
        parcel.writeDouble(eth_withdraw_limit)
        parcel.writeDouble(lsc_withdraw_limit)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    class ParcelCreator : Parcelable.Creator<SystemEntity> {
        override fun createFromParcel(`in`: Parcel): SystemEntity {
            // Reads follow the write order exactly: int, string, three ints, three strings, two
            // doubles.
            return SystemEntity(
                    `in`.readInt(),
                    `in`.readString(),
                    `in`.readInt(),
                    `in`.readInt(),
                    `in`.readInt(),
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readDouble(),
                    `in`.readDouble()
            )
        }

        override fun newArray(size: Int): Array<SystemEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SystemEntity> = ParcelCreator()
    }
}
