/*
 * Nav options lambda that applies the FadeAnimConfig fade animations.
 */
package app.diary.editor

import androidx.navigation.NavOptionsBuilder

object FadeNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.anim(FadeAnimConfig)
    }
}
