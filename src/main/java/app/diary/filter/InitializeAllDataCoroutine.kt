package app.diary.filter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.initializeAllDataCoroutine(block: MyWritingViewModel): Boolean {
    // Both loads start at once; a false from either makes the whole initialization false.
    val process0 = async {
        block.getDiaryFiltersForInitialize()
    }
    val process1 = async {
        block.initOrRefreshByFilterChanged()
    }
    // Returning here leaves the second load running; it is not cancelled.
    if(!process0.await()){
        return false
    }
    if(!process1.await()){
        return false
    }
    return true
}
