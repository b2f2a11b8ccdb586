/*
 * Configures a navigation AnimBuilder to fade in on enter and fade out on pop-exit, through one
 * shared instance.
 */
package app.journal.ui

import androidx.navigation.AnimBuilder

class FadeTransitionSetup private constructor() : (AnimBuilder) -> Unit {
    override fun invoke(builder: AnimBuilder) {
        builder.enter = android.R.anim.fade_in
        builder.popExit = android.R.anim.fade_out
    }

    companion object {
        val FADE_SETUP = FadeTransitionSetup()
    }
}
