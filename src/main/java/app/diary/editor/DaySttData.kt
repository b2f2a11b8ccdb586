package app.diary.editor

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * All fields have defaults, and Parcelable lets it travel in a Bundle.
 */
@Parcelize
data class DaySttData(
    val day: Int = 0,
    val dateStr: String = "",
    val total: Int = 0,
    val unread: Int = 0
): Parcelable
