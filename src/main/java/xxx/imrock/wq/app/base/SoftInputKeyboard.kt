/*
 * Supplies a popup window, one pixel-less column wide and full height, that sits in the soft-input
 * area of an activity. Its soft input mode is adjust-resize, so its transparent root layout
 * shrinks when the keyboard opens. The root layout's height at its first layout is stored as a
 * baseline to measure against. The popup dismisses itself on ON_DESTROY, and the object also keeps
 * a keyboardShown flag that starts false.
 */
package xxx.imrock.wq.app.base

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.logging.ErrorLogger

object SoftInputKeyboard {
  class HeightProvider(
      private val activity: Activity,
      private val lifecycle: Lifecycle,
  ) : PopupWindow(activity), LifecycleObserver {
    companion object {
      const val NO_HEIGHT = 0
    }

    val rootLayout: View by lazy {
      LinearLayout(activity).apply {
        this.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        this.orientation = LinearLayout.VERTICAL
        this.setBackgroundColor(Color.TRANSPARENT)
      }
    }
    /**
     * getIdentifier returns 0 for an unknown name, and getDimensionPixelSize(0) then throws; the
     * error is logged and 200 px is used instead.
     */
    val navBarHeight by lazy {
      try {
        val resourceId = activity.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        activity.resources.getDimensionPixelSize(resourceId)
      } catch (error: Throwable) {
        ErrorLogger.log(error)
        200
      }
    }
    /**
     * Resolved on first access, so the activity must have set its content by then.
     */
    val activityContentView by lazy { activity.findViewById<View>(android.R.id.content) }

    // height of the popup's root layout that keyboard heights are measured from, taken once it
    // has been laid out
    var baselineHeight = 0

    init {
      this.contentView = rootLayout
      this.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
          WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
      this.inputMethodMode = INPUT_METHOD_NEEDED
      // Zero width keeps the popup invisible, while full height lets the adjust-resize mode change
      // its height when the keyboard shows.
      this.width = 0
      this.height = WindowManager.LayoutParams.MATCH_PARENT
      this.setBackgroundDrawable(ColorDrawable(0))
      // The layout is not attached this early, so normally the listener path runs; it removes
      // itself and records the baseline just once.
      rootLayout.let { layout ->
        if (layout.isLaidOut) {
          baselineHeight = layout.height
        } else {
          layout.viewTreeObserver.addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
            override fun onGlobalLayout() {
              layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
              baselineHeight = layout.height
            }
          })
        }
      }
    }

    /**
     * This fires only after the observer is added to a lifecycle, and the constructor never adds
     * it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun dismissOnDestroy() {
      this.dismiss()
    }
  }
  var keyboardShown = false

}
