/*
 * Exposes the journal name and code stored in saved state under the keys jouName and jouCode. Each
 * value is read only on first access and is null when its key is absent.
 */
package app.share

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class ShareViewModel(
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {
    val journalName: String? by lazy {
        savedStateHandle["jouName"]
    }
    val journalCode: String? by lazy {
        savedStateHandle["jouCode"]
    }
}
