/*
 * Gives the MaterialButton children of a ConstraintLayout toggle-group behaviour while leaving
 * their layout to constraints. Each button added to the group is made checkable, and its check
 * changes are routed back to the group. The group applies the single-selection and
 * required-selection rules and then tells its listeners. The button list is rebuilt from the
 * current children each time it is read, so buttons added or removed later are covered without any
 * bookkeeping.
 */
package xxx.imrock.wq.com.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton

/**
 * A ConstraintLayout whose MaterialButton children toggle as a group, laid out freely: with
 * [isSingleSelection] checking one unchecks the others; with [isSelectionRequired] the last checked
 * one cannot be unchecked.
 */
open class ButtonToggleConsGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    interface OnButtonCheckedListener {
        fun onButtonChecked(group: ButtonToggleConsGroup, checkedId: Int, isChecked: Boolean)
    }

    var isSelectionRequired = false
    var isSingleSelection = false
    private val listeners = mutableListOf<OnButtonCheckedListener>()

    /**
     * Rebuilt from the children on every read. Children that are not MaterialButtons are skipped.
     */
    private val buttons get() = (0 until childCount).map { getChildAt(it) }.filterIsInstance<MaterialButton>()

    /** The checked button's id, or [View.NO_ID]. */
    val checkedButtonId: Int get() = buttons.firstOrNull { it.isChecked }?.id ?: View.NO_ID

    override fun onViewAdded(view: View?) {
        super.onViewAdded(view)
        if (view is MaterialButton) {
            view.isCheckable = true
            view.addOnCheckedChangeListener { button, isChecked -> onChildChecked(button, isChecked) }
        }
    }

    private fun onChildChecked(button: MaterialButton, isChecked: Boolean) {
        // Re-checking the button that was just unchecked keeps one button checked. The re-check
        // calls back in with isChecked true, which notifies listeners of true. The uncheck itself
        // returns before any listener hears of it.
        if (!isChecked && isSelectionRequired && checkedButtonId == View.NO_ID) {
            button.isChecked = true
            return
        }
        // Each uncheck here re-enters this method with isChecked false. The required rule lets it
        // through, because the new button stays checked.
        if (isChecked && isSingleSelection) buttons.filter { it != button && it.isChecked }.forEach { it.isChecked = false }
        // Iterates over a copy, so a listener may add or remove listeners while it is being
        // notified.
        listeners.toList().forEach { it.onButtonChecked(this, button.id, isChecked) }
    }

    fun check(id: Int) {
        // An id that matches nothing does nothing.
        findViewById<MaterialButton>(id)?.isChecked = true
    }

    /** Unchecks every button before the user's touch goes elsewhere (selection required aside). */
    fun preMonitorTouch() {
        // When selection is required, the buttons are left as they are. Otherwise every uncheck
        // passes through onChildChecked and reaches the listeners.
        if (!isSelectionRequired) buttons.forEach { it.isChecked = false }
    }

    fun addOnButtonCheckedListener(listener: OnButtonCheckedListener) {
        listeners += listener
    }

    fun removeOnButtonCheckedListener(listener: OnButtonCheckedListener) {
        listeners -= listener
    }
}
