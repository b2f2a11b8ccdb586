/*
 * Shows the user's own diaries filtered by journal, with a sliding panel of journal-name buttons,
 * paging through pull-to-refresh and load-more, and a link to a monthly calendar. Three view model
 * LiveData streams drive the screen: diaFilters fills the name panel, checkedDiaFilter fills the
 * header texts, and diaries fills the diary list. Each list's adapter is created on its first
 * emission and updated on later ones. Views are looked up through findViewCached, which keeps
 * found views by id until the view is destroyed.
 */
package xxx.imrock.wq.app.self

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.diary.list.DiaryAdapter
import app.diary.list.DiaryDiffCallback
import app.diary.list.DiaryItemDecoration
import app.base.ext.clicks
import app.base.ext.savedStateLiveData
import app.base.ext.showLoading
import app.base.ext.throttleFirst
import app.base.ui.BaseFragment
import app.diary.filter.DiaFilter
import app.diary.filter.DiaryCardClickRef
import app.diary.filter.MyWritingCoroutine
import app.diary.filter.MyWritingViewModel
import app.diary.filter.YearMonthValidateCoroutine
import app.diary.filter.initializeAllDataCoroutine
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class MyWritingFragment : BaseFragment(), OnLoadMoreListener, OnRefreshListener {

    val viewModel: MyWritingViewModel by viewModels()

    /**
     * Passes the view model's Boolean result to finishLoadMore, so the footer shows whether the
     * next page loaded.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        launch {
            val success = viewModel.getNextDiariesInCurrentFilter()
            refreshLayout.finishLoadMore(success)
        }
    }

    /**
     * Finishes the refresh with true whatever getPrevDiariesInCurrentFilter does.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        launch {
            viewModel.getPrevDiariesInCurrentFilter()
            refreshLayout.finishRefresh(true)
        }
    }

    /**
     * diaFilters is a var so the diaFilters observer can swap in a new list and rebind without
     * making a new adapter.
     */
    inner class DiaryFilterAdapter(var diaFilters: List<DiaFilter>) :
        RecyclerView.Adapter<DiaryFilterAdapter.FilterViewHolder>() {

        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
            // A position past the end of the list binds nothing.
            val filter = diaFilters.getOrNull(position) ?: return
            holder.view.findViewById<Button>(R.id.smw_li_jou_name_btn)
                .also { btn ->
                    btn.text = filter.journalName
                    // Each bind starts a click collection in the fragment's scope, and hands this
                    // filter, adapter, holder and position to MyWritingCoroutine.
                    btn.clicks().throttleFirst(800L).onEach {
                        MyWritingCoroutine(this@MyWritingFragment, filter, this@DiaryFilterAdapter, holder, position)(it)
                    }.launchIn(this@MyWritingFragment)
                }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
            return FilterViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.self_mw_list_item_jou_name, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return diaFilters.size
        }

        inner class FilterViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        }
    }

    /**
     * Maps a view id to the view found for it, and stays null until the first lookup.
     */
    private var viewCache: HashMap<Int, View>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.self_fragment_my_writing, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears cached views so a recreated view does not get views from the old layout.
        viewCache?.clear()
    }

    /**
     * A positive translationY means the panel is pushed down out of sight, so it is animated back
     * to 0. Otherwise it is moved down by its own height. For example, a panel 300 px tall at 0
     * animates to 300. Both moves run linearly over 200 ms.
     */
    private fun toggleNameFilter(fragment: MyWritingFragment) {
        val bottomLinearLayout = fragment.findViewCached<LinearLayout>(R.id.smw_jou_name_filter_ll)!!
        if (bottomLinearLayout.translationY > 0f) {
            ObjectAnimator.ofFloat(fragment.findViewCached<LinearLayout>(R.id.smw_jou_name_filter_ll), "translationY", 0f).apply {
                interpolator = LinearInterpolator()
                duration = 200L
            }.start()
        } else {
            ObjectAnimator
                .ofFloat(
                    fragment.findViewCached<LinearLayout>(R.id.smw_jou_name_filter_ll),
                    "translationY",
                    fragment.findViewCached<LinearLayout>(R.id.smw_jou_name_filter_ll)!!.height.toFloat()
                )
                .apply {
                    interpolator = LinearInterpolator()
                    duration = 200L
                }.start()
        }
    }

    /** Slides the journal-name panel out of view when it is shown. */
    fun closeFilterPanel() {
        // Toggles only when the panel is at or above its resting place, so calling this while it
        // is already hidden does nothing.
        if (findViewCached<LinearLayout>(R.id.smw_jou_name_filter_ll)!!.translationY <= 0f) toggleNameFilter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViewCached<Button>(R.id.smw_bottom_back_nav_btn)!!
            .clicks().throttleFirst(800L).onEach {
                navController.popBackStack()
            }.launchIn(this)

        findViewCached<Button>(R.id.smw_bottom_calendar_btn)!!.clicks().throttleFirst(800L).onEach {
            // 到月历界面
            val bundle = bundleOf(
                "journalId" to viewModel.checkedJournalId
            )
            // Reads the first four characters of keyword as a year. "12345" gives 1234, while
            // "ab12" gives null and no currentYear is added.
            viewModel.keyword.take(4).toIntOrNull()?.also {
                bundle.putInt("currentYear", it)
            }
            navController.navigate(R.id.selfActionMyWriting2MonthlyCal, bundle)
        }.launchIn(this)

        findViewCached<TextView>(R.id.smw_journal_name_tv)!!
            .clicks()
            .throttleFirst(800L)
            .onEach {
                // 展开收缩记录本list
                toggleNameFilter(this@MyWritingFragment)
            }.launchIn(this)

        // The first emission creates the adapter. Later emissions replace its list and rebind
        // every row, which also binds each button again.
        viewModel.diaFilters.observe(viewLifecycleOwner) { diaFilters ->
            if (findViewCached<RecyclerView>(R.id.smw_journal_name_rv)!!.adapter == null) {
                findViewCached<RecyclerView>(R.id.smw_journal_name_rv)!!.adapter =
                    DiaryFilterAdapter(diaFilters)
            } else {
                (findViewCached<RecyclerView>(R.id.smw_journal_name_rv)!!.adapter as? DiaryFilterAdapter)?.also {
                    it.diaFilters = diaFilters
                    it.notifyDataSetChanged()
                }
            }
        }

        viewModel.checkedDiaFilter.observe(viewLifecycleOwner) {
            // A null filter leaves the header texts as they are.
            it ?: return@observe
            findViewCached<TextView>(R.id.smw_journal_name_tv)!!.apply {
                isEnabled = true
                text = it.journalName
            }
            findViewCached<TextView>(R.id.smw_count_in_journal_tv)!!.also { tv ->
                tv.text = if (it.unPubCountIn > 0) {
                    getString(R.string.self_diary_count_format1, it.totalCountIn, it.unPubCountIn)
                } else {
                    getString(R.string.self_diary_count_format0, it.totalCountIn)
                }
            }
        }

        viewModel.diaries.observe(viewLifecycleOwner) {
            // The item decoration is added only with the first adapter, so later emissions do not
            // stack extra decorations.
            if (findViewCached<RecyclerView>(R.id.smw_diary_list_rv)!!.adapter == null) {
                findViewCached<RecyclerView>(R.id.smw_diary_list_rv)!!.addItemDecoration(
                    DiaryItemDecoration()
                )
                findViewCached<RecyclerView>(R.id.smw_diary_list_rv)!!.adapter = DiaryAdapter(it).apply {
                    onDoubleClick = DiaryCardClickRef(this@MyWritingFragment)
                }
            } else {
                (findViewCached<RecyclerView>(R.id.smw_diary_list_rv)!!.adapter as? DiaryAdapter)
                    ?.submitNewDataByDiffCalc(it, DiaryDiffCallback(), this@MyWritingFragment)
            }
        }

        // Each string stored under "ccYmStr" launches YearMonthValidateCoroutine with this
        // fragment and that value.
        savedStateLiveData<String>("ccYmStr")?.observe(viewLifecycleOwner) {
            launch {
                YearMonthValidateCoroutine(this@MyWritingFragment, it)(this)
            }
        }

        // 上拉加载
        findViewCached<SmartRefreshLayout>(R.id.smw_refresh_load_more_srl)!!.also {
            // This fragment handles both gestures through onLoadMore and onRefresh.
            it.setOnLoadMoreListener(this)
            it.setOnRefreshListener(this)
        }

        // The first load runs only when there are no diaries yet, so a view model that already
        // holds a list keeps it.
        if (viewModel.diaries.value.isNullOrEmpty()) {
            launch {
                showLoading(800L)
                // The single "all journals" filter is set before initializeAllDataCoroutine runs.
                viewModel.defaultFilters = listOf(DiaFilter(journalName = getString(R.string.self_mw_all_journals)))
                initializeAllDataCoroutine(viewModel)
            }
        }
    }

    override fun onViewDestroyed() {
        // Also drops cached views, in the same way as onDestroyView.
        viewCache?.clear()
    }

    /**
     * Returns null, and caches nothing, when the fragment has no view or the id is not found,
     * because the return inside the lambda exits before getOrPut stores a value. The cast is
     * unchecked, so asking for the wrong type fails only where the result is used.
     */
    fun <V : View> findViewCached(id: Int): V? {
        if (viewCache == null) viewCache = HashMap()
        @Suppress("UNCHECKED_CAST")
        return viewCache!!.getOrPut(id) {
            view?.findViewById<View>(id) ?: return null
        } as V?
    }
}
