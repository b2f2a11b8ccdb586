/*
 * Shows a paged diary list with pull-to-refresh and load-more. MainViewModel supplies the list
 * through LiveData. The first emission creates the adapter, whose header is a big button that
 * opens a new diary, and later emissions are diffed into that same adapter. Two throttled bottom
 * buttons either navigate up or open a new diary. A saved-state flag set through the back stack
 * can trigger an animated refresh when the user comes back to this screen. View lookups go through
 * a per-view cache that is cleared in onDestroyView.
 */
package xxx.imrock.wq.app.world

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.diary.list.DiaryAdapter
import app.diary.list.DiaryDiffCallback
import app.diary.list.DiaryItemDecoration
import app.headfoot.HeadFootAdapter
import app.diary.model.Diary
import app.model.journal.DateUtils
import app.base.ui.BaseFragment
import app.world.data.DiaryCardClickFunction
import app.world.data.MainViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import androidx.navigation.NavDeepLinkRequest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import app.base.ext.clicks
import app.base.ext.savedStateLiveData
import app.base.ext.throttleFirst

class MainFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
	
	companion object {
		/**
		 * Opens the editor through a deep link carrying today's dot-formatted date. Both the
		 * bottom button and the list header button call this.
		 */
		fun openNewDiary(fragment: MainFragment) {
			val todayDotDate = DateUtils.getTodayDotDate()
			fragment.navController.navigate(
				NavDeepLinkRequest.Builder.fromUri(Uri.parse("weiq://app.diary/edit?date=$todayDotDate")).build(), null
			)
		}
	}
	
	/**
	 * Maps view ids to the views already found. It is cleared when the view hierarchy is
	 * destroyed, so lookups after a recreate do not return views that belong to the old hierarchy.
	 */
	private var viewCache: HashMap<Int, View?>? = null
	private val viewModel: MainViewModel by viewModels()
	
	/** 加载更多数据 */
	override fun onLoadMore(refreshLayout: RefreshLayout) {
		// The footer is closed only after getNextDiaries returns, and the success flag tells
		// SmartRefreshLayout whether loading failed.
		launch {
			val success = viewModel.getNextDiaries()
			refreshLayout.finishLoadMore(success)
		}
	}
	
	/** 下拉刷新数据 */
	override fun onRefresh(refreshLayout: RefreshLayout) {
		launch {
			val success = viewModel.initOrRefresh()
			refreshLayout.finishRefresh(success)
		}
	}
	
	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.wor_fragment_main, container, false)
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		
		val backNavButton = findChildView<Button>(R.id.wm_bottom_back_nav_btn)!!
		// throttleFirst(800L) acts on a click and then ignores further clicks for 800 ms, so a
		// double tap does not navigate twice.
		backNavButton.clicks().throttleFirst(800L).onEach {
			navController.navigateUp()
		}.launchIn(this)
		
		val newDiaButton = findChildView<Button>(R.id.wm_bottom_new_dia_btn)!!
		newDiaButton.clicks().throttleFirst(800L).onEach {
			openNewDiary(this@MainFragment)
		}.launchIn(this)
		
		findChildView<SmartRefreshLayout>(R.id.wm_refresh_load_more_srl)!!.apply {
			setOnRefreshListener(this@MainFragment)
			setOnLoadMoreListener(this@MainFragment)
		}
		
		viewModel.diaries.observe(viewLifecycleOwner) { diaries ->
			val diaryList = findChildView<RecyclerView>(R.id.wm_diary_list_rv)!!
			// The decoration is added only in this first-time branch. Adding it on every emission
			// would stack duplicate decorations.
			if (diaryList.adapter == null) {
				findChildView<RecyclerView>(R.id.wm_diary_list_rv)!!.addItemDecoration(DiaryItemDecoration())
				val diaryAdapter = DiaryListAdapter(diaries)
				diaryAdapter.onDoubleClick = DiaryCardClickFunction(this)
				
				findChildView<RecyclerView>(R.id.wm_diary_list_rv)!!.adapter = diaryAdapter
			} else {
				(findChildView<RecyclerView>(R.id.wm_diary_list_rv)!!.adapter as? DiaryListAdapter)?.submitNewDataByDiffCalc(
					diaries, DiaryDiffCallback(), this@MainFragment
				)
			}
		}
		// If savedStateLiveData returns null, no refresh observer is installed.
		val handle = savedStateLiveData("animationRefresh", false) ?: return
		handle.observe(viewLifecycleOwner, Observer { value ->
			val shouldRefresh = value as Boolean?
			navController.currentBackStackEntry?.savedStateHandle?.remove<Boolean>("animationRefresh")
			val diaries = viewModel.diaries.value
			// An empty or missing list always triggers a refresh. A populated list refreshes only
			// when the flag is true, first scrolling to the top and then starting the refresh
			// after a 200 ms delay.
			if (diaries.isNullOrEmpty()) {
				findChildView<SmartRefreshLayout>(R.id.wm_refresh_load_more_srl)!!.autoRefresh()
			} else {
				if (shouldRefresh == true) {
					findChildView<RecyclerView>(R.id.wm_diary_list_rv)!!.scrollToPosition(0)
					findChildView<SmartRefreshLayout>(R.id.wm_refresh_load_more_srl)!!.autoRefresh(200)
				}
			}
		})
	}
	
	override fun onDestroyView() {
		super.onDestroyView()
		viewCache?.clear()
	}
	
	/**
	 * The header is registered by layout id, but createHeadView and createHeadViewHolder build a
	 * BigBlackButtonLayout in code, and binding wires its button to openNewDiary.
	 */
	inner class DiaryListAdapter(diaries: List<Diary>) : DiaryAdapter(diaries) {
		init {
			addHeadView(R.layout.wor_black_white_button_layout)
		}
		
		override fun onBindHeadViewHolder(holder: HeadFootAdapter.ViewHolder.HeadViewHolder, headIndex: Int) {
			(holder as? DiaryViewHolder)?.layout?.realButton?.setOnClickListener {
				openNewDiary(this@MainFragment)
			}
		}
		
		fun createLayout(parent: ViewGroup): BigBlackButtonLayout {
			return BigBlackButtonLayout(parent.context)
		}
		
		override fun createHeadView(parent: ViewGroup, viewType: Int): View {
			return createLayout(parent)
		}
		
		override fun createHeadViewHolder(parent: ViewGroup, viewType: Int): HeadFootAdapter.ViewHolder.HeadViewHolder {
			return DiaryViewHolder(createLayout(parent))
		}
		
		inner class DiaryViewHolder(val layout: BigBlackButtonLayout) :
			HeadFootAdapter.ViewHolder.HeadViewHolder(layout)
	}
	
	/** 查找子视图并缓存结果 */
	fun <T : View> findChildView(resId: Int): T? {
		if (viewCache == null) {
			viewCache = HashMap()
		}
		var view = viewCache!![resId]
		if (view == null) {
			val root = getView() ?: return null
			view = root.findViewById(resId)
			viewCache!![resId] = view
		}
		@Suppress("UNCHECKED_CAST") return view as T?
	}
}
