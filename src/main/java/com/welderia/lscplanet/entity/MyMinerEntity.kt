/*
 * Describes one of the user's own miners, decoded by Gson and passed as a Parcelable to
 * MinerListView.showMyMiners callers and screens. open is the only var, so it can change in place
 * after decoding. The parcel then carries whatever value open holds when writeToParcel runs, and
 * createFromParcel rebuilds the seven fields in the same order.
 */
package com.welderia.lscplanet.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MyMinerEntity(@SerializedName("id")
                         val id: Int,
                         @SerializedName("name")
                         val name: String,
                         @SerializedName("profit")
                         val profit: Int,
                         @SerializedName("open")
                         var open: Int,
                         @SerializedName("code")
                         val code: String,
                         @SerializedName("image")
                         val image: String,
                         @SerializedName("time")
                         val time: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order is Int, String, Int, Int, String, String, Int, ending with time.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(profit)
        // Writes the current value of the mutable open field, not the value first decoded.
        parcel.writeInt(open)
        parcel.writeString(code)
        parcel.writeString(image)
        parcel.writeInt(time)
    }

    companion object CREATOR : Parcelable.Creator<MyMinerEntity> {
        /**
         * The fourth readInt restores open, and the last restores time.
         */
        override fun createFromParcel(source: Parcel): MyMinerEntity {
            return MyMinerEntity(source.readInt(),
                    source.readString(),
                    source.readInt(),
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readInt()
                    )
        }

        override fun newArray(size: Int): Array<MyMinerEntity?> {
            return arrayOfNulls(size)
        }
    }
}
