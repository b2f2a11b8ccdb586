/*
 * Holds one day's figures from a month's statistics as a parcelable value, with a mapper calling
 * convert() on each API entry.
 */
package app.diary.editor

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import xxx.imrock.wq.app.diary.ApiDaySttData

@Parcelize
data class DaySttData(
    val day: Int = 0,
    val dateStr: String = "",
    val total: Int = 0,
    val unread: Int = 0
): Parcelable

/** The days of a month's statistics. */
fun List<ApiDaySttData>.toDaySummaries(): List<DaySttData> = map { it.convert() }
