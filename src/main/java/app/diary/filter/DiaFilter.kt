/*
 * Carries a journal's id, name, theme id and two counts as a Parcelable. writeToParcel writes the
 * fields in declaration order, and CREATOR must read them back in that same order.
 */
package app.diary.filter

import android.os.Parcel
import android.os.Parcelable

data class DiaFilter(
    val journalId: String = "",
    val journalName: String = "",
    val jouThemeId: Int = 0,
    val totalCountIn: Int = 0,
    val unPubCountIn: Int = 0,
) : Parcelable {
    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        parcel.apply {
            writeString(journalId)
            writeString(journalName)
            writeInt(jouThemeId)
            writeInt(totalCountIn)
            writeInt(unPubCountIn)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DiaFilter> {
        /**
         * Both strings are written non-null, so the non-null assertions hold for parcels that
         * writeToParcel produced.
         */
        override fun createFromParcel(parcel: Parcel): DiaFilter =
            DiaFilter(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
            )

        override fun newArray(size: Int): Array<DiaFilter?> = arrayOfNulls(size)
    }
}
