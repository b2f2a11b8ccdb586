package app.diary.editor

import app.diary.list.DiaryIcons
import xxx.imrock.wq.app.diary.EditorFragment

class MoodChangeHandler(
    private val holder: EditorFragment.PickerAdapter.MoodHolder,
): (Number) -> Unit {

    override fun invoke(value: Number) {
        // toInt() truncates, so 2.7 selects mood 2.
        val moodId = value.toInt()
        with (holder.fragment) {
            viewModel.run {
                liveDiary.value?.also {
                    // Unchanged values and values outside moodRange are ignored, so saved state
                    // is written only on a real change.
                    if (moodId != it.moodId && moodId in DiaryIcons.moodRange)
                        savedStateHandle["diary"] = it.copy(moodId = moodId)
                }
            }
        }
    }
}
