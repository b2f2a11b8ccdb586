/*
 * Callback that navigates from MainFragment along diaActionMain2Reading and passes the diary's id
 * as "diaryId", with no nav options or navigator extras.
 */
package app.diary.editor

import androidx.core.os.bundleOf
import app.diary.model.Diary
import xxx.imrock.wq.app.diary.MainFragment
import xxx.imrock.wq.app.diary.R

class NavigateToReadingRef(private val fragment: MainFragment) : (Diary) -> Unit {
    override fun invoke(diary: Diary) {
        fragment.navController
            .navigate(
                R.id.diaActionMain2Reading,
                bundleOf("diaryId" to diary.id),
                null,
                null
            )
    }

}
