/*
 * Sets the four navigation transitions: slide in and fade out going forward, fade in and slide out
 * when popping back.
 */
package app.base.ui

import androidx.navigation.AnimBuilder
import xxx.imrock.wq.base.R

internal object ScreenAnimBuilder :
    Function1<AnimBuilder, Unit> {

    override fun invoke(builder: AnimBuilder) {
        builder.apply {
            enter = R.anim.base_screen_slide_in_fr
            exit = R.anim.base_screen_fade_out
            popEnter = R.anim.base_screen_fade_in
            popExit = R.anim.base_screen_slide_out_tr
        }
    }
}
