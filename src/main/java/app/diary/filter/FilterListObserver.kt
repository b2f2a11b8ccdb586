/*
 * On each filter-list change, recomputes the checked filter through the view model and sets it on
 * the mediator, ignoring the emitted value itself.
 */
package app.diary.filter

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class FilterListObserver<T>(
    private val mediator: MediatorLiveData<DiaFilter?>,
    private val viewModel: MyWritingViewModel
) : Observer<T> {

    // 当 filter list 发生变化时, 使用 viewModel 中的 currentIndex
    override fun onChanged(diaFilters: T) {
        val checkedFilter = MyWritingViewModel.findCheckedDiaFilter(viewModel)
        mediator.value = checkedFilter
    }
}
