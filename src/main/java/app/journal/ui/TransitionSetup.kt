/*
 * Applies the shared fade setup as the animation block of a NavOptionsBuilder, through one shared
 * instance.
 */
package app.journal.ui

import androidx.navigation.NavOptionsBuilder

class TransitionSetup private constructor() : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.anim(FadeTransitionSetup.FADE_SETUP)
    }

    companion object {
        val TRANSITION_SETUP = TransitionSetup()
    }
}
