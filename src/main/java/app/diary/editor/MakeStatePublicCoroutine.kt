package app.diary.editor

import app.common.error.log.ErrorLogger
import app.diary.model.Diary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun makeStatePublic(viewModel: ReadingViewModel, diary: Diary) {
    // Failures are logged, not rethrown.
    var successful = false
    try {
        val response = withContext(Dispatchers.IO) {
            DiaryApiProvider.getDiaryApi().readDiary(diary.id, 2)
        }
        response.check()
        successful = response.isSuccess
    } catch (error: Throwable) {
        ErrorLogger.logError(error)
    } finally {
        // The saved diary becomes PUBLIC only if check() passed and isSuccess is true.
        if (successful) {
            viewModel.savedState.set("diary", diary.copy(state = Diary.State.PUBLIC))
        }
    }
}
