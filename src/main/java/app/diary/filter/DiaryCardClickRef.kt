/*
 * Serves as a diary click callback: opens the read screen through a deep link carrying the diary's
 * id, using the shared screen animations.
 */
package app.diary.filter

import android.net.Uri
import app.base.ui.ScreenAnimations
import app.diary.model.Diary
import xxx.imrock.wq.app.self.MyWritingFragment

class DiaryCardClickRef(
    private val fragment: MyWritingFragment
) : (Diary) -> Unit {

    override fun invoke(diary: Diary) {
        fragment.navController.navigate(Uri.parse("weiq://app.diary/read?id=${diary.id}"), ScreenAnimations.screenAnimations)
    }
}
