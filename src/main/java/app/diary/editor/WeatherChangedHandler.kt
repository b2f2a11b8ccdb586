/*
 * Writes a changed, in-range weather id into a copy of the editor's current diary and stores it in
 * saved state under "diary".
 */
package app.diary.editor

import app.diary.list.DiaryIcons
import xxx.imrock.wq.app.diary.EditorFragment

class WeatherChangedHandler(

    private val holder: EditorFragment.PickerAdapter.WeatherHolder

) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        // Throws ClassCastException unless value is a Number.
        val weatherId = (value as Number).toInt()
        val fragment = holder.fragment
        val viewModel = fragment.viewModel
        // An out-of-range id, a null diary or an unchanged id each leave saved state untouched.
        if (weatherId in DiaryIcons.weatherRange) {
            viewModel.liveDiary.value?.run {
                if (weatherId != this.weatherId) {
                    viewModel.savedStateHandle.set("diary", this.copy(weatherId = weatherId))
                }
            }
        }
    }
}
