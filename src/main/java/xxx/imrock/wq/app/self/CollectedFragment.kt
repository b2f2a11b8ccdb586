/*
 * Shows a list of diaries from CollectedDiaryViewModel with pull-to-refresh and load-more. The
 * view model's diaries LiveData drives the RecyclerView: the first emission installs the adapter
 * and decoration, and later emissions are diffed into it. Refresh and load-more gestures run the
 * view model's loaders in a coroutine and report their boolean result back to the refresh layout.
 * The back button pops the navigation stack.
 */
package xxx.imrock.wq.app.self

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.diary.list.DiaryAdapter
import app.diary.list.DiaryDiffCallback
import app.diary.list.DiaryItemDecoration
import app.base.ui.BaseFragment
import app.diary.filter.CollectedDiaryClickRef
import app.diary.filter.CollectedDiaryViewModel
import app.base.ext.tfClick
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.coroutines.launch

class CollectedFragment: BaseFragment(), OnLoadMoreListener, OnRefreshListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.self_fragment_collected, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val backNavButton = requireView().findViewById<Button>(R.id.sec_bottom_back_nav_btn)
        backNavButton.tfClick(this) {
            navController.popBackStack()
        }
        viewModel.diaries.observe(viewLifecycleOwner) { collectedDiaries ->
            val diaryList = requireView().findViewById<RecyclerView>(R.id.sec_collected_diary_rv)
            // The adapter and decoration are set up only once, so the decoration is never stacked;
            // later lists are diffed into the existing adapter.
            if (diaryList.adapter == null) {
                diaryList.addItemDecoration(DiaryItemDecoration())
                diaryList.adapter = DiaryAdapter(collectedDiaries).apply {
                    onDoubleClick = CollectedDiaryClickRef(this@CollectedFragment)
                }
            } else {
                (diaryList.adapter as? DiaryAdapter)?.submitNewDataByDiffCalc(collectedDiaries, DiaryDiffCallback(), this)
            }
        }
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.sec_refresh_load_more_srl)
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)
        // Auto-refresh runs only when no diaries are held yet, so a retained view model keeps its
        // list instead of reloading.
        if(viewModel.diaries.value.isNullOrEmpty()){
            refreshLayout.autoRefresh()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The loader's boolean goes straight to finishRefresh, so the header shows success or
        // failure.
        launch {
            viewModel.refreshMyCollected().let { refreshSuc->
                refreshLayout.finishRefresh(refreshSuc)
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        launch {
            viewModel.loadMoreMyCollected().let { loadMoreSuc->
                refreshLayout.finishLoadMore(loadMoreSuc)
            }
        }
    }

    /**
     * Lazily created and scoped to this fragment, so the loaded list survives view recreation.
     */
    private val viewModel by viewModels<CollectedDiaryViewModel>()

}
