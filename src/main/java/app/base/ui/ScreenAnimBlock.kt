/*
 * Applies ScreenAnimBuilder's animations to a NavOptionsBuilder, serving as the block for
 * navOptions.
 */
package app.base.ui

import androidx.navigation.NavOptionsBuilder

internal object ScreenAnimBlock : Function1<NavOptionsBuilder, Unit> {

    override fun invoke(builder: NavOptionsBuilder) {
        builder.anim(ScreenAnimBuilder)
    }
}
