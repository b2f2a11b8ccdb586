/*
 * A button group that allows one mood at a time and always keeps one selected, built from the mood
 * buttons in its inflated layout. MoodSelectListener writes the chosen mood to mutableMoodId, and
 * observers read it through liveMoodId.
 */
package app.diary.editor

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import xxx.imrock.wq.app.diary.R
import xxx.imrock.wq.com.base.ButtonToggleConsGroup

class MoodPickerView(context: Context) : ButtonToggleConsGroup(context, null, 0, 0) {
    val mutableMoodId = MutableLiveData<Int>()
    val liveMoodId: LiveData<Int> = mutableMoodId
    private val moodListener = MoodSelectListener(this)
    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        inflate(context, R.layout.dia_editor_mood_picker_layout, this)
        isSelectionRequired = true
        isSingleSelection = true
    }

    /**
     * The listener is added only while the view is attached and removed on detach, so clicks on a
     * detached picker publish nothing.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addOnButtonCheckedListener(moodListener)
    }

    override fun onDetachedFromWindow() {
        removeOnButtonCheckedListener(moodListener)
        super.onDetachedFromWindow()
    }
}
