/*
 * Sits between a one-shot AnimationDrawable and its real callback, which is held weakly so this
 * wrapper does not keep it alive. It forwards invalidate, schedule and unschedule calls and counts
 * the schedule calls. The first time an invalidation shows the last frame, it sets finished and
 * calls onAnimationEnd on the card, casting itself to CardDrawableCallback.
 */
package app.headfoot

import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.Drawable.Callback
import app.diary.list.CardDrawableCallback
import java.lang.ref.WeakReference

abstract class AnimationFrameCallback(drawable: AnimationDrawable, callback: Callback) : Callback {

    /**
     * 帧数
     */
    val frameCount = drawable.numberOfFrames

    /**
     * 终（尾）帧图
     */
    val lastFrame: Drawable?

    private val cbRef = WeakReference<Callback>(callback)

    var scheduleCount = 0
    var finished = false

    /**
     * Construction fails with IllegalStateException for a looping drawable.
     */
    init {
        if (!drawable.isOneShot)
            error("a NON-LOOPING(oneshot) AnimationDrawable is required!")
        lastFrame = drawable.getFrame(frameCount - 1)
    }

    override fun invalidateDrawable(who: Drawable) {
        cbRef.get()?.invalidateDrawable(who)
        if (!finished) lastFrame?.let {
            if (it == who.current) {
                finished = true
                /*播放到尾帧时通知*/
                (this as CardDrawableCallback).card.onAnimationEnd()
            }
        }
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        cbRef.get()?.scheduleDrawable(who, what, `when`)
        scheduleCount++
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        cbRef.get()?.unscheduleDrawable(who, what)
    }

}
