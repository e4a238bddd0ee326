/*
 * Carries one miner offer, decoded from JSON through Gson's @SerializedName keys and passed
 * between Android components as a Parcelable. writeToParcel writes the ten fields in constructor
 * order, and CREATOR.createFromParcel reads them back in that same order with matching read calls.
 * Both lists must change together: a reordered or retyped write shifts every later value on read.
 */
package com.welderia.lscplanet.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 矿工信息
 */
data class MinerEntity(@SerializedName("id")
                       val id: Int,
                       @SerializedName("name")
                       val name: String,
                       @SerializedName("profit")
                       val profit: Int,
                       @SerializedName("life")
                       val life: Int,
                       @SerializedName("lsc")
                       val lsc: Double,
                       @SerializedName("eth")
                       val eth: Double,
                       @SerializedName("image")
                       val image: String,
                       @SerializedName("detail_image")
                       val detail_image: String,
                       @SerializedName("surplus_number")
                       val surplusNumber: Int,
                       @SerializedName("is_buy")
                       val isBuy: Int
) : Parcelable {
    /**
     * Returns 0 because no field is a file descriptor or other special object.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order is Int, String, Int, Int, Double, Double, String, String, Int, Int, ending with
     * surplusNumber and isBuy.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(profit)
        parcel.writeInt(life)
        parcel.writeDouble(lsc)
        parcel.writeDouble(eth)
        parcel.writeString(image)
        parcel.writeString(detail_image)
        parcel.writeInt(surplusNumber)
        parcel.writeInt(isBuy)
    }

    /**
     * Named CREATOR so the Android framework finds the static CREATOR field it requires on every
     * Parcelable.
     */
    companion object CREATOR : Parcelable.Creator<MinerEntity> {
        override fun createFromParcel(source: Parcel): MinerEntity {
            // Each read must match the write at the same position, e.g. the fifth value is read
            // with readDouble into lsc.
            return MinerEntity(source.readInt(),
                    source.readString(),
                    source.readInt(),
                    source.readInt(),
                    source.readDouble(),
                    source.readDouble(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readInt()
            )
        }

        /**
         * Returns an array of null slots for the framework to fill.
         */
        override fun newArray(size: Int): Array<MinerEntity?> {
            return arrayOfNulls(size)
        }
    }
}
