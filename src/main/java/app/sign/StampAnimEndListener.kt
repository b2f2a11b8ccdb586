/*
 * When the stamp animation ends, waits 800 ms in a coroutine launched on the fragment, then calls
 * its navigateToJournal.
 */
package app.sign

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import xxx.imrock.wq.app.sign.MainFragment

class StampAnimEndListener(
    private val fragment: MainFragment,
    stampScaleAnim: ObjectAnimator,
    stampAlphaAnim: ObjectAnimator,
    animSet: AnimatorSet
) :
    Animator.AnimatorListener {

    override fun onAnimationStart(animator: Animator) {

    }

    override fun onAnimationEnd(animator: Animator) {
        // The delay runs in a coroutine, so the animation callback returns at once instead of
        // blocking the thread for 800 ms.
        fragment.launch {
            delay(800)
            fragment.navigateToJournal()
        }
    }

    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationRepeat(animator: Animator) {}
}
