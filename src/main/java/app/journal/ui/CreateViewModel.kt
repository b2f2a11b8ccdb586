package app.journal.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.log.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CreateViewModel(private val savedState: SavedStateHandle): ViewModel() {
    /**
     * Theme 1 is the default when no theme is saved.
     */
    private val themeId by lazy { savedState.getLiveData("themeId", 1) }
    private val journalName get() = savedState.get<String>("journalName") ?: ""

    fun getThemeId() = themeId.value ?: 1

    suspend fun requestToCreate(): Boolean {
        return try {
            val response = withContext(Dispatchers.IO) {
                // A missing name is sent as an empty string.
                JournalApiProvider.getJournalApi().createJournal(journalName, themeId.value ?: 1)
            }

            response.checkStatus()
            response.isSuccess()
        }
        catch (t: Throwable) {
            ErrorLogger.d(t)
            false
        }
    }
}
