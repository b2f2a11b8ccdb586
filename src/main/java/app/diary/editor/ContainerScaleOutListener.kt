/*
 * Animator listener for a scale-out of the editor's container; the end callback is its only
 * action, and the other callbacks are empty.
 */
package app.diary.editor

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import xxx.imrock.wq.app.diary.EditorFragment

class ContainerScaleOutListener(

    scaleXAnimator: ObjectAnimator,
    scaleYAnimator: ObjectAnimator,
    private val container: ConstraintLayout,
    fragment: EditorFragment

) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
    }

    /**
     * GONE rather than INVISIBLE, so the container no longer takes space in its parent and the
     * layout reflows.
     */
    override fun onAnimationEnd(animation: Animator) {
        // Hidden only at the end so the shrinking stays visible. A cancelled animation leaves
        // visibility unchanged.
        container.visibility = View.GONE
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
