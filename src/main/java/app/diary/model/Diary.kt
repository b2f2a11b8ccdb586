/*
 * Holds one diary entry with its journal, author and like, comment and read counts, and flattens
 * it field by field into a Parcel so it can pass between Android components. The writer and the
 * creator must agree on the order and type of every field: booleans travel as the ints 1 or 0, and
 * the state travels as its enum name.
 */
package app.diary.model

import android.os.Parcel
import android.os.Parcelable

data class Diary(
    val id: String = "",
    val content: String = "",
    val dateStr: String = "",

    val isOwnedByMe: Boolean = false,
    var isCollected: Boolean = false,

    val state: DiaryState = DiaryState.UN_PUBLIC,
    val weatherId: Int = 1,
    val moodId: Int = 1,
    val readCount: Int = 0,
    val extraInfo1: String = "",

    val journalId: String = "",
    val journalName: String = "",
    val journalThemeId: Int = 1,

    val authorName: String = "",
    val commentCount: Int = 0,
    var likedCount: Int = 0,
    var isLiked: Boolean = false
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(content)
        dest.writeString(dateStr)
        // Booleans are written as ints and read back as true for any nonzero value.
        dest.writeInt(if (isOwnedByMe) 1 else 0)
        dest.writeInt(if (isCollected) 1 else 0)
        // Written by name, so DiaryState.valueOf in the creator throws if the name matches no
        // constant.
        dest.writeString(state.name)
        dest.writeInt(weatherId)
        dest.writeInt(moodId)
        dest.writeInt(readCount)
        dest.writeString(extraInfo1)
        dest.writeString(journalId)
        dest.writeString(journalName)
        dest.writeInt(journalThemeId)
        dest.writeString(authorName)
        dest.writeInt(commentCount)
        dest.writeInt(likedCount)
        dest.writeInt(if (isLiked) 1 else 0)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Diary> = DiaryCreator()
    }

    class DiaryCreator : Parcelable.Creator<Diary> {

        override fun createFromParcel(source: Parcel): Diary {
            // Reads in the same order as writeToParcel, so moving one field on either side shifts
            // every field after it; a null string fails its !! check.
            return Diary(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,

                source.readInt() != 0,
                source.readInt() != 0,

                DiaryState.valueOf(source.readString()!!),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readString()!!,

                source.readString()!!,
                source.readString()!!,
                source.readInt(),

                source.readString()!!,
                source.readInt(),
                source.readInt(),
                source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Diary?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Only these two states exist, and a new Diary defaults to UN_PUBLIC.
     */
    enum class DiaryState {
        PUBLIC, UN_PUBLIC
    }
}
