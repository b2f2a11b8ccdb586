/*
 * Holds one comment on a diary entry, with its author and the user replied to, and carries it
 * between Android components through a Parcel.
 */
package app.diary.model

import android.os.Parcel
import android.os.Parcelable
import app.model.journal.User

data class Comment(
    val id: String,
    val author: User,
    val replier: User,
    val content: String,
    val time: String
) : Parcelable {
    /**
     * The no-argument form fills both users with User.EMPTY and every string with an empty string.
     */
    constructor() : this("", User.EMPTY, User.EMPTY, "", "")

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeParcelable(author, flags)
        dest.writeParcelable(replier, flags)
        dest.writeString(content)
        dest.writeString(time)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Comment> = CommentCreator()
    }

    class CommentCreator : Parcelable.Creator<Comment> {

        /**
         * Reads the fields in exactly the order writeToParcel wrote them; a null string or user
         * fails the !! check and throws.
         */
        override fun createFromParcel(source: Parcel) = Comment(
            source.readString()!!,
            source.readParcelable<User>(Comment::class.java.classLoader)!!,
            source.readParcelable<User>(Comment::class.java.classLoader)!!,
            source.readString()!!,
            source.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<Comment>(size)
    }
}
