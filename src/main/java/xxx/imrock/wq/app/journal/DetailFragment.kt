/*
 * Shows one journal's detail screen: a two-column member grid with a header (name, description,
 * theme, member count, admin) and a footer with a quit button, plus a bottom bar that switches
 * between a toolbar and a single text editor. Data comes from the journal LiveData in
 * DetailViewModel. The first value builds the grid, and later values replace the members and
 * rebind the header. editMode is the shared state behind editing: setEditMode swaps the bar and
 * the keyboard, and updateEditInput reads editMode to set up the shared input and its confirm
 * button, which ends in submitModify.
 */
package xxx.imrock.wq.app.journal

import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.fragment.app.viewModels
import androidx.lifecycle.observe
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ext.clicks
import app.base.ext.dp
import app.base.ext.hideKeyboard
import app.base.ext.showKeyboard
import app.base.ext.textChangesFlow
import app.base.ext.throttleFirst
import app.base.ui.BaseFragment
import app.base.ui.ByteLengthInputFilter
import app.headfoot.GridSpanAdapter
import app.headfoot.HeadFootAdapter
import app.journal.ui.InNameModeAction
import app.journal.ui.DetailViewModel
import app.journal.ui.DismissClickListener
import app.journal.ui.inDescModeCoroutine
import app.journal.ui.modifyConfirmCoroutine
import app.journal.ui.QuitOutClickListener
import app.journal.ui.ThemeCheckListener
import app.model.journal.Journal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * 日记本详情界面
 */
class DetailFragment : BaseFragment() {
    /**
     * Scoped to this fragment by viewModels(). Nested classes and helpers reach it only through
     * getJournalViewModel, because the property is private.
     */
    private val viewModel: DetailViewModel by viewModels()

    /**
     * Starts as NONE_EDIT and changes only through setEditMode. updateEditInput decides its branch
     * from this value, so it reflects the mode set most recently.
     */
    var editMode = EditMode.NONE_EDIT
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 布局被底部输入弹出框顶上去
        requireActivity().run {
            // Set on the activity's window, so it lasts beyond this fragment. ADJUST_RESIZE
            // shrinks the layout so the bottom editor stays above the keyboard, and STATE_HIDDEN
            // keeps the keyboard closed when the screen opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.jou_fragment_detail, container, false)

    /**
     * The journal observer is registered before the delayed detail request starts. Any value the
     * request posts therefore reaches the grid, and the confirm button's enabled state always
     * follows the shared input's text.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 底部返回按钮
        requireView().findViewById<Button>(R.id.jd_bottom_back_nav_btn).clicks()
            .throttleFirst(800).onEach(BackNavClickHandler(this)::invoke).launchIn(this)

        // 底部邀请按钮
        requireView().findViewById<Button>(R.id.jd_bottom_invite_btn).clicks()
            .throttleFirst(800).onEach(InviteClickHandler(this)::invoke).launchIn(this)

        // 输入内容不为空时才能点击确认
        requireView().findViewById<EditText>(R.id.jd_modify_input_et).textChangesFlow()
            .onEach { cs: CharSequence ->
                requireView().findViewById<Button>(R.id.jd_modify_confirm_btn).isEnabled =
                    !cs.isNullOrBlank()
            }.launchIn(this)

        // 描述这个日记本的数据对象
        getJournalViewModel().journal.observe(
            viewLifecycleOwner,
            onChanged = { journal: Journal? ->
                // 成员列表的数据被刷新时调用
                val spanCount = 2
                if (requireView().findViewById<RecyclerView>(R.id.jd_content_recycler_view).adapter == null) {
                    // Runs on the first emission only, while the RecyclerView has no adapter. The
                    // decoration is added here once, so later refreshes never stack a second one.
                    // The span count of 2 matches the even and odd offsets in
                    // GridSpacingDecoration.
                    val adapter =
                        MemberAdapter(journal!!.normalMembers)
                    requireView().findViewById<RecyclerView>(R.id.jd_content_recycler_view)
                        .addItemDecoration(GridSpacingDecoration(adapter))
                    requireView().findViewById<RecyclerView>(R.id.jd_content_recycler_view).layoutManager =
                        GridLayoutManager(getContext(), spanCount)
                    requireView().findViewById<RecyclerView>(R.id.jd_content_recycler_view).adapter =
                        adapter
                } else {
                    // Later emissions reuse the adapter. notifyItemChanged(0) reruns
                    // onBindHeadViewHolder on the single head view, which reads the new journal
                    // value, and then setDataAndNotify swaps in the new member list.
                    val adapter =
                        (requireView().findViewById<RecyclerView>(R.id.jd_content_recycler_view).adapter) as? MemberAdapter
                    adapter?.notifyItemChanged(0)
                    adapter?.setDataAndNotify(journal!!.normalMembers)
                }
            })

        launch {
            // The request is launched on the view model's own scope on Dispatchers.IO. Only the
            // 200 ms wait belongs to the fragment's coroutine.
            delay(200)
            val detailViewModel = getJournalViewModel()
            detailViewModel.viewModelScope.launch(
                Dispatchers.IO,
                block = { detailViewModel.requestJournalDetail() }
            )
        }
    }

    /**
     * Header and footer are bound from the view model's current journal, not from the member list.
     * Only the grid items use the data passed in the constructor.
     */
    inner class MemberAdapter(members: List<Journal.Member>) :
        GridSpanAdapter<Journal.Member>(members) {

        init {
            // Registered in init, so the head and foot views exist before the first layout pass
            // asks for item counts.
            addHeadView(R.layout.jou_detail_grid_head_part)

            addFootView(R.layout.jou_detail_grid_foot_part)
        }

        /**
         * Gives code that holds only the adapter a way back to the owning fragment.
         */
        val fragment get() = this@DetailFragment

        override fun createFootViewHolder(
            parent: ViewGroup,
            viewType: Int
        ) = FooterViewHolder(createFootView(parent, viewType))


        /**
         * A new listener replaces the old one on each bind. In the dialog, the cancel button uses
         * DismissClickListener, and the confirm button hands the fragment to QuitOutClickListener.
         */
        override fun onBindFootViewHolder(
            holder: HeadFootAdapter.ViewHolder.FootViewHolder,
            position: Int
        ) {
            (holder as? FooterViewHolder)?.itemView?.run {
                // 弹出选择框
                findViewById<Button>(R.id.quit_the_journal_btn)?.setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        AlertDialog.Builder(requireContext()).run {
                            setTitle("确定要退出吗？")

                            setMessage("退出后需重新加入才能浏览该日记本的所有内容。")

                            setNegativeButton(
                                "取消",
                                DismissClickListener
                            )

                            setPositiveButton(
                                "确定",
                                QuitOutClickListener(this@DetailFragment)
                            )
                        }.show()
                    }
                })
            }
        }

        override fun createHeadViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): HeadFootAdapter.ViewHolder.HeadViewHolder =
            HeaderViewHolder(createHeadView(parent, viewType))

        override fun onCreateItemViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): HeadFootAdapter.ViewHolder.ItemViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.jou_detail_grid_item_member, parent, false)
            return MemberViewHolder(view)
        }

        /**
         * Reads journal.value at bind time. If it is still null, nothing in the header is updated,
         * and the views keep their layout defaults.
         */
        override fun onBindHeadViewHolder(
            holder: HeadFootAdapter.ViewHolder.HeadViewHolder,
            position: Int
        ) {
            val journal = getJournalViewModel().journal.value
            if (journal != null) {
                val headerHolder = holder as? HeaderViewHolder
                if (headerHolder != null) {
                    headerHolder.itemView.run {
                        findViewById<TextView>(R.id.jou_name_show_or_edit).text = journal.name
                        findViewById<TextView>(R.id.jou_desc_show_or_edit).text = journal.desc
                        with(R.id.jdh_theme_radio_group) {
                            // The listener is removed before clearCheck and the programmatic
                            // check, so those changes do not reach ThemeCheckListener. It is
                            // attached again afterwards with this holder and journal.
                            findViewById<RadioGroup>(this).setOnCheckedChangeListener(null)
                            val themeId = journal.themeId

                            findViewById<RadioGroup>(this).apply { clearCheck() }

                            // Maps themeId to a button. For example, themeId 4 checks
                            // d_theme4_radio_btn. Any value outside 2–6, including 1 or 0, falls
                            // back to d_theme1_radio_btn.
                            var checkId = R.id.d_theme1_radio_btn
                            when (themeId) {
                                2 -> checkId = R.id.d_theme2_radio_btn
                                3 -> checkId = R.id.d_theme3_radio_btn
                                4 -> checkId = R.id.d_theme4_radio_btn
                                5 -> checkId = R.id.d_theme5_radio_btn
                                6 -> checkId = R.id.d_theme6_radio_btn
                            }
                            findViewById<RadioButton>(checkId).isChecked = true

                            findViewById<RadioGroup>(this).apply {
                                setOnCheckedChangeListener(ThemeCheckListener(headerHolder, journal))
                            }
                        }
                        // Fills the format string with memberNum and memberMax, in that order.
                        findViewById<TextView>(R.id.member_count_and_limit).text = getString(
                            R.string.jou_common_member_count_format,
                            journal.memberNum, journal.memberMax
                        )

                        val adminName: TextView? = findViewById(R.id.admin_name_tv)
                        val admin = journal.admin
                        adminName?.run {
                            text = admin.name
                            // Bold marks the admin when the admin is the current user. Member
                            // cells use the same rule in onBindItemViewHolder.
                            setTypeface(null, if (admin.isSelf) Typeface.BOLD else Typeface.NORMAL)
                        }

                        // 管理员才能修改名称、描述和主题
                        if (admin.isSelf) {
                            findViewById<Button>(R.id.admin_update_j_name_btn).visibility =
                                View.VISIBLE
                            findViewById<Button>(R.id.admin_update_j_desc_btn).visibility =
                                View.VISIBLE
                            // 修改名称
                            findViewById<Button>(R.id.admin_update_j_name_btn).clicks()
                                .throttleFirst(800).onEach {
                                    InNameModeAction(headerHolder, journal).run(it)
                                }.launchIn(this@DetailFragment)
                            // 修改描述
                            findViewById<Button>(R.id.admin_update_j_desc_btn).clicks()
                                .throttleFirst(800).onEach {
                                    inDescModeCoroutine(it, headerHolder, journal)
                                }.launchIn(this@DetailFragment)

                            // Disabling a RadioGroup does not reach its child buttons, so the
                            // group and each child are enabled one by one here, and disabled the
                            // same way in the else branch.
                            val themeGroup = findViewById<RadioGroup>(R.id.jdh_theme_radio_group)
                            themeGroup.isEnabled = true
                            themeGroup.children.forEach { it.isEnabled = true }
                        } else {
                            findViewById<Button>(R.id.admin_update_j_name_btn).visibility =
                                View.GONE
                            findViewById<Button>(R.id.admin_update_j_desc_btn).visibility =
                                View.GONE
                            // For non-admins the edit buttons are hidden and their click listeners
                            // cleared.
                            findViewById<Button>(R.id.admin_update_j_name_btn).setOnClickListener(
                                null
                            )
                            findViewById<Button>(R.id.admin_update_j_desc_btn).setOnClickListener(
                                null
                            )

                            val themeGroup = findViewById<RadioGroup>(R.id.jdh_theme_radio_group)
                            themeGroup.isEnabled = false
                            themeGroup.children.forEach { it.isEnabled = false }
                        }
                    }
                }
            }
        }

        override fun onBindItemViewHolder(
            holder: HeadFootAdapter.ViewHolder.ItemViewHolder,
            position: Int
        ) {
            (holder as? MemberViewHolder)?.run {
                // position is used directly as an index into data, the list given in the
                // constructor or replaced by setDataAndNotify.
                val member = data[position]

                (itemView as? TextView)?.run {
                    text = member.name
                    setTypeface(null, if (member.isSelf) Typeface.BOLD else Typeface.NORMAL)
                }
            }
        }

        inner class HeaderViewHolder(view: View) : HeadFootAdapter.ViewHolder.HeadViewHolder(view) {
            /**
             * Lets header helpers such as ThemeCheckListener and InNameModeAction reach the
             * adapter. getFragment runs the block with the outer fragment as receiver.
             */
            val adapter get() = this@MemberAdapter

            inline fun getFragment(block: DetailFragment.() -> Unit) = this@DetailFragment.block()
        }

        inner class FooterViewHolder(view: View) : HeadFootAdapter.ViewHolder.FootViewHolder(view)

        inner class MemberViewHolder(view: View) : HeadFootAdapter.ViewHolder.ItemViewHolder(view)
    }

    /**
     * 按成员项所在列设置左边距的类
     */
    class GridSpacingDecoration(private val adapter: GridSpanAdapter<*>) :
        RecyclerView.ItemDecoration() {
        /**
         * Both offsets are converted through the dp extension and used as left padding for grid
         * cells.
         */
        private val evenSpanLeft = 42.dp
        private val oddSpanLeft = 18.dp

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val itemPos = parent.getChildAdapterPosition(view)

            // getSpanIndex on the adapter decides which positions count as grid cells. Any
            // position that gives -1 gets an empty offset rect.
            val spanPos = adapter.getSpanIndex(itemPos)

            // -1 时不留间距
            return if (spanPos == -1) {
                outRect.setEmpty()
            } else {
                // Only the left offset is set. RecyclerView zeroes outRect before each call, so
                // the other sides stay 0. With two spans, span 0 gets 42.dp and span 1 gets
                // 18.dp.
                if (spanPos % 2 == 0) {
                    outRect.left = evenSpanLeft
                } else {
                    outRect.left = oddSpanLeft
                }
            }
        }

    }

    /**
     * Visibility and the keyboard change only on a switch between NONE_EDIT and an edit mode. For
     * example, going from IN_J_NAME to IN_J_DESC leaves the editor shown and the keyboard as it
     * is, and only editMode is updated. Asking for the current mode returns without doing
     * anything.
     */
    fun setEditMode(mode: EditMode) {
        if (mode == editMode) return
        if (editMode != EditMode.NONE_EDIT && mode == EditMode.NONE_EDIT) {
            requireView().findViewById<ConstraintLayout>(R.id.jd_bottom_toolbar_cl).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.jd_bottom_editor_cl).visibility =
                View.GONE

            // 隐藏键盘
            requireView().findViewById<EditText>(R.id.jd_modify_input_et).hideKeyboard()
        } else if (editMode == EditMode.NONE_EDIT && mode != EditMode.NONE_EDIT) {
            requireView().findViewById<ConstraintLayout>(R.id.jd_bottom_toolbar_cl).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.jd_bottom_editor_cl).visibility =
                View.VISIBLE

            // 将键盘弹出
            requireView().findViewById<EditText>(R.id.jd_modify_input_et).showKeyboard()

        }
        editMode = mode
    }

    /**
     * 控制JournalDetail的三种模式
     */
    enum class EditMode {
        NONE_EDIT,
        IN_J_NAME,
        IN_J_DESC
    }

    // 切换DetailFragment的编辑内容时启动的函数
    fun updateEditInput() {
        // Each branch replaces the whole filters array, so the other mode's length limit is
        // dropped. Filters are set before setText, and TextView runs input filters during setText,
        // so a stored name or description also passes through the new limit (20 for name, 100 for
        // description).
        when (editMode) {
            EditMode.IN_J_NAME -> {
                requireView().findViewById<EditText>(R.id.jd_modify_input_et).filters =
                    arrayOf(
                        ByteLengthInputFilter(
                            20
                        )
                    )
                requireView().findViewById<EditText>(R.id.jd_modify_input_et).hint =
                    getString(R.string.jou_detail_j_name_edit_hint)
                getJournalViewModel().journal.value?.run {
                    requireView().findViewById<EditText>(R.id.jd_modify_input_et).setText(name)
                }
                requireView().findViewById<Button>(R.id.jd_modify_confirm_btn)
                    .setOnClickListener(ActionClickListener(0, this@DetailFragment))
            }

            EditMode.IN_J_DESC -> {
                requireView().findViewById<EditText>(R.id.jd_modify_input_et).filters =
                    arrayOf(
                        ByteLengthInputFilter(
                            100
                        )
                    )
                requireView().findViewById<EditText>(R.id.jd_modify_input_et).hint =
                    getString(R.string.jou_detail_j_desc_edit_hint)
                getJournalViewModel().journal.value?.run {
                    requireView().findViewById<EditText>(R.id.jd_modify_input_et).setText(desc)
                }
                requireView().findViewById<Button>(R.id.jd_modify_confirm_btn)
                    .setOnClickListener(ActionClickListener(1, this@DetailFragment))
            }

            else -> {
                // Clearing the text also leaves the input blank, which the text watcher in
                // onViewCreated turns into a disabled confirm button. The confirm listener is
                // removed as well.
                requireView().findViewById<EditText>(R.id.jd_modify_input_et).hint = ""
                requireView().findViewById<EditText>(R.id.jd_modify_input_et).setText("")
                requireView().findViewById<Button>(R.id.jd_modify_confirm_btn)
                    .setOnClickListener(null)
            }
        }
    }

    // 点击确认按钮后启动
    fun submitModify() {
        // Runs modifyConfirmCoroutine in the fragment's scope with this fragment as its argument.
        launch { modifyConfirmCoroutine(this@DetailFragment) }
    }

    /**
     * Modes 0 (name) and 1 (description) both call submitModify. The mode does not choose between
     * name and description here.
     */
    class ActionClickListener(private val mode: Int, private val fragment: DetailFragment) :
        View.OnClickListener {
        /**
         * updateEditInput passes only 0 or 1. Any other value throws NullPointerException when the
         * button is clicked.
         */
        override fun onClick(v: View?) {
            when (mode) {
                0 -> fragment.submitModify()
                1 -> fragment.submitModify()
                else -> throw java.lang.NullPointerException()
            }
        }
    }

    /**
     * Public access to the private view model, used by nested classes here and by the helper
     * listeners and coroutines.
     */
    fun getJournalViewModel() = viewModel

    class BackNavClickHandler(private val fragment: DetailFragment) {
        suspend operator fun invoke(view: View) {
            // Pops the fragment's navController back stack, leaving this screen.
            fragment.navController.popBackStack()
        }
    }

    class InviteClickHandler(private val fragment: DetailFragment) {
        suspend operator fun invoke(view: View) {
            // Before the journal has loaded, taps do nothing. Once it has, the journal's name and
            // code are passed to navigateToInvite.
            val journal = fragment.getJournalViewModel().journal.value
            if (journal != null) {
                navigateToInvite(fragment.navController, journal.name, journal.code)
            }
        }
    }

}
