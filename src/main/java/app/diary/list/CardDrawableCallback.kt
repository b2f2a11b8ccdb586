/*
 * Makes a like-animation frame callback for a diary card: it hands the frame drawable and drawable
 * callback to AnimationFrameCallback and keeps the owning DiaryCardView in card.
 */
package app.diary.list

import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.headfoot.AnimationFrameCallback

class CardDrawableCallback(
	drawable: AnimationDrawable,
	frameDrawable: AnimationDrawable,
	callback: Drawable.Callback,
	view: ImageView,
	val card: DiaryCardView
) : AnimationFrameCallback(frameDrawable, callback)
