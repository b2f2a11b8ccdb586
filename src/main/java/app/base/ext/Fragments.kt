/*
 * Loading-overlay and navigation-result helpers: the overlay is one dialog found by tag in the
 * child fragment manager, and results travel through back stack entries' SavedStateHandle, written
 * to the entry below and read from the current one.
 */
package app.base.ext

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.navigation.fragment.NavHostFragment
import app.base.ui.BaseLoadingDialog

private const val LOADING_TAG = "base.loading"

/** Shows the loading overlay, for [maxShowingMillis] ms at most. */
fun Fragment.showLoading(maxShowingMillis: Long = 3000L) {
    // A dialog already under the tag means the overlay is up, so return rather than stack a second
    // one.
    if (childFragmentManager.findFragmentByTag(LOADING_TAG) != null) return
    BaseLoadingDialog().apply { arguments = bundleOf("maxShowingMillis" to maxShowingMillis) }
        .show(childFragmentManager, LOADING_TAG)
}

/**
 * Does nothing when no loading dialog is attached under the tag.
 */
fun Fragment.hideLoading() {
    (childFragmentManager.findFragmentByTag(LOADING_TAG) as? BaseLoadingDialog)?.dismissAllowingStateLoss()
}

/** Hands [value] back to the screen below this one, under [key]. */
fun Fragment.setNavigationResult(key: String, value: Any?) {
    // With no previous entry the value is dropped.
    NavHostFragment.findNavController(this).previousBackStackEntry?.savedStateHandle?.set(key, value)
}

/** The value handed back to this screen under [key]. */
fun <T> Fragment.savedStateLiveData(key: String): MutableLiveData<T>? =
    NavHostFragment.findNavController(this).currentBackStackEntry?.savedStateHandle?.getLiveData(key)

fun <T> Fragment.savedStateLiveData(key: String, initial: T): MutableLiveData<T>? =
    NavHostFragment.findNavController(this).currentBackStackEntry?.savedStateHandle?.getLiveData(key, initial)
