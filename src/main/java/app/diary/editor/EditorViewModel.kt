/*
 * Keeps the diary being edited in saved state under the "diary" key, exposed through liveDiary,
 * and syncs it with the server. pullDiaryFromServer reads "dateStr" and "journalId" from saved
 * state, fetches and converts on IO, then on Main sets isPublic and stores the diary.
 * pushNewDiaryToServer sends the current diary. Both log errors and return false instead of
 * throwing.
 */
package app.diary.editor

import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.diary.model.Diary
import app.diary.model.Diary.DiaryState
import app.model.journal.DateUtils.normalizeDashDate
import app.network.response.ApiResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.logging.ErrorLogger
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import xxx.imrock.wq.mod.diary.DiaryWrapper

class EditorViewModel(val savedStateHandle: SavedStateHandle) : ViewModel() {
    /**
     * Every write to savedStateHandle["diary"] in this class emits through this LiveData.
     */
    val liveDiary: LiveData<Diary> = savedStateHandle.getLiveData("diary")
    var isPublic = false

    fun setContent(content: String) {
        val diary = liveDiary.value ?: return
        // Identical content is skipped so no redundant copy is stored and emitted.
        if (content == diary.content) return
        savedStateHandle["diary"] = diary.copy(content = content)
    }

    suspend fun pullDiaryFromServer(): Boolean {
        val date = normalizeDashDate(
            savedStateHandle.get("dateStr")
        )
        val journalId = savedStateHandle.get<String>("journalId") ?: ""
        return try {
            // A missing apiDiary or a null convert() result makes the elvis return false, leaving
            // saved state untouched.
            val diary =
                withContext(Dispatchers.IO) {
                    val service = DiaryApiProvider.diaryApi
                    val result = service.getPublishInfo(journalId, date)
                        .parse<DiaryWrapper>(TypeToken.get(DiaryWrapper::class.java).type, Gson())
                    // Failure is rethrown so the catch below logs it and returns false.
                    when (result) {
                        is ApiResult.Success -> result.data.apiDiary?.convert()
                        is ApiResult.Failure -> throw result.error
                    }
                } ?:
                return false
            withContext(Dispatchers.Main) {
                // A PUBLIC diary with blank content still gives false.
                isPublic =
                    diary.content.isNotBlank() &&
                        diary.state == DiaryState.PUBLIC

                savedStateHandle["diary"] = diary
            }
            true

        } catch (e: Throwable) {
            ErrorLogger.log(e)
            false
        }
    }

    suspend fun pushNewDiaryToServer(state: DiaryState): Boolean {
        val diary = liveDiary.value ?: return false
        return try {
            // This local shadows the property, so pushing never changes isPublic.
            val isPublic = DiaryState.PUBLIC == state
            withContext(Dispatchers.IO) {
                val service = DiaryApiProvider.diaryApi
                // The last argument is the raw offset in seconds, e.g. UTC+8 gives 28800000 / 1000
                // = 28800, with daylight saving ignored.
                val response = service.publishDiary(
                    diary.journalId,
                    diary.id,
                    normalizeDashDate(diary.dateStr),
                    diary.weatherId,
                    diary.moodId,
                    diary.content,
                    // visibility code sent to the server: 2 public, 1 private
                    if (isPublic) 2 else 1,
                    TimeZone.getDefault().rawOffset / 1000
                )
                response.validate()
                response.isSuccess()
            }

        } catch (e: Throwable) {
            ErrorLogger.log(e)
            false
        }
    }
}
