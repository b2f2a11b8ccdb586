/*
 * Holds the filter list, the selected index and the loaded diaries for the user's own writing, all
 * fetched from the API service on the IO dispatcher. The checked filter is a mediator fed by both
 * the list and the index, so a change to either one recomputes it through findCheckedDiaFilter.
 * All three diary loaders query with the checked filter's journal id and the keyword: one replaces
 * the list, one appends a page and one prepends a page. Each loader logs any thrown error and
 * returns false, and otherwise returns the response's success flag.
 */
package app.diary.filter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.ErrorLogger
import xxx.imrock.wq.mod.diary.DiariesWrapper
import app.base.ext.toDiaries
import app.diary.model.Diary
import app.network.response.ApiResult
import xxx.imrock.wq.app.self.DiaFiltersWrapper

class MyWritingViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    // Fallback filters used when the server returns an empty filter list
    lateinit var defaultFilters: List<DiaFilter>
    /**
     * Starts at 0, so the first filter is checked once the list arrives; an index outside the list
     * gives a null checked filter.
     */
    val checkedDiaFilterIndex: MutableLiveData<Int> = MutableLiveData(0)
    /**
     * Read-only to callers; the loaders cast it to MutableLiveData and use postValue because they
     * run on the IO dispatcher.
     */
    val diaFilters: LiveData<List<DiaFilter>> = MutableLiveData()
    val checkedDiaFilter: LiveData<DiaFilter?>
    val diaries: LiveData<List<Diary>> = MutableLiveData()

    init {
        val liveData: MediatorLiveData<DiaFilter?> = MediatorLiveData()

        // When either source changes, the mediator recomputes, but only while checkedDiaFilter has
        // an active observer.
        liveData.addSource(diaFilters, FilterListObserver<List<DiaFilter>>(liveData, this))
        liveData.addSource(checkedDiaFilterIndex, CheckedIndexObserver<Int>(liveData, this))
        checkedDiaFilter = liveData
    }

    /**
     * A null filter list in the response leaves diaFilters unchanged; the result is true only for
     * a parsed, successful response.
     */
    suspend fun getDiaryFiltersForInitialize(): Boolean = try {
        withContext(Dispatchers.IO) {
            val response = ApiServiceHolder.getService().listFilterJournals()
            val result = response.parse<DiaFiltersWrapper>(Gson())
            when (result) {
                is ApiResult.Success -> {
                    val apiDiaFilters = result.data.apiDiaFilters
                    // An empty server list falls back to defaultFilters, which must be set first,
                    // or the access throws and this returns false.
                    if (apiDiaFilters != null) {
                        (diaFilters as MutableLiveData<List<DiaFilter>>).postValue(
                            apiDiaFilters.toDiaFilters().ifEmpty { defaultFilters }
                        )
                    }
                    // postValue applies later on the main thread, so diaFilters may not hold the
                    // new list yet when this returns.
                    response.isSuccess()
                }
                is ApiResult.Failure -> throw result.error
            }
        }
    } catch (throwable: Throwable) {
        ErrorLogger.log(throwable)
        false
    }

    /**
     * Empty when no filter is checked, for example before the list loads; it reads the mediator's
     * cached value.
     */
    val checkedJournalId: String
        get() = checkedDiaFilter.value?.journalId.orEmpty()

    /**
     * The cursor is the last loaded diary's id, or empty for an empty list; for example, [a, b, c]
     * with page [d, e] posts [a, b, c, d, e].
     */
    suspend fun getNextDiariesInCurrentFilter(): Boolean = try {
        withContext(Dispatchers.IO) {
            val service = ApiServiceHolder.getService()
            val response = service.listSelfDiaries(
                journalCode = checkedJournalId,
                firstDiaryCode = null,
                lastDiaryCode = diaries.value.orEmpty().lastOrNull()?.id.orEmpty(),
                month = keyword
            )
            val result = response.parse<DiariesWrapper>(Gson())
            when (result) {
                is ApiResult.Success -> {
                    val apiDiaries = result.data.apiDiaries
                    if (apiDiaries != null) {
                        val tmpDiaries = diaries.value.orEmpty().toMutableList()
                        tmpDiaries.addAll(apiDiaries.toDiaries())
                        (diaries as MutableLiveData<List<Diary>>).postValue(tmpDiaries.toList())
                    }
                    response.isSuccess()
                }
                is ApiResult.Failure -> throw result.error
            }
        }
    } catch (throwable: Throwable) {
        ErrorLogger.log(throwable)
        false
    }

    /**
     * The cursor is the first loaded diary's id; for example, [c, d] with page [a, b] posts [a, b,
     * c, d], keeping the page's order at the front.
     */
    suspend fun getPrevDiariesInCurrentFilter(): Boolean = try {
        withContext(Dispatchers.IO) {
            val service = ApiServiceHolder.getService()
            val response = service.listSelfDiaries(
                journalCode = checkedJournalId,
                firstDiaryCode = diaries.value.orEmpty().firstOrNull()?.id.orEmpty(),
                lastDiaryCode = null,
                month = keyword
            )
            val result = response.parse<DiariesWrapper>(Gson())
            when (result) {
                is ApiResult.Success -> {
                    val apiDiaries = result.data.apiDiaries
                    if (apiDiaries != null) {
                        val tmpDiaries = diaries.value.orEmpty().toMutableList()
                        val prev = apiDiaries.toDiaries()
                        tmpDiaries.addAll(0, prev)
                        (diaries as MutableLiveData<List<Diary>>).postValue(tmpDiaries.toList())
                    }
                    response.isSuccess()
                }
                is ApiResult.Failure -> throw result.error
            }
        }
    } catch (throwable: Throwable) {
        ErrorLogger.log(throwable)
        false
    }

    /**
     * Sent as the month parameter of all three diary queries; empty by default.
     */
    var keyword = ""

    /**
     * Replaces the list with the first page for the current filter; a null diary list in the
     * response keeps the old one.
     */
    suspend fun initOrRefreshByFilterChanged(): Boolean = try {
        withContext(Dispatchers.IO) {
            val service = ApiServiceHolder.getService()
            val response = service.listSelfDiaries(
                journalCode = checkedJournalId,
                firstDiaryCode = null,
                lastDiaryCode = null,
                month = keyword
            )
            val result = response.parse<DiariesWrapper>(Gson())
            when (result) {
                is ApiResult.Success -> {
                    result.data.apiDiaries?.let {
                        (diaries as MutableLiveData<List<Diary>>).postValue(it.toDiaries())
                    }
                    response.isSuccess()
                }
                is ApiResult.Failure -> throw result.error
            }
        }
    } catch (throwable: Throwable) {
        ErrorLogger.log(throwable)
        false
    }

    companion object {
        /**
         * A missing index falls back to DEFAULT_INDEX; returns null when the list isn't loaded or
         * the index is outside it, for example index 3 with 2 filters.
         */
        fun findCheckedDiaFilter(viewModel: MyWritingViewModel): DiaFilter? {
            val diaFilters = viewModel.diaFilters.value
            // get current checked index
            val currentIndex = viewModel.checkedDiaFilterIndex.value ?: DEFAULT_INDEX
            // get filter according to index
            return diaFilters?.getOrNull(currentIndex)
        }

        private const val DEFAULT_INDEX = 0
    }
}
