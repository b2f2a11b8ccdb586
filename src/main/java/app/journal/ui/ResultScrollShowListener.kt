/*
 * Animator listener that makes the search fragment's result scroll view visible when an animation
 * starts, while the remaining callbacks are empty.
 */
package app.journal.ui

import android.animation.Animator
import android.view.View
import android.widget.ScrollView
import xxx.imrock.wq.app.journal.R
import xxx.imrock.wq.app.journal.SearchFragment

internal class ResultScrollShowListener(private val fragment: SearchFragment): Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
        // requireView throws if the fragment's view is gone when the animation starts.
        val scrollView = fragment.requireView().findViewById<ScrollView>(R.id.result_scroll_v)
        scrollView.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animator: Animator) {}
    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationRepeat(animator: Animator) {}
}
