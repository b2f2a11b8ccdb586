/*
 * A padded frame that inflates a layout with a coloured background view, a translucent rectangle
 * and a real button, then recolours these for one of two looks. setColorfulStyle paints the
 * background with a given colour and makes the icon, text and rectangle white with no label.
 * setInOneDayStyle shows a dot-normalized date in black over a gray rectangle on a white
 * background. Both go through the private setters, which look up their child views by id on each
 * call; only the button is found once, lazily.
 */
package app.diary.list

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import app.model.journal.DateUtils
import app.base.ext.dp
import com.google.android.material.button.MaterialButton
import xxx.imrock.wq.com.diary.R

class ColorfulButtonView(context: Context) : FrameLayout(context, null, 0, 0) {
    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 90.dp)
        // Pads all sides by 18dp, and the two clip flags below let children draw into that padding
        // and past their own bounds.
        18.dp.let { pad -> setPadding(pad, pad, pad, pad) }
        clipToPadding = false
        clipChildren = false
        inflate(context, R.layout.dia_common_colorful_button_view, this)
    }

    /**
     * Looked up on first use, which comes after init has inflated the layout, so the id can be
     * found.
     */
    val realButton: Button by lazy {
        findViewById<Button>(R.id.cd_cb_fore_real_btn)
    }

    fun setColorfulStyle(bgColor: Int) {
        setRealBackgroundColor(bgColor)
        setTranslucentRectColor(R.color.brand_white)
        setIconAndTextColor(R.color.brand_white)
        setButtonText("")
    }

    fun setInOneDayStyle(dateStr: String) {
        // A null date becomes today's date, and a dash or loosely separated date becomes the dot
        // form.
        setButtonText(DateUtils.normalizeDotDate(dateStr))
        setIconAndTextColor(R.color.brand_black)
        setTranslucentRectColor(R.color.brand_gray_med)
        setRealBackgroundColor(R.color.brand_white)
    }

    private fun setButtonText(text: String) {
        realButton.text = text
    }

    private fun setRealBackgroundColor(@ColorRes id: Int) {
        findViewById<View>(R.id.cd_cb_colors_bg_view)
            .backgroundTintList = ResourcesCompat.getColorStateList(resources, id, null)
    }

    private fun setIconAndTextColor(@ColorRes id: Int) {
        realButton.let { btn ->
            if (btn is MaterialButton) {
                btn.iconTint =
                    ResourcesCompat.getColorStateList(btn.resources, id, null)
                val textColor = ResourcesCompat.getColor(btn.resources, id, null)
                btn.setTextColor(textColor)
            }
        }
    }

    private fun setTranslucentRectColor(@ColorRes id: Int) {
        val transRectV = findViewById<View>(R.id.cd_cb_trans_rect_view)
        transRectV.backgroundTintList = ResourcesCompat.getColorStateList(resources, id, null)
    }
}
