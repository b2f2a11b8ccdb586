/*
 * Holds one message between two users, with its text, a time string, and the page path and
 * parameters it routes to.
 */
package app.message

import android.os.Parcelable
import app.model.journal.PageRoute
import app.model.journal.User
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Message(
    val id: String,
    val typeId: Int,
    val fromUser: User,
    val toUser: User,
    val content: String,
    val timeStr: String,
    override val pagePath: String,
    override val paramStr: String
) : PageRoute(), Parcelable {

    /**
     * Builds an all-empty placeholder.
     */
    constructor() : this("", 0, User.EMPTY, User.EMPTY, "", "", "", "")
}
