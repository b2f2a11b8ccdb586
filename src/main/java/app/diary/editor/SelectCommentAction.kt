/*
 * Sets the comment as the reply target in the fragment's view model, then asks the fragment to
 * update its reply hint.
 */
package app.diary.editor

import android.view.View
import app.diary.model.Comment
import xxx.imrock.wq.app.diary.ReadingFragment

class SelectCommentAction(private val view: View,
    private val holder: ReadingFragment.CommentAdapter.CommentHolder,
    private val comment: Comment
) {
    operator fun invoke() {
        holder.fragment.also {
            it.viewModel.replyingTo = comment
            it.updateReplyHint()
        }
    }
}
