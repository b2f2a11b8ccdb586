/*
 * Updates the account nickname from the bottom input field while a loading indicator is shown. It
 * hides the input only when the view model reports success.
 */
package app.diary.filter

import app.base.ext.hideLoading
import app.base.ext.showLoading
import kotlinx.coroutines.CoroutineScope
import xxx.imrock.wq.app.self.MainFragment
import xxx.imrock.wq.app.self.R
import xxx.imrock.wq.com.base.CloseableInputView

/** Coroutine body of MainFragment's account nickname update. */
@Suppress("FunctionName", "UNUSED_PARAMETER", "UnusedPrivateProperty")
class NicknameUpdateCoroutine(
    private val fragment: MainFragment
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        fragment.showLoading()

        val input = fragment.requireView().findViewById<CloseableInputView>(R.id.sem_bottom_input_civ).input

        // Suspends until the view model returns whether the update succeeded.
        val result = fragment.viewModel.updateNickname(input, fragment.requireContext())

        if (result) {
            fragment.requireView().findViewById<CloseableInputView>(R.id.sem_bottom_input_civ).hide() // Close input on success
        }

        // Runs on both success and failure once updateNickname returns.
        fragment.hideLoading()
    }
}
