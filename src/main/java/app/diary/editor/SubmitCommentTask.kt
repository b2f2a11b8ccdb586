/*
 * Submits the bottom input's text as a comment: it hides the keyboard and asks the view model to
 * create the comment. On success it hides the input and puts the comment first in the list. After
 * a one-second pause, finishSubmit runs whether or not creation succeeded.
 */
package app.diary.editor

import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.delay
import xxx.imrock.wq.app.diary.R
import xxx.imrock.wq.app.diary.ReadingFragment
import xxx.imrock.wq.com.base.CloseableInputView

class SubmitCommentTask(private val fragment: ReadingFragment) {
    suspend operator fun invoke() {
        hideInputSoftly(fragment)
        val inputView: CloseableInputView =
            fragment.requireView().findViewById(R.id.dr_bottom_input_civ)
        val viewModel = fragment.viewModel

        // A null result skips hiding the input and updating the list.
        viewModel.createComment(inputView.input)?.also { comment ->
            fragment.hideInput()
            fragment.requireView().findViewById<RecyclerView>(R.id.dr_content_detail_rv)
                .also { rv ->
                    (rv.adapter as? ReadingFragment.CommentAdapter)?.also { adapter ->
                        adapter.setData(
                            adapter.data.toMutableList().also { it.add(0, comment) }.toList()
                        )
                        // The new first comment sits right after the header views, so its row
                        // number equals headViewCount.
                        adapter.notifyItemInserted(adapter.headViewCount)
                    }
                }
        }
        delay(1_000)
        finishSubmit(fragment)
    }
}
