/*
 * Shows one journal's diaries in a refreshable, pageable list, with a bottom bar that switches
 * between whole-journal navigation and a single-day date browser. MainViewModel holds the shared
 * state: journalId, the optional dateStr, the journal and the diaries. Taps, calendar results and
 * back-navigation flags change that state, then call refreshDiaryView. refreshDiaryView calls
 * resetListScroll, whose autoRefresh reaches onRefresh and reloads the diaries through the view
 * model. The diaries observer then builds the list adapter once and feeds it new data on later
 * emissions; that adapter's header and empty footer read the same view model when bound.
 */
package xxx.imrock.wq.app.diary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import android.net.Uri
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.observe
import androidx.recyclerview.widget.RecyclerView
import app.diary.model.Diary
import app.base.ui.BaseFragment
import app.base.ui.ScreenAnimations.screenAnimations
import app.diary.editor.MainViewModel
import app.base.ext.clicks
import app.base.ext.collectIn
import app.base.ext.savedStateLiveData
import app.base.ext.throttleFirst
import app.base.ext.toast
import androidx.navigation.navOptions
import app.diary.editor.FadeNavOptions
import app.diary.editor.NavigateToReadingRef
import app.headfoot.journalColorRes
import app.diary.list.ColorfulButtonView
import app.diary.list.DiaryAdapter
import app.diary.list.DiaryItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.coroutines.launch

class MainFragment : BaseFragment(), OnLoadMoreListener, OnRefreshListener {

    /**
     * The owner is the fragment itself, so this view model lives only as long as this screen's
     * fragment instance.
     */
    private val viewModel: MainViewModel by viewModels(ownerProducer = { this })

    companion object {
        // Declared as extensions in the companion so the adapter's header button and the bottom
        // bar share one navigation path; dateStr may be null, which the editor receives as-is.
        fun MainFragment.openEditor() {
            navController.navigate(
                R.id.diaActionMain2Editor, bundleOf(
                    "dateStr" to viewModel.dateStr,
                    "journalId" to viewModel.journalId
                ), null, null
            )
        }

        // When the journal has not loaded yet, themeId falls back to 1; the current dateStr,
        // possibly null, is passed as the calendar's initial date.
        fun MainFragment.openCalendar() {
            navController.navigate(
                R.id.diaActionMain2Calendar,
                bundleOf(
                    "journalId" to viewModel.journalId,
                    "jouThemeId" to (viewModel.journal.value?.themeId ?: 1),
                    "initDate" to viewModel.dateStr,
                ),
                null, null
            )
        }


    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The layout's finishLoadMore call gets the load result only after nextPageDiaries returns.
        launch {
            // The Boolean returned by nextPageDiaries is passed to SmartRefreshLayout as the
            // success flag, so the footer shows success or failure for this page.
            viewModel.nextPageDiaries().also {
                (refreshLayout as SmartRefreshLayout).finishLoadMore(it)
            }
        }
    }

    /**
     * Reached from pull-to-refresh and from every autoRefresh call in this class, so it is the
     * single place the diary list is reloaded.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        launch {
            // Same pattern as loading more: finishRefresh gets the view model's result once the
            // suspend call completes.
            viewModel.refreshDiaries().also {
                (refreshLayout as SmartRefreshLayout).finishRefresh(it)
            }
        }
    }

    //////// lifecycle ////////////////////////////////////////
    override fun onCreate(savedInstanceState: Bundle?) {
        // A blank journal id shows a toast and calls navController.popBackStack(), but super.onCreate still
        // runs afterwards, so the rest of setup continues.
        if (viewModel.journalId.isBlank()) {
            requireActivity().toast("journal id is illegal!").also {
                navController.popBackStack()
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dia_fragment_main, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //region 邀请按钮点击
        requireView().findViewById<Button>(R.id.dm_top_bar_invite_btn).clicks()
            .throttleFirst(800L)
            .collectIn(this) {
                // Nothing happens on tap until the journal LiveData has a value; name and code are
                // URI-encoded so spaces or '&' cannot break the query string.
                viewModel.journal.value?.let { journal ->
                    val uri = "weiq://app.share/jou?name=${Uri.encode(journal.name)}&code=${Uri.encode(journal.code)}".toUri()
                    navController.navigate(uri, navOptions(FadeNavOptions))
                }
            }
        //endregion

        //region 底部导航栏按钮点击
        requireView().findViewById<Button>(R.id.dm_bottom_back_nav_btn).clicks()
            .throttleFirst(800L).collectIn(this) { navController.popBackStack() }

        // Each bottom-bar click is throttled to the first tap in any 800 ms window, which stops
        // double navigation from quick taps.
        requireView().findViewById<Button>(R.id.dm_bottom_new_dia_btn).clicks()
            .throttleFirst(800L).collectIn(this) { openEditor() }

        requireView().findViewById<Button>(R.id.dm_bottom_calendar_btn).clicks()
            .throttleFirst(800L).collectIn(this) { openCalendar() }

        requireView().findViewById<Button>(R.id.dm_bottom_j_detail_btn).clicks()
            .throttleFirst(800L).collectIn(this) {
                // Opens the journal detail screen by deep link, using only the id, so it works
                // before the journal object has loaded.
                val uri =
                    "weiq://app.journal/detail?id=${viewModel.journalId}".toUri()
                navController.navigate(uri, screenAnimations)
            }
        //endregion

        //region 底部日历浏览中部分
        requireView().findViewById<TextView>(R.id.dm_bottom_cc_date_tv).clicks()
            .throttleFirst(800L).collectIn(this) {
                openCalendar()
            }

        requireView().findViewById<Button>(R.id.dm_date_backward_btn).clicks()
            .throttleFirst(800L).collectIn(this) {
                // After the view model moves the date back one day, refreshDiaryView updates the
                // bottom bar, scrolls to the top and auto-refreshes, so the list reloads for the
                // new day.
                viewModel.backwardOneDay().also {
                    refreshDiaryView()
                }
            }

        requireView().findViewById<Button>(R.id.dm_date_forward_btn).clicks()
            .throttleFirst(800L).collectIn(this) {
                viewModel.forwardOneDay().also {
                    refreshDiaryView()
                }
            }
        //endregion

        requireView().findViewById<SmartRefreshLayout>(R.id.dm_refresh_load_more_srl).apply {
            setOnRefreshListener(this@MainFragment)
            setOnLoadMoreListener(this@MainFragment)
            // The first layout matches refreshDiaryView, which calls setEnableLoadMore(false) when a date
            // is set and setEnableLoadMore(true) when it is not.
            if (viewModel.hasDate()) {
                setEnableLoadMore(false)
            }
        }


        // Only the title text follows the journal; the header's colour is applied when the header
        // is bound, not here.
        viewModel.journal.observe(viewLifecycleOwner) { journal ->
            requireView().findViewById<TextView>(R.id.dm_journal_name_tv).apply {
                text = journal.name
            }
        }


        viewModel.diaries.observe(viewLifecycleOwner) { diaries ->
            requireView().findViewById<RecyclerView>(R.id.dm_diary_list_rv).let { recyclerView ->
                val adapter = recyclerView.adapter
                // The adapter and its item decoration are created only on the first emission;
                // later emissions reuse the adapter, so the decoration is never added twice.
                val diariesAdapter = if (adapter == null) {
                    recyclerView.addItemDecoration(DiaryItemDecoration())
                    DiariesAdapter(diaries).apply {
                        onDoubleClick = NavigateToReadingRef(this@MainFragment)
                    }.also {
                        recyclerView.adapter = it
                    }
                } else {
                    (adapter as DiariesAdapter).apply {
                        // setData replaces the whole list, so a full notifyDataSetChanged is used
                        // rather than item-level updates.
                        setData(diaries)
                        notifyDataSetChanged()

                    }
                }
                //空状态:
                if (diaries.isEmpty()) diariesAdapter.showFootView(diariesAdapter.footerPosition)
                else diariesAdapter.removeFootView(diariesAdapter.footerPosition)
            }
        }


        //监听内部日期变更导航
        savedStateLiveData<String>("ccDateStr")?.observe(viewLifecycleOwner) { newDateStr ->
            if (newDateStr != viewModel.dateStr) {
                viewModel.dateStr = newDateStr
                refreshDiaryView()
            }
        }
        //监听外部传回导航
        savedStateLiveData<Boolean>("animationRefresh", false)?.observe(viewLifecycleOwner) {
            // Removing the flag consumes it, so the observer does not act on it again.
            navController.currentBackStackEntry?.savedStateHandle?.remove<Boolean>("animationRefresh")
            // While diariesData is still null, the flag value is ignored and autoRefresh() is called. The
            // scroll is reset only when data exists and the flag is true.
            if ((viewModel.diaries.value == null)) {
                requireView().findViewById<SmartRefreshLayout>(R.id.dm_refresh_load_more_srl)
                    .autoRefresh()
            } else if (it == true) {
                resetListScroll()
            }
        }
    }

    /////// public //////////////////////////////////////////////////
    fun resetListScroll() {
        // Scrolls first, then asks the layout to refresh after a 200 ms delay, which leads to
        // onRefresh reloading the diaries.
        requireView().findViewById<RecyclerView>(R.id.dm_diary_list_rv).scrollToPosition(0)
        requireView().findViewById<SmartRefreshLayout>(R.id.dm_refresh_load_more_srl).autoRefresh(200)
    }

    fun refreshDiaryView() {
        // A null dateStr means whole-journal mode. Example: dateStr null shows the navigation
        // group, hides the calendar group and enables load-more. A date such as the one from the
        // calendar does the reverse and shows that date in the bottom text.
        if (viewModel.dateStr == null) {
            requireView().findViewById<Group>(R.id.dm_bottom_nav_btn_group).let {
                // Visibility is written only when it differs, so repeated calls leave groups
                // already in the right state untouched.
                if (it.visibility != VISIBLE)
                    requireView().findViewById<Group>(R.id.dm_bottom_nav_btn_group).visibility =
                        VISIBLE
            }

            requireView().findViewById<Group>(R.id.dm_bottom_cal_con_group).let {
                if (it.visibility == VISIBLE)
                    requireView().findViewById<Group>(R.id.dm_bottom_cal_con_group).visibility =
                        GONE
            }

            requireView().findViewById<SmartRefreshLayout>(R.id.dm_refresh_load_more_srl)
                .setEnableLoadMore(true)
        } else {
            requireView().findViewById<TextView>(R.id.dm_bottom_cc_date_tv).text =
                viewModel.dateStr


            requireView().findViewById<Group>(R.id.dm_bottom_nav_btn_group).let {
                if (it.visibility == VISIBLE)
                    requireView().findViewById<Group>(R.id.dm_bottom_nav_btn_group).visibility =
                        GONE
            }

            requireView().findViewById<Group>(R.id.dm_bottom_cal_con_group).let {
                if (it.visibility != VISIBLE)
                    requireView().findViewById<Group>(R.id.dm_bottom_cal_con_group).visibility =
                        VISIBLE
            }

            requireView().findViewById<SmartRefreshLayout>(R.id.dm_refresh_load_more_srl)
                .setEnableLoadMore(false)

        }
        // Rebinding item 0, the header added in DiariesAdapter's init, re-runs
        // onBindHeadViewHolder so its style follows the new date state.
        requireView().findViewById<RecyclerView>(R.id.dm_diary_list_rv).adapter?.notifyItemChanged(0)
        resetListScroll()
    }

    /**
     * Adds a header that opens the editor and an empty-state footer, both bound against this
     * fragment's view model.
     */
    inner class DiariesAdapter(diaries: List<Diary>) : DiaryAdapter(diaries) {
        init {
            addHeadView(R.layout.dia_common_colorful_button_view)
        }

        /**
         * The value returned by addFootView serves twice: as the position given to showFootView
         * and removeFootView, and as the viewType matched in createFootViewHolder.
         */
        val footerPosition =
            addFootView(R.layout.dia_list_foot_empty_view_layout, false)

        inner class HeaderViewHolder(val card: ColorfulButtonView) :
            ViewHolder.HeadViewHolder(card)

        override fun createHeadView(parent: ViewGroup, viewType: Int) =
            ColorfulButtonView(parent.context)

        /**
         * Each holder gets its own new ColorfulButtonView, kept as card so binding can restyle it.
         */
        override fun createHeadViewHolder(parent: ViewGroup, viewType: Int) =
            HeaderViewHolder(ColorfulButtonView(parent.context))

        override fun onBindHeadViewHolder(holder: ViewHolder.HeadViewHolder, position: Int) {
            (holder as? HeaderViewHolder)?.apply {
                card?.let {
                    it.realButton.setOnClickListener { openEditor() }

                    // In date mode the header shows that day; if hasDate is true but dateStr is
                    // null, neither style is applied. Otherwise the colour comes from the
                    // journal's themeId, and is skipped while the journal is still loading.
                    if (viewModel.hasDate()) {
                        viewModel.dateStr?.let { dateStr ->
                            it.setInOneDayStyle(dateStr)
                        }
                    } else {

                        viewModel.journal.value?.let { journal -> it.setColorfulStyle(journalColorRes(journal.themeId)) }
                    }
                }
            }
        }

        inner class FooterViewHolder(val footerView: View) : ViewHolder.FootViewHolder(footerView)

        override fun createFootViewHolder(parent: ViewGroup, viewType: Int) =
            createFootView(parent, viewType).let {
                /**
                 * Only the footer whose viewType equals footerPosition becomes a FooterViewHolder,
                 * the one type onBindFootViewHolder fills in; other footer types go to the base
                 * adapter.
                 */
                if (viewType == footerPosition) FooterViewHolder(it)
                else super.createFootViewHolder(parent, viewType)
            }

        override fun onBindFootViewHolder(holder: ViewHolder.FootViewHolder, position: Int) {
            when (holder) {
                is FooterViewHolder -> {
                    holder.footerView.findViewById<ImageView>(R.id.dia_list_foot_empty_iv)
                        .apply {
                            // Uses isNullOrBlank, so a blank date string also gets the
                            // whole-journal empty image, while refreshDiaryView treats only null
                            // as whole-journal mode.
                            if (viewModel.dateStr.isNullOrBlank())
                                setImageResource(R.drawable.dia_img_empty_of_journal)
                            else
                                setImageResource(R.drawable.dia_img_empty_in_one_day)
                        }
                }
            }
        }
    }
}
