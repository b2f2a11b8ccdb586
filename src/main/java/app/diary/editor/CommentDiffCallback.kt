/*
 * DiffUtil item callback for comment lists: rows match by id, and a row rebinds only when the
 * text, the time or either user's nickname differs.
 */
package app.diary.editor

import androidx.recyclerview.widget.DiffUtil
import app.diary.model.Comment

/**
 * Open, so other comment lists can subclass it and override either check.
 */
open class CommentDiffCallback: DiffUtil.ItemCallback<Comment>() {

    /**
     * Comments are the same item only when their ids match.
     */
    override fun areItemsTheSame(oldItem: Comment, newItem: Comment): Boolean = oldItem.id == newItem.id

    /**
     * Authors and repliers are compared by nickname only, so other field changes do not rebind the
     * row.
     */
    override fun areContentsTheSame(oldItem: Comment, newItem: Comment): Boolean =
        oldItem.content == newItem.content
            && oldItem.author.nickname == newItem.author.nickname
            && oldItem.replier.nickname == newItem.replier.nickname
            && oldItem.time == newItem.time
}
