package app.diary.filter

import android.net.Uri
import app.base.ui.ScreenAnimations
import app.diary.model.Diary
import xxx.imrock.wq.app.self.CollectedFragment

class CollectedDiaryClickRef(private val fragment: CollectedFragment) : (Diary) -> Unit {

    // Opens the reader page for the clicked diary card.
    override fun invoke(p1: Diary) {
        // Opens the reader route with the clicked diary's id as the id query parameter.
        fragment.navController.navigate(
            Uri.parse("weiq://app.diary/read?id=${p1.id}"), ScreenAnimations.screenAnimations
        )
    }
}
