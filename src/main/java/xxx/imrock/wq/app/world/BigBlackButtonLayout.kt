/*
 * Builds a header view that inflates a colorful-button layout, tints its background brand_black
 * and its inner rectangle and foreground button brand_white, and sets the view to full width and
 * 90dp tall. The init block runs once per instance. realButton is exposed so callers can attach a
 * click listener, and stays null if the inflated layout has no view with the button id.
 */
package xxx.imrock.wq.app.world

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.button.MaterialButton
import app.base.ext.dp

class BigBlackButtonLayout @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
	
	var realButton: MaterialButton? = null
		private set
	
	init {
		layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 90.dp)
		18.dp.let { setPadding(it, it, it, it) }
		// Padding is 18dp on every side, and turning off clipToPadding lets the inflated children
		// draw into that padding.
		clipToPadding = false
		
		val rootView =
			View.inflate(context, R.layout.dia_common_colorful_button_view, this)
		rootView.findViewById<View>(R.id.cd_cb_colors_bg_view).backgroundTintList =
			ResourcesCompat.getColorStateList(
				rootView.resources,
				R.color.brand_black, null
			)
		rootView.findViewById<View>(R.id.cd_cb_trans_rect_view).backgroundTintList =
			ResourcesCompat.getColorStateList(
				rootView.resources,
				R.color.brand_white, null
			)
		rootView.findViewById<MaterialButton>(R.id.cd_cb_fore_real_btn)?.let { button ->
			button.iconTint = ResourcesCompat.getColorStateList(
				button.resources, R.color.brand_white, null
			)
			button.setTextColor(ResourcesCompat.getColor(button.resources, R.color.brand_white, null))
			button.text = ""
			
			realButton = button
		}
	}
}
