/*
 * Hides the search scroll view once a search animation finishes, setting it to GONE so it takes no
 * layout space.
 */
package app.journal.ui

import android.animation.Animator
import android.view.View
import android.widget.ScrollView
import xxx.imrock.wq.app.journal.R
import xxx.imrock.wq.app.journal.SearchFragment

class SearchAnimEndListener(private val fragment: SearchFragment) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {}

    /**
     * requireView throws if the fragment's view is already destroyed when the animation ends.
     */
    override fun onAnimationEnd(animator: Animator) {
        // 设置不可见
        fragment.requireView().findViewById<ScrollView>(R.id.search_scroll_v).visibility = View.GONE
    }

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}
}
