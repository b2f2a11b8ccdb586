/*
 * Exposes the journal list and a new-message flag as read-only LiveData. One suspending call
 * refreshes both: it fetches common journals on the IO dispatcher, parses them with Gson and posts
 * the results.
 */
package app.journal.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.model.journal.Converter
import app.model.journal.Journal
import app.network.response.ApiResult
import com.google.gson.Gson
import app.logging.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import xxx.imrock.wq.mod.core.JournalsWrapper

class MainViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {

    private val mutableJournals = MutableLiveData<List<Journal>>()
    val journals: LiveData<List<Journal>> = mutableJournals
    private val mutableHasNewMsg = MutableLiveData<Boolean>()
    val hasNewMsg: LiveData<Boolean> = mutableHasNewMsg


    /**
     * Returns response.isSuccess() when parsing succeeds. It logs and returns false whenever the
     * request or the parsing throws, or the result is a Failure.
     */
    suspend fun refreshMyJournals(): Boolean {

        return try {
            withContext(Dispatchers.IO) {
                val response = JournalApiProvider.getJournalApi().listCommonJournals()
                when (val result =
                    response.parse<JournalsWrapper>(
                        JournalsWrapper::class.java,
                        Gson()
                    )) {
                    is ApiResult.Success -> {
                        // A null journal list leaves the current LiveData value unchanged.
                        result.data.apiJournals?.let {
                            // Uses postValue rather than setValue because this code runs on an IO
                            // thread, not the main thread.
                            mutableJournals.postValue(Converter.toJournals(it))
                        }
                        mutableHasNewMsg.postValue(result.data.newMsgNumTotal ?: 0 > 0)
                    }
                    is ApiResult.Failure -> {
                        // Rethrown so the catch below logs it and the call returns false.
                        throw result.error
                    }
                }
                response
            }.isSuccess()
        } catch (err: Throwable) {
            ErrorLogger.log(err)
            false
        }
    }


}
