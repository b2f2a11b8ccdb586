/*
 * Finds a journal by invite code, keeps it in result, and later joins that stored journal. Both
 * calls run the API on the IO dispatcher, and both log exceptions instead of throwing them.
 * joinInJournal depends on an earlier searchJournal that found a journal, because it reads
 * result's id.
 */
package app.journal.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.logging.ErrorLogger
import app.model.journal.Journal
import app.network.response.ApiResult
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import xxx.imrock.wq.mod.core.JournalWrapper

internal class SearchViewModel(savedState: SavedStateHandle): ViewModel() {
    lateinit var result: Journal

    suspend fun searchJournal(inviteCode: String): Journal? {
        return try {
            withContext(Dispatchers.IO) {
                val response = JournalApiProvider.getJournalApi().searchJournal(inviteCode)
                                                                    .parse<JournalWrapper>(Gson())
                when (response) {
                    is ApiResult.Success -> {
                        // A success without an apiJournal yields null and leaves any earlier
                        // result in place, so a later join targets that older journal.
                        val journal = response.data.apiJournal?.convert()

                        if (journal != null) {
                            result = journal
                        }

                        journal
                    }
                    is ApiResult.Failure -> throw response.error
                }
            }
        }
        catch (e: Exception) {
            // A failure result is rethrown above, so it ends here as a logged null.
            ErrorLogger.log(e)
            null
        }
    }

    suspend fun joinInJournal(): Boolean {
        return try {
            // nothing to join before a search has found a journal
            if (!::result.isInitialized) return false
            val response = withContext(Dispatchers.IO) {
                // Uses the journal stored by the latest search that found one.
                JournalApiProvider.getJournalApi().joinJournal(result.id)
            }
            response.validate()
            response.isSuccess()
        }
        catch (e: Exception) {
            ErrorLogger.log(e)
            false
        }
    }
}
