/*
 * Pairs a diary with a journal in one parcelable value.
 */
package app.diary.editor

import android.os.Parcelable
import app.diary.model.Diary
import app.model.journal.Journal
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DiaryAndJournal(
    val diary: Diary,
    val journal: Journal
) : Parcelable
