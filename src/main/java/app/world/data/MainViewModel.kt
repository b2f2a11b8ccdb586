/*
 * Holds the world diary list as LiveData and fills it from DiaryApi. initOrRefresh fetches today's
 * page and replaces the list. getNextDiaries requests the page after the last loaded diary and
 * appends it. Both run the request on the IO dispatcher and publish with postValue because they
 * run off the main thread. Any thrown error is logged and turned into false.
 */
package app.world.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.model.journal.DateUtils
import app.network.response.ApiResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.base.ext.toDiaries
import app.logging.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import xxx.imrock.wq.mod.diary.DiariesWrapper
import app.diary.model.Diary

class MainViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {

    /**
     * Exposed read-only; the two loaders cast it back to MutableLiveData to post new values.
     */
    val diaries: LiveData<List<Diary>> = MutableLiveData()

    suspend fun getNextDiaries(): Boolean {
        return try {
            withContext(Dispatchers.IO) {
                // get last diary code
                val lastDiaryCode: String = diaries.value?.lastOrNull()?.id ?: ""
                val response = DiaryApiHolder.service.fetchDiaries(
                    date = "",
                    firstDiaryCode = null,
                    lastDiaryCode = lastDiaryCode
                )
                val result = response.parse<DiariesWrapper>(TypeToken.get(DiariesWrapper::class.java).type, Gson())
                when (result) {
                    is ApiResult.Success -> {
                        val nextDiaries = result.data.apiDiaries?.toDiaries()
                        if (nextDiaries != null) {
                            (diaries as MutableLiveData<List<Diary>>).postValue(
                                (diaries.value ?: emptyList()).toMutableList().let {
                                    it.addAll(nextDiaries)
                                    it
                                }.toList())
                        }
                        // The result is the response's own success flag, even when the page held
                        // no diaries and nothing was posted.
                        response.isSuccess()
                    }
                    is ApiResult.Failure -> {
                        // Thrown so the catch below logs it and returns false.
                        throw result.error
                    }
                }
            }
        } catch (e: Throwable) {
            ErrorLogger.log(e)
            false
        }
    }

    suspend fun initOrRefresh(): Boolean {
        return try {
            withContext(Dispatchers.IO) {
                // Retrofit leaves out null query values, so only today's date is sent.
                val response = DiaryApiHolder.service.fetchDiaries(
                    date = DateUtils.getTodayDashDate(),
                    firstDiaryCode = null,
                    lastDiaryCode = null
                )
                val result = response.parse<DiariesWrapper>(TypeToken.get(DiariesWrapper::class.java).type, Gson())
                when (result) {
                    is ApiResult.Success -> {
                        val nextDiaries = result.data.apiDiaries?.toDiaries()
                        if (nextDiaries != null) {
                            (diaries as MutableLiveData<List<Diary>>).postValue(nextDiaries)
                        }
                        response.isSuccess()
                    }
                    is ApiResult.Failure -> {
                        throw result.error
                    }
                }
            }
        } catch (e: Throwable) {
            ErrorLogger.log(e)
            false
        }
    }
}
