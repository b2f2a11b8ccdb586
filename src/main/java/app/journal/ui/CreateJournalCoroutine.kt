/*
 * Runs journal creation through the fragment's view model and notifies the fragment only on
 * success.
 */
package app.journal.ui

import xxx.imrock.wq.app.journal.CreateFragment

internal class CreateJournalCoroutine(private val fragment: CreateFragment) {
    suspend fun run() {
        val result = fragment.viewModel.requestToCreate()
        if (result) {
            fragment.onJournalCreated()
        }
    }
}
