/*
 * Holds a calling code and a country name, written to and read from a Parcel in that order.
 */
package app.sign

import android.os.Parcel
import android.os.Parcelable

data class Nation(val callingCode: String = "", val countryName: String = ""):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(callingCode)
        parcel.writeString(countryName)
    }

    companion object CREATOR : Parcelable.Creator<Nation> {
        override fun createFromParcel(parcel: Parcel?): Nation? {
            return Nation(parcel!!)
        }

        override fun newArray(size: Int): Array<Nation?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads must follow the order used in writeToParcel; a null string in the parcel throws from
     * !!.
     */
    private constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)
}
