/*
 * Keeps a journal's diary list for a screen, loading it page by page from the diary API and
 * holding the journal id, the loaded journal and the browsed date in the SavedStateHandle. The
 * browsed date is a "yyyy.MM.dd" string; assigning it switches dateMode, and the day-stepping
 * methods parse it, shift it and write it back. refreshDiaries fetches page 1 and replaces the
 * journal and list, while nextPageDiaries appends later pages. Both run the request and parsing on
 * the IO dispatcher, post results on the main thread, and log and return false on any thrown
 * error.
 */
package app.diary.editor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.diary.model.Diary
import app.base.ext.toDiaries
import app.model.journal.DateUtils
import app.model.journal.Journal
import app.network.response.ApiResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.ErrorLogger
import xxx.imrock.wq.mod.diary.DiariesInJouWrapper

class MainViewModel(private val savedStateHandle: SavedStateHandle): ViewModel() {

    /**
     * Read once on first access, so later changes to the saved key are not picked up.
     */
    val journalId: String by lazy {
        savedStateHandle.get<String>("journalId") ?: ""
    }

    /**
     * Backed by the "journal" key, so refreshDiaries updates observers by setting that key.
     */
    val journal: LiveData<Journal> by lazy {
        savedStateHandle.getLiveData<Journal>("journal")
    }

    private val diariesData: MutableLiveData<List<Diary>> = MutableLiveData<List<Diary>>()
    val diaries: LiveData<List<Diary>> = diariesData

    // 2 根据日期获取, 1 默认获取.
    private var dateMode = 1

    /**
     * Stored under "ccDateStr"; null or blank selects default mode, any other text selects by-date
     * mode.
     */
    var dateStr: String?
        set(value) {
            savedStateHandle.set("ccDateStr", value)
            dateMode = if (value.isNullOrBlank()) 1 else 2
        }
        get() = savedStateHandle.get<String>("ccDateStr")

    /**
     * refreshDiaries always requests page 1; nextPageDiaries increments this before its request.
     */
    private var pageNumber: Int = 1

    val dateFormat: SimpleDateFormat by lazy { SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()) }

    /**
     * A null dateStr makes the !! throw inside runCatching, so both null and unparsable text are
     * logged and fall back to the current time.
     */
    fun getCalendar(): Calendar {
        val calendar = Calendar.getInstance()
        val date: Date = runCatching { dateFormat.parse(dateStr!!) }
            .onFailure { ErrorLogger.log(it) }.getOrNull()
            ?: Date()
        calendar.time = date
        return calendar
    }

    /** Browses the day before the browsed one. */
    fun backwardOneDay() {
        val calendar = getCalendar()
        // Calendar.add rolls over month and year, so stepping back from the first of a month gives
        // the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        dateStr = dateFormat.format(calendar.time)
    }

    /** Browses the day after the browsed one. */
    fun forwardOneDay() {
        val calendar = getCalendar()
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        dateStr = dateFormat.format(calendar.time)
    }

    /**
     * Becomes false again after nextPageDiaries, which forces dateMode to 1.
     */
    fun hasDate(): Boolean {
        return dateMode == 2
    }

    suspend fun refreshDiaries(): Boolean {
        // A refresh reloads the first page and replaces the list instead of appending; only a
        // successful one resets paging, so after a failure the old list keeps its place.
        return try {
            val date = DateUtils.normalizeDashDate(dateStr)
            val response = withContext(Dispatchers.IO) {
                val apiResponse = DiaryApiProvider.diaryApi.listByJournal(dateMode, 1, date, journalId)
                val gson = Gson()
                val typeOfT: Type = TypeToken.get(DiariesInJouWrapper::class.java).type
                val result: ApiResult<DiariesInJouWrapper> = apiResponse.parse(typeOfT, gson)
                // A Failure is thrown so the catch below logs it and the method returns false.
                val wrapper = when (result) {
                    is ApiResult.Success -> result.data
                    is ApiResult.Failure -> throw result.error
                }

                // The journal and list change only when the wrapper carries them; a null field
                // keeps the previous value. Both are set on the main thread because they update
                // LiveData.
                wrapper.apiJournal?.convert()?.also { loadedJournal ->
                    withContext(Dispatchers.Main) {
                        savedStateHandle.set("journal", loadedJournal)
                    }
                }
                wrapper.apiDiaries?.toDiaries()?.also { firstPage ->
                    withContext(Dispatchers.Main) {
                        diariesData.value = firstPage
                    }
                }
                apiResponse
            }
            response.isSuccess().also { if (it) pageNumber = 1 }
        } catch (ex: Throwable) {
            ErrorLogger.log(ex)
            false
        }
    }

    suspend fun nextPageDiaries(): Boolean {
        return try {
            // The increment is undone below if the request fails.
            pageNumber++
            if (dateMode != 1) dateMode = 1
            val date = DateUtils.normalizeDashDate(dateStr)

            val response = withContext(Dispatchers.IO) {
                val apiResponse = DiaryApiProvider.diaryApi.listByJournal(dateMode, pageNumber, date, journalId)
                val gson = Gson()
                val typeOfT: Type = TypeToken.get(DiariesInJouWrapper::class.java).type
                val result: ApiResult<DiariesInJouWrapper> = apiResponse.parse(typeOfT, gson)
                val wrapper = when (result) {
                    is ApiResult.Success -> result.data
                    is ApiResult.Failure -> throw result.error
                }

                wrapper.apiDiaries?.toDiaries()?.also { nextPage ->
                    withContext(Dispatchers.Main) {
                        // The list is copied and a new one posted, so observers receive a fresh
                        // instance with the next page appended.
                        val copyList = diariesData.value?.toMutableList() ?: mutableListOf()
                        copyList.addAll(nextPage)
                        diariesData.value = copyList.toList()
                    }
                }
                apiResponse
            }
            response.isSuccess()
        } catch (ex: Throwable) {
            ErrorLogger.log(ex)
            // Restores the page number so a retry requests the same page again.
            pageNumber--
            false
        }
    }
}
