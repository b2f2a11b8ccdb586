/*
 * Maps the checked mood button to a mood number from 1 to 12 and writes it to the picker's
 * mutableMoodId, so liveMoodId observers see the choice.
 */
package app.diary.editor

import xxx.imrock.wq.app.diary.R
import xxx.imrock.wq.com.base.ButtonToggleConsGroup

class MoodSelectListener(val moodPicker: MoodPickerView)
    : ButtonToggleConsGroup.OnButtonCheckedListener {
    override fun onButtonChecked(
        group: ButtonToggleConsGroup,
        checkedId: Int,
        isChecked: Boolean
    ) {
        // Only checks publish; an uncheck event returns without changing the stored mood.
        if (!isChecked) return

        // Buttons 2 to 12 map to their own numbers, and any checked id not listed below falls
        // through to 1.
        moodPicker.mutableMoodId.value = when (checkedId) {
            R.id.pick_mood12_btn -> {
                12
            }
            R.id.pick_mood11_btn -> {
                11
            }
            R.id.pick_mood10_btn -> {
                10
            }
            R.id.pick_mood9_btn -> {
                9
            }
            R.id.pick_mood8_btn -> {
                8
            }
            R.id.pick_mood7_btn -> {
                7
            }
            R.id.pick_mood6_btn -> {
                6
            }
            R.id.pick_mood5_btn -> {
                5
            }
            R.id.pick_mood4_btn -> {
                4
            }
            R.id.pick_mood3_btn -> {
                3
            }
            R.id.pick_mood2_btn -> {
                2
            }
            else -> 1
        }
    }
}
