/*
 * Makes the registration-success stamp view visible when its animation starts; the other callbacks
 * do nothing.
 */
package app.sign

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import xxx.imrock.wq.app.sign.MainFragment
import xxx.imrock.wq.app.sign.R

class RegisterStampAnimListener(
    private val fragment: MainFragment,
    stampScaleAnim: ObjectAnimator,
    stampAlphaAnim: ObjectAnimator
) : Animator.AnimatorListener {

    /**
     * Shown at the start so the stamp is on screen during the animation; requireView throws if the
     * fragment's view is gone.
     */
    override fun onAnimationStart(animator: Animator) {
        fragment.requireView().findViewById<View>(R.id.sm_register_success_stamp).visibility =
            View.VISIBLE
    }

    override fun onAnimationEnd(animator: Animator) {}

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}
}
