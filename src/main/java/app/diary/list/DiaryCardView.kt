/*
 * A clickable list card that inflates its item layout, remembers the Diary it shows and turns
 * single and double taps into callbacks that receive that diary. Touches go through a
 * GestureDetector, and setupByDiary replaces it with one that carries the listeners.
 * startLikeAnimation plays the like image's AnimationDrawable with a CardDrawableCallback that
 * points back to this card. stopLikeAnimation, onAnimationEnd and recycle stop that animation and
 * hide the image.
 */
package app.diary.list

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.diary.model.Diary
import xxx.imrock.wq.com.diary.R

class DiaryCardView(context: Context) : ConstraintLayout(context, null, 0, 0) {
	var likeAnimation: AnimationDrawable? = null
	
	init {
		layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		inflate(context, R.layout.dia_common_list_item_card_view, this)
		isClickable = true
		isFocusable = true
		isFocusableInTouchMode = true
	}
	
	fun stopLikeAnimation() {
		likeAnimation?.stop()
		likeAnimation?.setVisible(false, true)
		findViewById<ImageView>(R.id.cd_liking_diary_anim_iv).run {
			// Only hides a visible image, so calling it again does nothing more.
			if (visibility == View.VISIBLE) visibility = View.GONE
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	override fun onTouchEvent(event: MotionEvent): Boolean {
		// When the detector reports a handled gesture the card skips the default View click
		// handling; otherwise the normal handling runs.
		if (gestureDetector.onTouchEvent(event))
			return true
		return super.onTouchEvent(event)
	}
	
	var diary: Diary? = null
	
	/**
	 * The default listener has no callbacks, so taps before setupByDiary reach nobody.
	 */
	private var gestureDetector = GestureDetector(context, GestureListener())

	/** Held here: a drawable keeps its callback only weakly. */
	private var likeCallback: CardDrawableCallback? = null

	/** Shows [diary]: a single tap calls [singleTapListener], a double tap [doubleTapListener]. */
	fun setupByDiary(diary: Diary, singleTapListener: ((Diary) -> Unit)?, doubleTapListener: (Diary) -> Unit) {
		this.diary = diary
		gestureDetector = GestureDetector(context, GestureListener(singleTapListener, doubleTapListener))
	}

	/** Plays the one-shot like animation over the card; onAnimationEnd hides it. */
	fun startLikeAnimation() {
		findViewById<ImageView>(R.id.cd_liking_diary_anim_iv).run {
			// Throws ClassCastException if the image's drawable is not an AnimationDrawable.
			val animation = drawable as AnimationDrawable
			likeAnimation = animation
			// Stored in a field so the callback stays reachable while the animation runs.
			likeCallback = CardDrawableCallback(animation, animation, this, this, this@DiaryCardView)
			animation.callback = likeCallback
			visibility = View.VISIBLE
			// The restart flag resets the animation to its first frame.
			animation.setVisible(true, true)
			// Stops before starting, so an animation that is already running starts again from the
			// beginning.
			animation.stop()
			animation.start()
		}
	}

	public override fun onAnimationEnd() {
		super.onAnimationEnd()
		stopLikeAnimation()
	}

	/** Lets go of the diary and the animation when the row is recycled. */
	fun recycle() {
		stopLikeAnimation()
		likeCallback = null
		diary = null
	}
	
	inner class GestureListener(
		private val singleTapListener: ((Diary) -> Unit)? = null,
		private val doubleTapListener: ((Diary) -> Unit)? = null
	) : GestureDetector.SimpleOnGestureListener() {
		override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
			// Returns true even with no diary or listener, so the tap still counts as handled.
			diary?.let {
				singleTapListener?.invoke(it)
			}
			return true
		}
		
		override fun onDoubleTap(e: MotionEvent): Boolean {
			diary?.let {
				doubleTapListener?.invoke(it)
			}
			return true
		}
	}
}
