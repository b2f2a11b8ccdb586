/*
 * Animator listener that makes the tab indicator visible again only once an animation ends, so it
 * stays hidden for the whole run; the other callbacks do nothing.
 */
package app.diary.editor

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.tabs.TabLayout
import xxx.imrock.wq.app.diary.EditorFragment
import xxx.imrock.wq.app.diary.R

class TabIndicatorShowListener(

    scaleXAnimator: ObjectAnimator,
    scaleYAnimator: ObjectAnimator,
    layout: ConstraintLayout,
    private val fragment: EditorFragment

) : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator) {
        // Animator.cancel() calls onAnimationEnd after onAnimationCancel, so a cancelled run still
        // restores the indicator.
        fragment.requireView()
            .findViewById<TabLayout>(R.id.de_w_m_indicator_tl)
            .visibility = View.VISIBLE
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
