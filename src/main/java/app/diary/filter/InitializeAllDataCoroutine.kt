/*
 * Loads the diary filters and the diary list concurrently in the caller's scope, and returns true
 * only when both loads succeed.
 */
package app.diary.filter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.initializeAllDataCoroutine(viewModel: MyWritingViewModel): Boolean {
    val filtersLoad = async {
        viewModel.getDiaryFiltersForInitialize()
    }
    val diariesLoad = async {
        viewModel.initOrRefreshByFilterChanged()
    }
    // The filter result is awaited first, so a filter failure returns false at once while the
    // diary load keeps running in the scope.
    if(!filtersLoad.await()){
        return false
    }
    if(!diariesLoad.await()){
        return false
    }
    return true
}
