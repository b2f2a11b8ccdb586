/*
 * Opens the reader for a tapped diary by navigating to a deep link that carries its id, using the
 * shared screen animations.
 */
package app.world.data

import app.base.ui.ScreenAnimations.screenAnimations
import xxx.imrock.wq.app.world.MainFragment
import android.net.Uri
import app.diary.model.Diary

class DiaryCardClickFunction(private val fragment: MainFragment) : (Diary) -> Unit {

    override fun invoke(diary: Diary) {
        fragment.navController.navigate(
            Uri.parse("weiq://app.diary/read?id=${diary.id}"),
            screenAnimations
        )
    }
}
