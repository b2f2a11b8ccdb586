/*
 * Shows one diary with its comments and runs the actions around it. Pull-to-refresh asks
 * ReadingViewModel for the whole detail, and load-more asks it for the next comment page. The view
 * model's observed detail, liker nicknames and comment list feed a CommentAdapter, whose two
 * optional head rows show the diary and its likers above the comment rows. Views are found through
 * an id cache that lives from onViewCreated until onDestroyView. Comment rows slide sideways under
 * a custom ItemTouchHelper callback to reveal delete and report buttons. A bottom input view sends
 * comments, and viewModel.replyingTo decides whether the text is a reply.
 */
package xxx.imrock.wq.app.diary

import android.graphics.Canvas
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import app.diary.model.Comment
import app.diary.model.Diary
import app.base.ui.BaseFragment
import app.base.ext.observeNonNull
import app.base.ext.tfClick
import app.base.ext.toast
import app.diary.editor.SelectCommentAction
import app.diary.editor.DeleteCommentAction
import app.diary.editor.CommentDiffCallback
import app.diary.editor.ReportCommentAction
import app.diary.editor.SubmitCommentTask
import app.diary.editor.makeStatePublic
import app.diary.editor.DiaryAndJournal
import app.diary.editor.ReadingViewModel
import app.headfoot.HeadFootAdapter
import app.headfoot.journalColorRes

import kotlinx.coroutines.launch

import xxx.imrock.wq.com.base.CloseableInputView
import xxx.imrock.wq.com.diary.MoodImageView
import xxx.imrock.wq.com.diary.StateOrReadCountTextView
import xxx.imrock.wq.com.diary.WeatherImageView

import java.util.HashMap
import kotlin.math.abs
import kotlin.math.min

/**
 * The fragment is its own popup-menu listener and the refresh and load-more listener of the list,
 * so all of those callbacks arrive in this class and share the one view model.
 */
class ReadingFragment : BaseFragment(), PopupMenu.OnMenuItemClickListener, OnRefreshListener, OnLoadMoreListener {
    val viewModel by viewModels<ReadingViewModel>()
    /**
     * Maps a view id to its looked-up view; it starts null and is created lazily by getCachedView.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Placeholder shown in the input when no comment is being replied to; it is read lazily,
     * because resources are only reachable once the fragment is attached.
     */
    private val replyHintDefault: String by lazy {
        getString(R.string.dia_comment_input_hint)
    }

    /**
     * Fetches the next comment page in a coroutine, then passes the view model's boolean result to
     * SmartRefreshLayout as the load-more finish flag.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        launch {
            val newDataAvailable = viewModel.getNextPageComments()
            (refreshLayout as SmartRefreshLayout).finishLoadMore(newDataAvailable)
        }
    }

    /**
     * Reloads the diary detail and comments, then ends the refresh spinner with the returned flag;
     * autoRefresh in onViewCreated sends the first load through here.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        launch {
            val newDataAvailable = viewModel.refreshTheWholeDetail()
            (refreshLayout as SmartRefreshLayout).finishRefresh(newDataAvailable)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when {
            // A blank id cannot load anything, so the fragment pops itself at once; the return
            // also skips the keyboard setup below.
            viewModel.diaryId.isBlank() -> {
                requireActivity().toast("diary id is illegal!")
                navController.popBackStack()
                return
            }
        }
        // Resize mode shrinks the window above the keyboard so the bottom input stays visible, and
        // the keyboard starts hidden.
        requireActivity().window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dia_fragment_reading, container, false)

    /**
     * Cached views belong to the old view hierarchy, so the cache is emptied here; otherwise
     * getCachedView would go on returning views from a destroyed layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    /**
     * Handles the items of the more-actions popup built in onViewCreated; it returns true for
     * every item, so each click counts as consumed.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // 拉黑
            R.id.dr_menu_block -> {
                launch {
                    // Block and delete leave the screen only when the view model reports success;
                    // on false the user stays on the diary.
                    if (viewModel.blockIt()) {
                        navController.popBackStack()
                    }
                }
            }
            // 举报
            R.id.dr_menu_report -> navController.navigate(
                R.id.diaActionReading2Report,
                bundleOf("diaryId" to viewModel.diaryId),
                null,
                null
            )
            // 编辑
            R.id.dr_menu_modify -> {
                // Editing needs the detail to be loaded; the editor gets the diary's date string
                // and journal id, not the diary id.
                viewModel.detail.value?.let {
                    navController.navigate(
                        R.id.diaActionReading2Editor,
                        bundleOf("dateStr" to it.diary.dateStr, "journalId" to it.diary.journalId),
                        null,
                        null
                    )
                }
            }
            // 发表
            R.id.dr_menu_public -> {
                with(viewModel) {
                    // Publishing only runs for a loaded diary that is not already public;
                    // makeStatePublic receives both the view model and that diary.
                    diaryData.value?.takeIf {
                        it.state != Diary.DiaryState.PUBLIC
                    }?.let {
                        launch { makeStatePublic(this@with, it) }
                    }
                }
            }
            // 删除
            R.id.dr_menu_delete -> {
                launch {
                    if (viewModel.deleteIt()) {
                        navController.popBackStack()
                    }
                }
            }
            // 收藏
            R.id.dr_menu_collect -> {
                // Toggling is left to the view model; the popup's collect title is recomputed from
                // detail.diary.isCollected each time the menu opens.
                viewModel.toggleCollection()
            }
        }
        return true
    }

    /**
     * Wires the bottom bar, the comment list with its swipe helper, the view-model observers and
     * the input view, then starts the first refresh. Every view comes through getCachedView, so
     * the cache is filled as views are first used.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (getCachedView(R.id.dr_bottom_back_nav_btn) as Button)
            .tfClick(this) { navController.popBackStack() }
        (getCachedView(R.id.dr_bottom_more_act_btn) as Button)
            .tfClick(this) { anchor ->
                val popup = PopupMenu(requireContext(), anchor)
                // The full menu is inflated and items are then removed according to who owns the
                // diary; with no loaded detail, every item stays.
                popup.menuInflater.inflate(R.menu.dia_reading_more_actions, popup.menu)
                viewModel.detail.value?.let { detail ->
                    // the author manages the diary, other readers may only block or report it
                    if (detail.diary.isOwnedByMe) {
                        popup.menu.removeItem(R.id.dr_menu_block)
                        popup.menu.removeItem(R.id.dr_menu_report)
                        if (detail.diary.state == Diary.DiaryState.PUBLIC) {
                            popup.menu.removeItem(R.id.dr_menu_public)
                        }
                    } else {
                        popup.menu.removeItem(R.id.dr_menu_modify)
                        popup.menu.removeItem(R.id.dr_menu_delete)
                        popup.menu.removeItem(R.id.dr_menu_public)
                    }
                    // The same collect item doubles as un-collect, so only its title changes when
                    // the diary is already collected.
                    if (detail.diary.isCollected) {
                        popup.menu.findItem(R.id.dr_menu_collect)?.setTitle(R.string.dia_un_collect)
                    }
                }
                popup.setOnMenuItemClickListener(this@ReadingFragment)
                popup.show()
            }
        (getCachedView(R.id.dr_bottom_comment_btn) as Button)
            .tfClick(this) { updateReplyHint() }
        (getCachedView(R.id.dr_bottom_like_it_btn) as Button)
            .tfClick(this) {
                // The icon is chosen against the current like state, then like() is called: a
                // liked diary shows the black hand right away and an unliked one shows the red
                // hand. The detail observer later resets the icon from the updated diary.
                viewModel.detail.value?.let { detail ->
                    // switch the icon right away, before the like state is toggled
                    (getCachedView(R.id.dr_bottom_like_it_btn) as? MaterialButton)?.setIconResource(
                        if (detail.diary.isLiked) R.drawable.dia_ic_thumb_hand_black
                        else R.drawable.dia_ic_thumb_hand_red
                    )
                    viewModel.like()
                }
            }

        // One adapter instance serves both the head rows and the comment rows, and SwipeCallback
        // below reaches its CommentHolder type.
        val commentAdapter = CommentAdapter()

        (getCachedView(R.id.dr_content_detail_rv) as RecyclerView).adapter = commentAdapter
        val swipeCallback = SwipeCallback()
        ItemTouchHelper(swipeCallback).attachToRecyclerView(
            getCachedView(R.id.dr_content_detail_rv) as RecyclerView
        )

        // get user info
        viewModel.loadCurrentUser(requireContext())

        // Each new detail rebinds the main head and resets the like icon, then enables the like,
        // comment and more buttons, so they only work once a detail has been delivered.
        viewModel.detail.observeNonNull(viewLifecycleOwner) {
            commentAdapter.updateDiaryAndJournal(it)
            val diary = it.diary
            (getCachedView(R.id.dr_bottom_like_it_btn) as? MaterialButton)?.apply {
                setIconResource(
                    if (diary.isLiked) R.drawable.dia_ic_thumb_hand_red
                    else R.drawable.dia_ic_thumb_hand_black
                )
                isEnabled = true
            }
            (getCachedView(R.id.dr_bottom_comment_btn) as Button).isEnabled = true
            (getCachedView(R.id.dr_bottom_more_act_btn) as Button).isEnabled = true
        }
        viewModel.nickname.observeNonNull(viewLifecycleOwner) {
            commentAdapter.updateLikedNicknames(it)
        }

        // The adapter diffs the new comment list against the old one with CommentDiffCallback
        // instead of reloading every row.
        viewModel.comments.observeNonNull(viewLifecycleOwner) {
            commentAdapter.submitNewDataByDiffCalc(it, CommentDiffCallback(), this)
        }

        // INPUT
        val inputView = getCachedView(R.id.dr_bottom_input_civ) as CloseableInputView

        inputView.closingButton.tfClick(this) {
            hideInput()
        }

        // send comment
        inputView.confirmButton.tfClick(this) {
            // SubmitCommentTask gets the whole fragment, so it can reach the view model, the input
            // view and the helpers below.
            launch {
                SubmitCommentTask(this@ReadingFragment)()
            }
        }

        // SRL
        (getCachedView(R.id.dr_content_detail_srl) as SmartRefreshLayout).run {
            setOnRefreshListener(this@ReadingFragment)
            setOnLoadMoreListener(this@ReadingFragment)
            // autoRefresh triggers onRefresh through the listener set just above, which performs
            // the initial load of the screen.
            autoRefresh()
        }
    }

    /**
     * Hides the input, and clearing replyingTo makes the next comment a top-level one with the
     * default hint.
     */
    fun hideInput() {
        // hide input
        (getCachedView(R.id.dr_bottom_input_civ) as CloseableInputView).hide()
        // reset
        viewModel.replyingTo = null
    }

    /**
     * Opens the input with a hint that fits the current target. If replyingTo is set, the hint is
     * formatted with that comment author's nickname; otherwise replyHintDefault is used.
     */
    fun updateReplyHint() {
        // 弹出键盘
        (getCachedView(R.id.dr_bottom_input_civ) as CloseableInputView).let {
            val replyingTo = viewModel.replyingTo
            it.realEditText.hint =
                replyingTo?.let { comment ->
                    getString(R.string.dia_reply_hint_format, comment.author.nickname)
                } ?: replyHintDefault
            // show
            it.show()
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Returns the cached view or looks it up under the current root. A cached null is searched
     * again, and when the fragment has no view the method returns null and caches nothing.
     */
    fun getCachedView(@IdRes id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache!![id]
        if (v == null) {
            val root = this.view ?: return null
            v = root.findViewById(id)
            viewCache!![id] = v
        }
        return v
    }

    /**
     * Drives the row swipe by hand: the row's foreground view is translated directly, and the
     * swipe itself is never allowed to complete.
     */
    inner class SwipeCallback : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
        /**
         * These fields live on the one callback shared by every row. They record where the
         * foreground stood when a gesture began, where it stood at release, and the dX value at
         * release.
         */
        var swipeStartX = 0.0f
        var swipeEndX = 0.0f
        var swipeLastDelta = 0.0f
        var swipeStarted = false
        /**
         * With an infinite escape velocity and threshold, ItemTouchHelper never counts a swipe as
         * done, so onSwiped never fires and the row always animates back.
         */
        override fun getSwipeEscapeVelocity(defaultValue: Float) = Float.MAX_VALUE
        override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder) = Float.MAX_VALUE
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ) =
            false

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

        // snap the foreground either fully open over the actions or back to closed
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            (viewHolder as? CommentAdapter.CommentHolder)?.let {
                // Example: with both action buttons 80 wide, actionsWidth is 160. A row released
                // at -170 snaps to -160, and one at -100 snaps to 0.
                val actionsWidth = it.getSwipeActionWidth()
                it.foregroundView.translationX =
                    if (abs(it.foregroundView.translationX) >= actionsWidth) {
                        -actionsWidth
                    } else 0.0f
            }
        }

        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            (viewHolder as? CommentAdapter.CommentHolder)?.let {
                // A zero dX marks the start of a new gesture, so the current translation is
                // captured; a row that is already open then drags on from -actionsWidth instead of
                // jumping back to 0.
                if (dX == 0.0f) {
                    swipeStartX = it.foregroundView.translationX
                    swipeStarted = true
                }
                if (isCurrentlyActive) {
                    // While the finger is down, the foreground follows the gesture offset from
                    // where it began.
                    it.foregroundView.translationX = swipeStartX + dX
                } else {
                    val translationX = it.foregroundView.translationX
                    // On the first frame after release, the end position and its dX are stored for
                    // scaling the return animation.
                    if (swipeStarted) {
                        swipeStarted = false
                        swipeEndX = translationX
                        swipeLastDelta = dX
                    }
                    // Negated, so it can be compared directly with the leftward, negative
                    // translation.
                    val actionsWidth = -it.getSwipeActionWidth()

                    // after release: stay over the actions if opened far enough, else scale back towards 0
                    it.foregroundView.translationX = when {
                        translationX > actionsWidth -> {
                            // The return is scaled by how much of the released dX remains.
                            // Example: start 0, release at dX -60 gives end -60 and last delta
                            // -60. When ItemTouchHelper animates dX to -30, the translation is -60
                            // * -30 / -60 = -30, and at dX 0 it reaches 0.
                            if (swipeLastDelta != 0.0f) swipeEndX * dX / swipeLastDelta else 0.0f
                        }
                        else -> min(swipeStartX + dX, actionsWidth)
                    }
                }
            }
        }
    }

    /**
     * Adds two optional head rows to HeadFootAdapter and binds the diary, the liker nicknames and
     * the comment rows.
     */
    inner class CommentAdapter(comments: List<Comment> = emptyList()) : HeadFootAdapter<Comment>(comments) {
        /**
         * Both lateinit fields are only read while binding their head, and each head is only shown
         * after its update method has set the field.
         */
        lateinit var diaryAndJournal: DiaryAndJournal
        lateinit var likedNicknames: String
        val mainHeadType = addHeadView(R.layout.dia_reading_main_head, false)

        val likeHeadType = addHeadView(R.layout.dia_reading_like_head, false)

        /**
         * The first call shows the main head; later calls refresh it at position 0.
         */
        fun updateDiaryAndJournal(diaryAndJournal: DiaryAndJournal) {
            this.diaryAndJournal = diaryAndJournal
            if (headTypes.contains(mainHeadType)) {
                notifyItemChanged(0)
            } else {
                showHeadView(mainHeadType)
            }
        }

        /**
         * Sets the nicknames, then shows, refreshes or removes the like head. A refresh assumes
         * that head sits at position 1, right after the main head, and the removal notifies the
         * adapter with the index the head had.
         */
        fun updateLikedNicknames(likedNicknames: String) {
            this.likedNicknames = likedNicknames
            // the like head is only shown while somebody liked the diary
            if (headTypes.contains(likeHeadType)) {
                if (likedNicknames.isBlank()) {
                    val index = headTypes.indexOf(likeHeadType)
                    if (index >= 0 && headTypes.remove(likeHeadType)) {
                        notifyItemRemoved(index)
                    }
                } else {
                    notifyItemChanged(1)
                }
            } else if (!likedNicknames.isBlank()) {
                showHeadView(likeHeadType)
            }
        }

        override fun onCreateItemViewHolder(
            parent: ViewGroup,
            itemType: Int
        ): HeadFootAdapter.ViewHolder.ItemViewHolder =
            CommentHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.dia_reading_comment_item, parent, false)
            )

        /**
         * Head types other than the two registered here fall back to a plain head holder that
         * binds nothing.
         */
        override fun createHeadViewHolder(parent: ViewGroup, type: Int): HeadFootAdapter.ViewHolder.HeadViewHolder {
            val view = createHeadView(parent, type)
            return when (type) {
                mainHeadType -> MainHeadHolder(view)
                likeHeadType -> LikedHeadHolder(view)
                else -> HeadFootAdapter.ViewHolder.HeadViewHolder(view)
            }
        }

        override fun onBindHeadViewHolder(
            holder: HeadFootAdapter.ViewHolder.HeadViewHolder,
            position: Int
        ) {
            if (holder is MainHeadHolder) {
                with(diaryAndJournal) {
                    // Destructures the DiaryAndJournal pair into diary and journal, which fill the
                    // diary fields and the journal strip of the main head.
                    val (diary, journal) = this
                    holder.itemView.apply {
                        findViewById<TextView>(R.id.dr_mh_diary_date_tv).text = diary.dateStr
                        findViewById<WeatherImageView>(R.id.dr_mh_diary_weather_iv).setByWeatherId(diary.weatherId)
                        findViewById<MoodImageView>(R.id.dr_mh_diary_mood_iv).setByMoodId(diary.moodId)
                        findViewById<StateOrReadCountTextView>(R.id.dr_mh_diary_s_or_rc_tv)
                            .setStateCount(diary.state, diary.readCount)
                        findViewById<TextView>(R.id.dr_mh_diary_content_tv).text = diary.content
                        findViewById<TextView>(R.id.dr_mh_diary_extraInfo1_tv).text = diary.extraInfo1
                        findViewById<TextView>(R.id.dr_mh_diary_author_tv).text = getString(
                            R.string.dia_common_author_name_format,
                            diary.authorName
                        )
                    }

                    holder.itemView.apply {
                        // The journal's theme id is turned into a color resource, then resolved to
                        // a color for the strip.
                        val colorRes = journalColorRes(journal.themeId)
                        findViewById<View>(R.id.dr_mh_jou_theme_color_v).setBackgroundColor(
                            ContextCompat.getColor(requireContext(), colorRes)
                        )
                        findViewById<TextView>(R.id.dr_mh_journal_name_tv).text =
                            getString(R.string.dia_common_journal_name_format, journal.name)
                    }
                }
            } else if (holder is LikedHeadHolder) {
                holder.itemView.apply {
                    findViewById<TextView>(R.id.dr_lh_user_nicknames_tv).text = likedNicknames
                }
            }
        }

        override fun onBindItemViewHolder(
            holder: HeadFootAdapter.ViewHolder.ItemViewHolder,
            position: Int
        ) {
            (holder as? CommentHolder)?.let { commentHolder ->
                val comment = data[position]
                commentHolder.itemView.apply {
                    findViewById<TextView>(R.id.dr_ci_user_nickname_tv).text = comment.author.nickname
                    findViewById<TextView>(R.id.dr_ci_created_time_tv).text = comment.time
                    // A comment with a blank replier nickname is shown as plain content; otherwise
                    // the reply format is used and the replier's nickname is colored.
                    if (comment.replier.nickname.isBlank()) {
                        findViewById<TextView>(R.id.dr_ci_comment_txt_tv).text = comment.content
                    } else {
                        val repliedNickname = comment.replier.nickname
                        val content = SpannableString(
                            getString(
                                R.string.dia_li_replied_format,
                                repliedNickname,
                                comment.content
                            )
                        )
                        // Example: replier "Amy" (length 3) gets the span from 2 to 5.
                        val color =
                            ContextCompat.getColor(this@ReadingFragment.requireContext(), R.color.brand_black)
                        // highlight the replied nickname, which starts after the 2-char prefix of the format
                        content.setSpan(
                            ForegroundColorSpan(color),
                            2,
                            repliedNickname.length + 2,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        findViewById<TextView>(R.id.dr_ci_comment_txt_tv).text = content
                    }
                }
                commentHolder.foregroundView.tfClick(this@ReadingFragment) { view ->
                    SelectCommentAction(view, commentHolder, comment)()
                }
                // Holders are recycled, so a row left open by a swipe is closed again before it
                // shows another comment.
                commentHolder.foregroundView.translationX = 0.0f

                // This evaluates as (currentUser set and loaded diary owned by me) or
                // isOwnComment(comment), because && binds tighter than ||.
                val canDelete =
                    viewModel.run { currentUser != null && diaryData.value != null && diaryData.value!!.isOwnedByMe || isOwnComment(comment) }
                if (canDelete) {
                    commentHolder.itemView.findViewById<TextView>(R.id.dr_ci_bg_delete_tv).apply {
                        visibility = View.VISIBLE
                        tfClick(this@ReadingFragment) { view ->
                            DeleteCommentAction(view, commentHolder, comment)()
                        }
                    }
                } else {
                    // The hidden delete button also drops its listener, so a recycled row cannot
                    // act on its previous comment.
                    commentHolder.itemView.findViewById<TextView>(R.id.dr_ci_bg_delete_tv).apply {
                        visibility = View.GONE
                        setOnClickListener(null)
                    }
                }

                // Own comments cannot be reported, so the report button is hidden and its listener
                // removed.
                if (viewModel.isOwnComment(comment)) {
                    commentHolder.itemView.findViewById<TextView>(R.id.dr_ci_bg_report_tv).apply {
                        visibility = View.GONE
                        setOnClickListener(null)
                    }
                } else {
                    commentHolder.itemView.findViewById<TextView>(R.id.dr_ci_bg_report_tv).apply {
                        visibility = View.VISIBLE
                        tfClick(this@ReadingFragment) { view ->
                            ReportCommentAction(view, commentHolder, comment)()
                        }
                    }
                }
            }
        }

        inner class CommentHolder(itemView: View) :
            HeadFootAdapter.ViewHolder.ItemViewHolder(itemView) {
            /**
             * Exposes the adapter and the fragment to the comment actions, which receive only the
             * holder.
             */
            val commentAdapter get() = this@CommentAdapter
            val fragment get() = this@ReadingFragment

            val foregroundView: View by lazy {
                itemView.findViewById<ConstraintLayout>(R.id.dr_ci_comment_fore_vg_cl)
            }

            /**
             * The open width is the sum of the visible action buttons. Example: delete 80 plus
             * report 80 gives 160; with only report shown, it gives 80.
             */
            fun getSwipeActionWidth(): Float {
                val deleteView = itemView.findViewById<TextView>(R.id.dr_ci_bg_delete_tv)
                val reportView = itemView.findViewById<TextView>(R.id.dr_ci_bg_report_tv)
                val deleteWidth =
                    if (deleteView.visibility == View.VISIBLE) deleteView.width else 0
                val reportWidth =
                    if (reportView.visibility == View.VISIBLE) reportView.width else 0
                return (deleteWidth + reportWidth).toFloat()
            }
        }

        /**
         * Marker type that lets onBindHeadViewHolder tell the diary head from other heads.
         */
        inner class MainHeadHolder(itemView: View) :
            HeadFootAdapter.ViewHolder.HeadViewHolder(itemView)

        /**
         * Marker type for the head that lists the liker nicknames.
         */
        inner class LikedHeadHolder(itemView: View) :
            HeadFootAdapter.ViewHolder.HeadViewHolder(itemView)
    }
}
