/*
 * Runs the journal home screen: a horizontal pager of journal cards followed by three footer
 * pages, plus a date label, navigation buttons, a new-message dot, a notification tip and
 * pull-to-refresh. Journals flow from MainViewModel.journals into JournalPagerAdapter through
 * JournalListObserver, and PagerUpdateCallback turns list changes into adapter notifications. Two
 * broadcast receivers live between onResume and onPause: one shows the message dot, the other
 * forces a refresh. The pager's side offset is computed once from its measured width, so it is
 * only read after the pager has been laid out.
 */
package xxx.imrock.wq.app.journal

import android.app.AppOpsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.observe
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.ext.dp
import app.base.ui.BaseFragment
import app.base.ui.ScreenAnimations
import app.base.ui.SpaceItemDecoration
import app.headfoot.HeadFootAdapter
import app.journal.ui.HideNotificationTipAction
import app.journal.ui.JournalDetailClickAction
import app.journal.ui.JournalListObserver
import app.journal.ui.MainViewModel
import app.journal.ui.NormalJournalClickAction
import app.journal.ui.OpenNotificationSettingsAction
import app.journal.ui.PageOffsetTransformer
import app.journal.ui.PagerLayoutListener
import app.model.journal.DateUtils
import app.model.journal.Journal
import app.model.journal.appearanceResource
import kotlinx.android.synthetic.main.jou_fragment_main.*
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import reactivecircus.flowbinding.android.view.clicks

/**
 * Acts as its own pull-to-refresh listener; coroutines started with launch and launchIn(this) use
 * the fragment as their scope.
 */
class MainFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    val viewModel: MainViewModel by viewModels()
    /**
     * Set to true just before the refreshes started by the new-diary broadcast and by the first
     * load with no journals; nothing in this class sets it back to false.
     */
    var refreshPending: Boolean = false

    /**
     * Any liking, comment or reply broadcast registered in onResume only turns the dot on; hiding
     * it is left to hasNewMsg.
     */
    private val interactionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            setNewMessageDotVisible(true)
        }
    }
    /**
     * A new-diary broadcast marks a refresh as pending and reloads the journals straight away.
     */
    private val newDiaryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshPending = true
            onRefresh()
        }
    }

    /**
     * Computed on first access from the pager's width and cached, so it must not be read before
     * layout and will not follow later size changes. Worked in dp with card 350, padding 48,
     * threshold 446, min 36, step 12, max 144: width 520 gives 484 > 446, and the loop tries 48,
     * 60, 72, then 84 leaves 436 < 446, so it steps back to 72. Width 480 gives 444 < 446, so 0.
     * Width 482 hits exactly 446 and falls to minOffset 36.
     */
    val initialOffset: Int by lazy {
        val pagerWidth = jm_journals_view_pager.width
        when {
            (pagerWidth - minOffset > snapThreshold) -> {
                // Widen the side offset step by step while a card with its padding still fits
                var offset = minOffset
                // The bound is checked before adding a step, so the result never exceeds
                // maxOffset; a very wide pager such as 800 dp stops at 144.
                while (offset < maxOffset) {
                    offset += offsetStep
                    if (pagerWidth - offset < snapThreshold) {
                        offset -= offsetStep
                        break
                    } else if (snapThreshold == pagerWidth - offset) {
                        break
                    }
                }
                offset
            }
            (pagerWidth - minOffset < snapThreshold) -> {
                0
            }
            else -> minOffset
        }
    }
    /**
     * Built lazily so it uses the same cached initialOffset as the transformer set up in
     * onViewCreated.
     */
    val pageDecoration: SpaceItemDecoration by lazy { SpaceItemDecoration(initialOffset) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.jou_fragment_main, container, false)
    }

    /**
     * Writes visibility only when it actually changes, so repeated true or false values are
     * no-ops.
     */
    private fun setNewMessageDotVisible(newMessageDotVisible: Boolean) {
        if (newMessageDotVisible && jm_new_msg_dot_iv.visibility != View.VISIBLE) {
            jm_new_msg_dot_iv.visibility = View.VISIBLE
        }
        if (!newMessageDotVisible && jm_new_msg_dot_iv.visibility == View.VISIBLE) {
            jm_new_msg_dot_iv.visibility = View.GONE
        }
    }

    /**
     * Reloads through the view model, then stops the spinner. The safe call matters because the
     * view may already be destroyed when the suspend call returns, and the synthetic view lookup
     * is then null.
     */
    override fun onRefresh() {
        launch {
            viewModel.refreshMyJournals()
            jm_page_refresher_srl?.isRefreshing = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Unregisters both receivers registered in onResume; the two methods must stay paired, because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    override fun onPause() {
        requireActivity().unregisterReceiver(newDiaryReceiver)
        requireActivity().unregisterReceiver(interactionReceiver)
        super.onPause()
    }

    /**
     * Receivers are registered with the activity, not the fragment, so the matching unregister
     * calls in onPause are the only cleanup.
     */
    override fun onResume() {
        super.onResume()
        val filter = IntentFilter()
        filter.addAction("action.received.liking.transmission")
        filter.addAction("action.received.comment.transmission")
        filter.addAction("action.received.cmt_reply.transmission")
        requireActivity().registerReceiver(interactionReceiver, filter)
        val newDiaryFilter = IntentFilter()
        newDiaryFilter.addAction("action.received.new_diary.transmission")
        requireActivity().registerReceiver(newDiaryReceiver, newDiaryFilter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //View drawing
        jm_local_date_time_tv.text = DateUtils.getTodayDotDate()
        // debounce emits only after 800 ms with no further click, so a burst of taps navigates
        // once, 800 ms after the last tap.
        jm_nav_self_module_btn.clicks().debounce(800)
            .onEach { navController.navigate(Uri.parse("weiq://app.self/main"), ScreenAnimations.screenAnimations) }
            .launchIn(this)
        jm_nav_messages_btn.clicks().debounce(800)
            .onEach { navController.navigate(Uri.parse("weiq://app.message/main"), ScreenAnimations.screenAnimations) }
            .launchIn(this)
        viewModel.hasNewMsg.observe(viewLifecycleOwner) { setNewMessageDotVisible(it) }

        // initialOffset reads the pager width, so the setup runs here only if the pager is already
        // measured; otherwise the pager and this fragment are handed to PagerLayoutListener.
        if (jm_journals_view_pager.isLaidOut) {
            jm_journals_view_pager.apply {
                // With a zero offset there are no peeking side cards, so no transformer or spacing
                // decoration is added.
                if (initialOffset > 0) {
                    offscreenPageLimit = 1
                    // Half of the space left beside the card, plus the offset. Example: width 520,
                    // initialOffset 72, card 350 gives (520 - 72 - 350) / 2 + 72 = 49 + 72 = 121.
                    val offset = (width - initialOffset - cardWidth) / 2 + initialOffset
                    setPageTransformer(PageOffsetTransformer(offset))
                    addItemDecoration(pageDecoration)
                }
                // Starts from whatever list the view model already holds, or an empty list, so the
                // footer pages appear even before the first load.
                val adapter = JournalPagerAdapter(viewModel.journals.value ?: emptyList())
                val listUpdateCallback = PagerUpdateCallback(adapter)
                setAdapter(adapter)
                viewModel.journals.observe(
                    viewLifecycleOwner,
                    JournalListObserver(this, adapter, listUpdateCallback, this@MainFragment)
                )
            }
        } else {
            jm_journals_view_pager.viewTreeObserver.addOnGlobalLayoutListener(
                PagerLayoutListener(jm_journals_view_pager, this)
            )
        }
        val notificationManager = NotificationManagerCompat.from(requireContext())
        var isNotificationEnabled: Boolean
        // API 24 and up has a direct query; older versions look up the hidden checkOpNoThrow
        // method and OP_POST_NOTIFICATION field on AppOpsManager by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isNotificationEnabled = notificationManager.areNotificationsEnabled()
        } else {
            val appOps = requireContext().getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val appInfo = requireContext().applicationInfo
            val pkg = requireContext().applicationContext.packageName
            val uid = appInfo.uid
            try {
                val appOpsClass = Class.forName(AppOpsManager::class.java.name)
                val checkOpNoThrowMethod = appOpsClass.getMethod(
                    "checkOpNoThrow",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java
                )
                val opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION")
                // For a static field the argument to get is ignored, so this just reads the
                // constant's value.
                val value = opPostNotificationValue.get(Int::class.java) as Int
                val opMode = checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) as Int
                isNotificationEnabled = opMode == AppOpsManager.MODE_ALLOWED
            } catch (e: Exception) {
                // Any reflection failure counts as enabled, which keeps the tip hidden.
                isNotificationEnabled = true
            }
        }
        if (isNotificationEnabled) {
            jm_notice_tip_v_group.visibility = View.GONE
        } else {
            jm_notice_tip_v_group.visibility = View.VISIBLE
            jm_notice_tip_close_btn.clicks().debounce(800)
                .onEach { HideNotificationTipAction(this@MainFragment).onClick(jm_notice_tip_close_btn) }
                .launchIn(this)
            jm_notice_enable_tip_tv.clicks().debounce(800)
                .onEach { OpenNotificationSettingsAction(this@MainFragment).onClick(jm_notice_enable_tip_tv) }
                .launchIn(this)
        }
        jm_page_refresher_srl.setOnRefreshListener(this)
        val myJournals = viewModel.journals.value
        // With no journals yet the spinner is shown from a posted task, after the layout pass, and
        // the refresh is marked pending; with cached journals the refresh runs silently.
        if (myJournals.isNullOrEmpty()) {
            view.post {
                jm_page_refresher_srl.isRefreshing = true
                refreshPending = true
                onRefresh()
            }
        } else {
            onRefresh()
        }
    }

    inner class JournalPagerAdapter(journals: List<Journal>) :
        HeadFootAdapter<Journal>(journals) {
        /**
         * Each call registers one footer layout, and the returned type is matched in
         * createFootViewHolder; footers appear in the order create, search, worlds.
         */
        private val createFootType = addFootView(R.layout.jou_main_pager_foot_create)
        private val searchFootType = addFootView(R.layout.jou_main_pager_foot_search)
        private val worldsFootType = addFootView(R.layout.jou_main_pager_foot_worlds)

        override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder.ItemViewHolder {
            return NormalHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.jou_main_pager_normal_item, parent, false)
            )
        }

        override fun createFootViewHolder(parent: ViewGroup, viewType: Int): ViewHolder.FootViewHolder {
            // Types that match none of the three registered footers fall back to the base
            // adapter's holder.
            val footView = createFootView(parent, viewType)
            return when {
                (viewType == createFootType) -> CreateHolder(footView)
                (viewType == searchFootType) -> SearchHolder(footView)
                (viewType == worldsFootType) -> WorldsHolder(footView)
                else -> super.createFootViewHolder(parent, viewType)
            }
        }

        override fun onBindItemViewHolder(holder: ViewHolder.ItemViewHolder, position: Int) {
            // Returns early for a holder of another type or a position outside the data list,
            // leaving the view as it was.
            val viewHolder = holder as? NormalHolder ?: return
            val journal = data.getOrNull(position) ?: return
            viewHolder.itemView.findViewById<ImageView>(R.id.normal_appearance_iv).apply {
                // The card's image, name, unread count, invite code and inactive overlay are the
                // same five fields JournalDiffCallback compares, so a field added here must also
                // be added there or its changes will not redraw.
                setImageResource(journal.themeId.appearanceResource())
                clicks().debounce(800).onEach { NormalJournalClickAction(viewHolder, journal).onClick(this) }
                    .launchIn(this@MainFragment)
            }
            viewHolder.itemView.findViewById<TextView>(R.id.normal_journal_name_tv).text = journal.name
            viewHolder.itemView.findViewById<TextView>(R.id.normal_unread_count_tv).text = getString(
                R.string.jou_main_unread_count_format, journal.unreadNum
            )
            viewHolder.itemView.findViewById<TextView>(R.id.normal_invite_code_tv).text = getString(
                R.string.jou_main_invite_code_format, journal.code
            )
            viewHolder.itemView.findViewById<Button>(R.id.normal_nav_details_btn).clicks()
                .debounce(800)
                .onEach { JournalDetailClickAction(viewHolder, journal).onClick(viewHolder.itemView) }
                .launchIn(this@MainFragment)
            // The inactive overlay shows only for journals whose isActivate is false.
            viewHolder.itemView.findViewById<Group>(R.id.normal_inactivate_group).visibility =
                if (journal.isActivate) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
        }

        override fun onBindFootViewHolder(holder: ViewHolder.FootViewHolder, position: Int) {
            when {
                (holder is CreateHolder) -> {
                    holder.itemView.apply {
                        // From five journals on, creating is turned off: the click listener is
                        // cleared and the disabled image and tip are shown. With four journals it
                        // stays enabled and navigates to the create screen.
                        if (data.size >= 5) {
                            findViewById<ImageView>(R.id.create_appearance_iv).setOnClickListener(null)
                            findViewById<ImageView>(R.id.create_appearance_iv)
                                .setImageResource(R.drawable.jou_appearance_create_disable)
                            findViewById<TextView>(R.id.create_tip_txt_tv).text =
                                getString(R.string.jou_main_new_disable_tip_txt)
                        } else {
                            findViewById<TextView>(R.id.create_tip_txt_tv).text =
                                getString(R.string.jou_main_new_enable_tip_txt)
                            findViewById<ImageView>(R.id.create_appearance_iv)
                                .setImageResource(R.drawable.jou_appearance_create_enable)
                            findViewById<ImageView>(R.id.create_appearance_iv).clicks()
                                .debounce(800)
                                .onEach { navController.navigate(R.id.jouActionMain2Create) }
                                .launchIn(this@MainFragment)
                        }
                    }
                }
                (holder is SearchHolder) -> {
                    holder.itemView.apply {
                        // Uses the same limit of five journals as the create footer, here to turn
                        // off joining through search.
                        if (data.size >= 5) {
                            findViewById<ImageView>(R.id.search_appearance_iv)
                                .setOnClickListener(null)
                            findViewById<ImageView>(R.id.search_appearance_iv)
                                .setImageResource(R.drawable.jou_appearance_search_disable)
                            findViewById<TextView>(R.id.search_tip_txt_tv).text =
                                getString(R.string.jou_main_join_disable_tip_txt)
                        } else {
                            findViewById<TextView>(R.id.search_tip_txt_tv).text =
                                getString(R.string.jou_main_join_enable_tip_txt)
                            findViewById<ImageView>(R.id.search_appearance_iv)
                                .setImageResource(R.drawable.jou_appearance_search_enable)
                            findViewById<ImageView>(R.id.search_appearance_iv).clicks()
                                .debounce(800)
                                .onEach { navController.navigate(R.id.jouActionMain2Search) }
                                .launchIn(this@MainFragment)
                        }
                    }
                }
                (holder is WorldsHolder) -> {
                    holder.itemView.apply {
                        // Unlike the other buttons, this one uses a plain click listener with no
                        // debounce.
                        findViewById<ImageView>(R.id.worlds_appearance_iv)
                            .setOnClickListener {
                                navController.navigate(
                                    Uri.parse("weiq://app.world/main"),
                                    ScreenAnimations.screenAnimations
                                )
                            }
                    }
                }
            }
        }

        inner class NormalHolder(view: View) :
            ViewHolder.ItemViewHolder(view) {
            /**
             * Lets code that only holds a NormalHolder reach the owning MainFragment.
             */
            val fragment get() = this@MainFragment
        }

        inner class CreateHolder(view: View) :
            ViewHolder.FootViewHolder(view)

        inner class SearchHolder(view: View) :
            ViewHolder.FootViewHolder(view)

        inner class WorldsHolder(view: View) :
            ViewHolder.FootViewHolder(view)
    }

    /**
     * Adds extra rebinds to the plain notifications, because the footer binds depend on data.size.
     */
    class PagerUpdateCallback(private val adapter: JournalPagerAdapter) : ListUpdateCallback {
        override fun onInserted(position: Int, count: Int) {
            adapter.notifyItemRangeInserted(position, count)
            // Rebind the last two pages
            adapter.notifyItemChanged(adapter.itemCount - 2, false)
            adapter.notifyItemChanged(adapter.itemCount - 1, false)
        }
        override fun onRemoved(position: Int, count: Int) {
            adapter.notifyItemRangeRemoved(position, count)
            // Rebind the last two pages
            adapter.notifyItemChanged(adapter.itemCount - 2, false)
            adapter.notifyItemChanged(adapter.itemCount - 1, false)
        }
        override fun onMoved(fromPosition: Int, toPosition: Int) {
            adapter.notifyItemMoved(fromPosition, toPosition)
            // Both ends of a move are rebound as well as moved, so their content matches their new
            // positions.
            adapter.notifyItemRangeChanged(fromPosition, 1, false)
            adapter.notifyItemRangeChanged(toPosition, 1, false)
        }
        override fun onChanged(position: Int, count: Int, payload: Any?) {
            adapter.notifyItemRangeChanged(position, count, payload)
        }
    }

    /**
     * Items are the same journal when their ids match; contents are equal only when all five
     * fields shown on a card match.
     */
    class JournalDiffCallback : DiffUtil.ItemCallback<Journal>() {
        override fun areItemsTheSame(oldItem: Journal, newItem: Journal): Boolean {
            return oldItem.id == newItem.id
        }
        override fun areContentsTheSame(oldItem: Journal, newItem: Journal): Boolean {
            return oldItem.isActivate == newItem.isActivate &&
                    oldItem.name == newItem.name &&
                    oldItem.themeId == newItem.themeId &&
                    oldItem.unreadNum == newItem.unreadNum &&
                    oldItem.code == newItem.code
        }
    }

    companion object {
        /**
         * Converted lazily because the dp conversion needs the display density; cardWidth is
         * public since onViewCreated uses it for the transformer offset.
         */
        val cardWidth: Int by lazy { 350.dp }
        private val pagePadding: Int by lazy { 48.dp }
        private val minOffset: Int by lazy { 36.dp }
        private val maxOffset: Int by lazy { 144.dp }
        private val offsetStep: Int by lazy { 12.dp }
        /**
         * The width a card needs with padding on both sides: 48 * 2 + 350 = 446 dp.
         */
        private val snapThreshold: Int by lazy { pagePadding * 2 + cardWidth }
    }
}
