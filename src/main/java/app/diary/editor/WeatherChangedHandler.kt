package app.diary.editor

import app.diary.list.DiaryIcons
import xxx.imrock.wq.app.diary.EditorFragment

class WeatherChangedHandler(

    private val binding: EditorFragment.PickerAdapter.WeatherHolder

) : (Any?) -> Unit {

    override fun invoke(param: Any?) {
        // Throws ClassCastException unless param is a Number.
        val weatherId = (param as Number).toInt()
        val fragment = binding.fragment
        val viewModel = fragment.viewModel
        // Ids outside this range are dropped without effect.
        if (weatherId in DiaryIcons.moodRange) {
            viewModel.liveDiary.value?.run {
                // Saved state is written only when the id changes.
                if (weatherId != this.weatherId) {
                    viewModel.savedStateHandle.set("diary", this.copy(weatherId = weatherId))
                }
            }
        }
    }
}
