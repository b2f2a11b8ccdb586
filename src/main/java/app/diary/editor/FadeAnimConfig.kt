/*
 * Navigation animation setter that fades in on enter and out on pop exit.
 */
package app.diary.editor

import androidx.navigation.AnimBuilder

object FadeAnimConfig : (AnimBuilder) -> Unit {
    override fun invoke(builder: AnimBuilder) {
        builder.enter = android.R.anim.fade_in
        builder.popExit = android.R.anim.fade_out
    }
}
