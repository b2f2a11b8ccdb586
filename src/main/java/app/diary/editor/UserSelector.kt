/*
 * Maps each user to its nickname as a function object.
 */
package app.diary.editor

import app.model.journal.User

object UserSelector : (User) -> String {
    override fun invoke(user: User): String = user.nickname
}
