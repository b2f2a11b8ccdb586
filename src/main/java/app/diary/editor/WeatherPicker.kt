/*
 * Weather toggle group that inflates its buttons into itself, turns on single and required
 * selection, and publishes the chosen weather number through liveWeatherId by way of
 * WeatherButtonListener. liveWeatherId holds no value until a button is first checked.
 */
package app.diary.editor

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import xxx.imrock.wq.app.diary.R
import xxx.imrock.wq.com.base.ButtonToggleConsGroup

class WeatherPicker(context: Context) : ButtonToggleConsGroup(context, null, 0, 0) {

    private val selectionListener: OnButtonCheckedListener = WeatherButtonListener(this)

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        inflate(context, R.layout.dia_editor_weather_picker_layout, this)
        isSelectionRequired = true
        isSingleSelection = true
    }

    /**
     * The listener is attached only while the picker is in a window and is removed on detach, so a
     * detached picker stops publishing.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addOnButtonCheckedListener(selectionListener)
    }

    override fun onDetachedFromWindow() {
        removeOnButtonCheckedListener(selectionListener)
        super.onDetachedFromWindow()
    }

    val mutableWeatherId = MutableLiveData<Int>()
    val liveWeatherId: LiveData<Int> = mutableWeatherId
}
