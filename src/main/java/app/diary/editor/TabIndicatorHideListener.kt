/*
 * Animator listener that removes the tab indicator as soon as an animation starts, and does
 * nothing on end, cancel or repeat; TabIndicatorShowListener restores it at animation end.
 */
package app.diary.editor

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.tabs.TabLayout
import xxx.imrock.wq.app.diary.EditorFragment
import xxx.imrock.wq.app.diary.R

class TabIndicatorHideListener(

    scaleXAnimator: ObjectAnimator,
    scaleYAnimator: ObjectAnimator,
    layout: ConstraintLayout,
    private val fragment: EditorFragment

) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        // GONE also frees the indicator's layout space, and requireView throws if the fragment has
        // no view.
        fragment.requireView()
            .findViewById<TabLayout>(R.id.de_w_m_indicator_tl)
            .visibility = View.GONE
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
