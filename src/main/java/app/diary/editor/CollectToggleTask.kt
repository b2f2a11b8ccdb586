package app.diary.editor

import app.diary.model.Diary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CollectToggleTask(
    private val isCollected: Boolean,
    private val item: Diary
) {
    /**
     * The request runs on the IO dispatcher; validate() then runs on the caller's dispatcher with
     * the returned result.
     */
    suspend fun toggle() {
        withContext(Dispatchers.IO) {
            if (isCollected) {
                DiaryApiProvider.diaryApi.collectDiary(item.id, 2)
            } else {
                DiaryApiProvider.diaryApi.updateCollect(item.id, 1)
            }
        }.validate()
    }

}
