package app.diary.editor

import app.diary.list.DiaryIcons
import xxx.imrock.wq.app.diary.EditorFragment

class MoodChangeHandler(
    private val outerHolder: EditorFragment.PickerAdapter.MoodHolder,
): (Number) -> Unit {

    override fun invoke(value: Number) {
        // toInt() truncates, so 2.7 selects mood 2.
        val i = value.toInt()
        with (outerHolder.fragment) {
            viewModel.run {
                liveDiary.value?.also {
                    // Unchanged values and values outside weatherRange are ignored, so saved state
                    // is written only on a real change.
                    if (i != it.moodId && i in DiaryIcons.weatherRange)
                        savedStateHandle["diary"] = it.copy(moodId = i)
                }
            }
        }
    }
}
