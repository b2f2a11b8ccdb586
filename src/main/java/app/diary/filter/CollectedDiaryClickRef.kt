/*
 * Opens the reading screen for a clicked diary by navigating to a URI that carries the diary's id,
 * using the shared screen animations.
 */
package app.diary.filter

import android.net.Uri
import app.base.ui.ScreenAnimations
import app.diary.model.Diary
import xxx.imrock.wq.app.self.CollectedFragment

class CollectedDiaryClickRef(private val fragment: CollectedFragment) : (Diary) -> Unit {

    override fun invoke(diary: Diary) {
        fragment.navController.navigate(
            Uri.parse("weiq://app.diary/read?id=${diary.id}"), ScreenAnimations.screenAnimations
        )
    }
}
