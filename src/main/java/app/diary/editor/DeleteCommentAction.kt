/*
 * Removes a comment from the reading screen: the list drops it at once, then the view model
 * deletes it by id in a coroutine.
 */
package app.diary.editor

import android.view.View
import app.diary.model.Comment
import kotlinx.coroutines.launch
import xxx.imrock.wq.app.diary.ReadingFragment

class DeleteCommentAction(
    private val view: View,
    private val holder: ReadingFragment.CommentAdapter.CommentHolder,
    private val comment: Comment
) {
    operator fun invoke() {
        holder.commentAdapter.also {
            val commentListItemIdx = it.data.indexOf(comment)
            // A comment missing from the list leaves the adapter untouched, yet the delete below
            // still runs.
            if (commentListItemIdx > -1) {
                it.setData(it.data.toMutableList().also { comments ->
                    comments.remove(comment)
                }.toList())
                // Rows count header views first, so one header and data index 2 give row 3.
                it.notifyItemRemoved(
                    it.headViewCount + commentListItemIdx
                )
            }
        }
        holder.fragment.also {
            it.launch {
                it.viewModel.deleteComment(comment.id)
            }
        }
    }
}
