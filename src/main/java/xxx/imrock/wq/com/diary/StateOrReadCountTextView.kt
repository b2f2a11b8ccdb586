/*
 * Text view that shows a diary's read count beside a glasses icon when the state is PUBLIC, or a
 * fixed private-state string with no icon when it is UN_PUBLIC.
 */
package xxx.imrock.wq.com.diary

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.diary.model.Diary

/**
 * 文本：阅读数、仅自己可见
 */
class StateOrReadCountTextView(
        context: Context, attrs: AttributeSet?
): AppCompatTextView(context, attrs, 0) {

    /**
     * 设置状态、阅读数
     * @param state 状态信息
     * @param count 阅读数
     */
    fun setStateCount(state: Diary.DiaryState, count: Int) {
        when (state) {
            // 公开状态，显示阅读数
            Diary.DiaryState.PUBLIC -> {
                text = count.toString()
                // Relative drawables go on the start side, which is the left in left-to-right
                // layouts.
                setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.dia_ic_count_glasses, 0, 0, 0)
            }

            // 私密状态
            Diary.DiaryState.UN_PUBLIC -> {
                text = resources.getString(R.string.dia_common_un_public_state)
                // Clears the icon so a glasses drawable left by an earlier PUBLIC call does not
                // stay beside the private text.
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            }
        }
    }

}
