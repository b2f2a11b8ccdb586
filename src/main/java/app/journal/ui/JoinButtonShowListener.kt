/*
 * Animator listener that makes the search fragment's join button visible when an animation starts,
 * while the other three callbacks do nothing.
 */
package app.journal.ui

import android.animation.Animator
import android.view.View
import android.widget.Button
import xxx.imrock.wq.app.journal.R
import xxx.imrock.wq.app.journal.SearchFragment

internal class JoinButtonShowListener(private val fragment: SearchFragment): Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
        // requireView throws if the fragment has no view when the animation starts.
        val button = fragment.requireView().findViewById<Button>(R.id.js_top_join_finish_btn)
        button.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animator: Animator) {}
    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationRepeat(animator: Animator) {}
}
