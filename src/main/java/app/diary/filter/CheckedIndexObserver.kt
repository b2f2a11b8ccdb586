/*
 * On each index change, recomputes the checked filter from the view model's current list and index
 * and sets it on the mediator.
 */
package app.diary.filter

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class CheckedIndexObserver<T>(
    private val mediator: MediatorLiveData<DiaFilter?>,
    private val viewModel: MyWritingViewModel
) : Observer<T> {

    // 当 filter 发生变化时, 使用 viewModel 中的 filterList
    override fun onChanged(index: T) {
        val checkedFilter = MyWritingViewModel.findCheckedDiaFilter(viewModel)
        mediator.value = checkedFilter
    }
}
