/*
 * Keeps the create screen's name and theme in saved state, then sends them to the journal API on
 * the IO dispatcher and reduces the outcome to a Boolean.
 */
package app.journal.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.logging.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CreateViewModel(private val savedState: SavedStateHandle): ViewModel() {
    /**
     * Starts at theme 1 when none is saved, and both readers below also fall back to 1.
     */
    private val themeId by lazy { savedState.getLiveData("themeId", 1) }
    private val journalName get() = savedState.get<String>("journalName") ?: ""

    fun getThemeId() = themeId.value ?: 1

    /** What the user entered on the create screen: the new journal's name and theme. */
    fun setInput(name: String, theme: Int) {
        savedState.set("journalName", name)
        themeId.value = theme
    }

    suspend fun requestToCreate(): Boolean {
        return try {
            val response = withContext(Dispatchers.IO) {
                JournalApiProvider.getJournalApi().createJournal(journalName, themeId.value ?: 1)
            }

            response.validate()
            response.isSuccess()
        }
        catch (t: Throwable) {
            // Any throwable, including one from validate, is logged and reported as false.
            ErrorLogger.log(t)
            false
        }
    }
}
