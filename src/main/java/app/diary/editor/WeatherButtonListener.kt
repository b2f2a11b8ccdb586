/*
 * Maps the checked weather button to its weather number and stores it in the picker's
 * mutableWeatherId, which WeatherPicker exposes as liveWeatherId.
 */
package app.diary.editor

import xxx.imrock.wq.app.diary.R
import xxx.imrock.wq.com.base.ButtonToggleConsGroup

class WeatherButtonListener(

    private val picker: WeatherPicker

) : ButtonToggleConsGroup.OnButtonCheckedListener {

    override fun onButtonChecked(
        group: ButtonToggleConsGroup,
        checkedId: Int,
        isChecked: Boolean
    ) {
        // Uncheck events are ignored; in a single-selection group, the newly checked button fires
        // its own event.
        if (isChecked) {
            // A check of pick_weather12_btn stores 12; any id not listed falls back to 1.
            picker.mutableWeatherId.value = when (checkedId) {
                R.id.pick_weather2_btn -> 2
                R.id.pick_weather3_btn -> 3
                R.id.pick_weather4_btn -> 4
                R.id.pick_weather5_btn -> 5
                R.id.pick_weather6_btn -> 6
                R.id.pick_weather7_btn -> 7
                R.id.pick_weather8_btn -> 8
                R.id.pick_weather9_btn -> 9
                R.id.pick_weather10_btn -> 10
                R.id.pick_weather11_btn -> 11
                R.id.pick_weather12_btn -> 12
                else -> 1
            }
        }
    }
}
