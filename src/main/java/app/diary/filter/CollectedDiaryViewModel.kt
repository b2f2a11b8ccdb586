/*
 * Holds the list of collected diaries as LiveData and fills it page by page from the API service,
 * with each request and parse run on the IO dispatcher. loadMoreMyCollected adds the next page to
 * the list, while refreshMyCollected replaces the list with page 1. The two methods share
 * pageIndex and mutableDiaries, so calling refresh first resets paging for the loads that follow.
 * Any error is logged and turned into a false result, so callers get false instead of an
 * exception.
 */
package app.diary.filter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.diary.model.Diary
import app.logging.ErrorLogger
import app.network.response.ApiResult
import app.base.ext.toDiaries
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import xxx.imrock.wq.mod.diary.DiariesWrapper

class CollectedDiaryViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    /**
     * This is the next page that loadMore asks for. It starts at 1, so a loadMore with no refresh
     * before it fetches page 1.
     */
    private var pageIndex: Int = 1
    private val mutableDiaries = MutableLiveData<List<Diary>>()
    val diaries: LiveData<List<Diary>> = mutableDiaries

    suspend fun loadMoreMyCollected(): Boolean {
        return try {
            val result =
                withContext(Dispatchers.IO) {
                    val response = ApiServiceHolder.getService().listCollectedDiaries(pageIndex)
                    when (val parsed = response.parse<DiariesWrapper>(object : TypeToken<DiariesWrapper>() {}.type, Gson())) {
                        is ApiResult.Success -> {
                            // If apiDiaries is null, the list is not updated, but the result still
                            // comes from response.isSuccess().
                            parsed.data.apiDiaries?.apply {
                                val newDiaries = toDiaries()
                                // An empty page leaves the list as it is and posts no new value.
                                if (newDiaries.isNotEmpty()) {
                                    // Posted, since this runs off the main thread
                                    mutableDiaries.postValue(
                                        (
                                            mutableDiaries.value?.toMutableList()
                                                ?: mutableListOf()
                                        ).apply {
                                            // For example, 10 shown diaries plus a page of 5 gives
                                            // a new list of 15.
                                            addAll(newDiaries)
                                        }.toList(),
                                    )
                                }
                            }
                            // The result depends only on the response, not on whether any diaries
                            // were added.
                            response.isSuccess()
                        }

                        is ApiResult.Failure -> throw parsed.error
                    }
                }
            // Paging moves on only after a true result. If page 3 succeeds, the next call asks for
            // page 4; if it fails, page 3 is asked for again.
            if (result) pageIndex++
            result
        } catch (t: Throwable) {
            // A parse Failure is thrown above and caught here, like any other error.
            ErrorLogger.log(t)
            false
        }
    }

    suspend fun refreshMyCollected(): Boolean {
        return try {
            // A refresh asks for page 1. Only a successful one resets paging, so the next loadMore
            // asks for page 2; after a failure the old list keeps its place.
            val result =
                withContext(Dispatchers.IO) {
                    val response = ApiServiceHolder.getService().listCollectedDiaries(1)
                    when (val parsed = response.parse<DiariesWrapper>(object : TypeToken<DiariesWrapper>() {}.type, Gson())) {
                        is ApiResult.Success -> {
                            // The page replaces the whole list, even when the page is empty.
                            parsed.data.apiDiaries?.apply { mutableDiaries.postValue(toDiaries()) }
                            response.isSuccess()
                        }

                        is ApiResult.Failure -> throw parsed.error
                    }
                }
            if (result) pageIndex = 2
            result
        } catch (t: Throwable) {
            ErrorLogger.log(t)
            false
        }
    }
}
