/*
 * Opens the report screen for a comment by navigating the fragment's controller along
 * diaActionReading2Report, with the comment id under the "commentId" key.
 */
package app.diary.editor

import android.view.View
import androidx.core.os.bundleOf
import app.diary.model.Comment
import xxx.imrock.wq.app.diary.R
import xxx.imrock.wq.app.diary.ReadingFragment

class ReportCommentAction(
    private val view: View,
    private val holder: ReadingFragment.CommentAdapter.CommentHolder,
    private val comment: Comment
) {
    operator fun invoke() {
        holder.fragment.also {
            it.navController.navigate(
                R.id.diaActionReading2Report,
                bundleOf("commentId" to comment.id)
            )
        }
    }
}
