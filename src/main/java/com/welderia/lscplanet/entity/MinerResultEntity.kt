/*
 * Holds a purchase result (name, count, price, type and order number), decoded by Gson and
 * delivered to MinerBuyView.showBuyResult. It travels as a Parcelable whose write and read
 * sequences must stay mirrored.
 */
package com.welderia.lscplanet.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MinerResultEntity(@SerializedName("name")
                             val name: String,
                             @SerializedName("num")
                             val num: Int,
                             @SerializedName("price")
                             val price: Double,
                             @SerializedName("type")
                             val type: Int,
                             @SerializedName("order_number")
                             val orderNumber: String

) : Parcelable {
    /**
     * 0 means no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order is String, Int, Double, Int, String, the same order as the constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(num)
        parcel.writeDouble(price)
        parcel.writeInt(type)
        parcel.writeString(orderNumber)
    }

    companion object CREATOR : Parcelable.Creator<MinerResultEntity> {
        /**
         * Reads in write order, so orderNumber is the final string read after type.
         */
        override fun createFromParcel(source: Parcel): MinerResultEntity {
            return MinerResultEntity(source.readString(),
                    source.readInt(),
                    source.readDouble(),
                    source.readInt(),
                    source.readString())
        }

        override fun newArray(size: Int): Array<MinerResultEntity?> {
            return arrayOfNulls(size)
        }
    }
}
