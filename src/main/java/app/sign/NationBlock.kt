/*
 * Groups Nations under a title and parcels them as the title, then the count, then each Nation's
 * fields written inline by Nation.writeToParcel.
 */
package app.sign

import android.os.Parcel
import android.os.Parcelable

data class NationBlock(val title: String = "", val countries: List<Nation> = emptyList()) :
    Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // The count tells the reader how many Nations follow; for two nations the parcel holds
        // title, 2, code1, name1, code2, name2.
        parcel.writeInt(countries.size)
        for (country in countries) {
            country.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<NationBlock> {
        override fun createFromParcel(parcel: Parcel?): NationBlock? {
            return NationBlock(parcel!!)
        }

        override fun newArray(size: Int): Array<NationBlock?> {
            return arrayOfNulls(size)
        }
    }

    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.let {
            var count = parcel.readInt()
            val nations = ArrayList<Nation>(count)
            while (count != 0) {
                // The Nations were written without a class name, so Nation's CREATOR reads them
                // directly.
                nations.add(Nation.CREATOR.createFromParcel(parcel) as Nation)
                count--
            }
            return@let nations
        }
    )
}
