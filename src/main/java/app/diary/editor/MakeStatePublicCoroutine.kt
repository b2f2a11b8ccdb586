/*
 * Asks the server on the IO dispatcher to change a diary's publish state, then stores a PUBLIC
 * copy in the view model's saved state only on success.
 */
package app.diary.editor

import app.logging.ErrorLogger
import app.diary.model.Diary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun makeStatePublic(viewModel: ReadingViewModel, diary: Diary) {
    var successful = false
    try {
        val response = withContext(Dispatchers.IO) {
            DiaryApiProvider.diaryApi.changePublishState(diary.id, 2)
        }
        response.validate()
        successful = response.isSuccess()
    } catch (error: Throwable) {
        // Failures are logged and swallowed, so the caller never sees an exception.
        ErrorLogger.log(error)
    } finally {
        // The saved diary becomes PUBLIC only if validate() passed and isSuccess is true.
        if (successful) {
            viewModel.savedState.set("diary", diary.copy(state = Diary.DiaryState.PUBLIC))
        }
    }
}
