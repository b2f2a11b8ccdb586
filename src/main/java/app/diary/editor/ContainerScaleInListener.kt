/*
 * Animator listener for a scale-in: on start it sets the container's scale to zero before making
 * it visible, so it never appears at full size, and the animator then grows it; the other
 * callbacks do nothing.
 */
package app.diary.editor

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import xxx.imrock.wq.app.diary.EditorFragment

class ContainerScaleInListener(

    scaleXAnimator: ObjectAnimator,
    scaleYAnimator: ObjectAnimator,
    private val container: ConstraintLayout,
    fragment: EditorFragment

) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        container.scaleX = 0F
        container.scaleY = 0F
        container.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
