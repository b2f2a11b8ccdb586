/*
 * Holds one journal's detail for a screen. The journal id comes from saved state, and
 * requestJournalDetail loads that journal into the observable journal. The admin edit methods and
 * the quit method call the journal API on the IO dispatcher. Each successful edit patches the
 * cached journal with the new field rather than reloading it, so the change only shows once a
 * detail has been loaded. Edits and quitting report the outcome as a Boolean and log any exception
 * instead of throwing it.
 */
package app.journal.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.logging.ErrorLogger
import app.model.journal.Journal
import app.network.response.ApiResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import xxx.imrock.wq.mod.core.JournalWrapper

class DetailViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {

    /**
     * Read once, on first use. A missing key gives an empty id, and that empty id is still sent in
     * every request.
     */
    private val journalId: String by lazy { savedStateHandle["journalId"] ?: "" }

    /**
     * Null until the first successful load. Only this class writes it.
     */
    private val mutableJournal = MutableLiveData<Journal?>()
    val journal : LiveData<Journal?> = mutableJournal

    fun requestJournalDetail() {
        viewModelScope.launch(CoroutineExceptionHandler { _, error -> ErrorLogger.log(error) }) {
            val response = JournalApiProvider.getJournalApi().viewJournal(journalId)

            val result = response.parse<JournalWrapper>(
                TypeToken.get(JournalWrapper::class.java).type, Gson()
            )
            when (result) {
                is ApiResult.Failure -> {
                    // The launch's handler logs it, like a failed request, and the journal stays
                    // as it is.
                    throw result.error
                }

                is ApiResult.Success -> {
                    // A success with no apiJournal, or whose convert gives null, leaves the
                    // current journal untouched.
                    result.data.apiJournal?.convert()?.let { journal ->
                        mutableJournal.postValue(journal)
                    }
                }
            }
        }
    }

    suspend fun adminModifyDesc(desc: String): Boolean {
        try {
            withContext(Dispatchers.IO) {
                // The second argument names the field to change. The name and theme edits use
                // "journal_name" and "cover_type".
                val response = JournalApiProvider.getJournalApi().modifyJournal(journalId, "desc", desc)
                // Anything thrown by the request or by validate reaches the catch below, which
                // logs it and returns false.
                response.validate()
                val success = response.isSuccess()
                if (success) {
                    // postValue is used because this runs off the main thread. If nothing has been
                    // loaded yet, value is null and nothing is posted.
                    mutableJournal.value?.also { journal ->
                        mutableJournal.postValue(journal.copy(desc = desc))
                    }
                }
                return@withContext success
            }.also {
                // Leaves the function with the withContext result, so the catch is only reached by
                // exceptions.
                return it
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
            return false
        }
    }

    suspend fun adminModifyName(name: String): Boolean {
        try {
            withContext(Dispatchers.IO) {
                val response = JournalApiProvider.getJournalApi().modifyJournal(journalId, "journal_name", name)
                response.validate()
                val success = response.isSuccess()
                if (success) {
                    mutableJournal.value?.also { journal ->
                        mutableJournal.postValue(journal.copy(name = name))
                    }
                }
                return@withContext success
            }.also {
                return it
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
            return false
        }
    }
    suspend fun adminModifyTheme(theme: Int): Boolean {
        try {
            withContext(Dispatchers.IO) {
                // The theme is sent as its decimal string, for example 3 becomes "3", while the
                // cached copy keeps the Int.
                val response = JournalApiProvider.getJournalApi().modifyJournal(journalId, "cover_type", theme.toString())
                response.validate()
                val success = response.isSuccess()
                if (success) {
                    mutableJournal.value?.also { journal ->
                        mutableJournal.postValue(journal.copy(themeId = theme))
                    }
                }
                return@withContext success
            }.also {
                return it
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
            return false
        }
    }


    /**
     * Unlike the edits, quitting leaves the cached journal as it is; the caller gets only the
     * Boolean.
     */
    suspend fun quitOutCurrentJournal(): Boolean {
        try {
            withContext(Dispatchers.IO) {
                val response = JournalApiProvider.getJournalApi().quitJournal(journalId)
                response.validate()
                response.isSuccess()
            }.also {
                return it
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
            return false
        }
    }
}
