/*
 * Holds one month's entry count for a year, made Parcelable by hand so it can travel between
 * screens.
 */
package app.diary.filter

import android.os.Parcel
import android.os.Parcelable

data class MonthSttData(
    val month: Int,
    val yearMonth: String,
    val total: Int
) : Parcelable {

    override fun describeContents() : Int {
        return 0
    }

    /**
     * Fields are written as month, yearMonth, total, and createFromParcel reads them back in that
     * same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(month)
        dest.writeString(yearMonth)
        dest.writeInt(total)
    }
    class MonthSttDataCreator : Parcelable.Creator<MonthSttData> {
        override fun createFromParcel(source: Parcel): MonthSttData {
            // A null yearMonth string in the parcel makes this throw.
            return MonthSttData(source.readInt(), source.readString()!!, source.readInt())
        }

        override fun newArray(size: Int): Array<MonthSttData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR = MonthSttDataCreator()
    }

}
