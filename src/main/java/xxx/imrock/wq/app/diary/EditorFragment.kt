/*
 * Runs the diary editing screen: a text field whose every edit goes to EditorViewModel, weather
 * and mood toggles, a time-stamp button, and publish and exit actions. Once the scroll view has
 * been laid out, the content field is sized to fill it and the diary is pulled from the server.
 * From then on, liveDiary drives the field, the weather and mood icons, the date line and the
 * publish label. Checking a toggle opens an animated pick panel holding a two-page ViewPager2
 * whose PickerAdapter is made on first use; swiping pages checks the matching toggle.
 * shownWeatherId and shownMoodId are shared: the liveDiary observer keeps them in step with the
 * icons, and the adapter preselects picker buttons from them.
 */
package xxx.imrock.wq.app.diary

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView

import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import app.base.ui.BaseFragment
import app.diary.editor.ContainerScaleOutListener
import app.diary.editor.ContainerScaleInListener
import app.diary.editor.EditorViewModel
import app.base.ui.FunctionObserver
import app.diary.editor.MoodChangeHandler
import app.diary.editor.MoodPickerView
import app.diary.editor.PlainTabStrategy
import app.diary.editor.TabIndicatorHideListener
import app.diary.editor.TabIndicatorShowListener
import app.diary.editor.WeatherChangedHandler
import app.diary.editor.WeatherPicker
import app.diary.list.DiaryIcons
import app.diary.model.Diary
import androidx.lifecycle.observe
import app.base.ext.availableHeight
import app.base.ext.clicks
import app.base.ext.showKeyboard
import app.base.ext.setNavigationResult
import app.base.ext.throttleFirst
import app.base.ext.toast
import app.diary.editor.KeyboardCloseCoroutine
import unnamed.EditorDialogClickListener
import xxx.imrock.wq.com.base.ButtonToggleConsGroup

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The fragment serves as the CoroutineScope for every launch and launchIn below, so click
 * collectors and server calls run in its scope.
 */
class EditorFragment : BaseFragment() {

    /**
     * Runs before any view exists, so the window's input mode is already in place when
     * setupDiaryContent later asks for the keyboard.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Show the keyboard and resize the content to stay above it.
        requireActivity().window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.dia_fragment_editor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ask whether to save the content before going back.
        val cancelOrGoBackBtn: Button = requireView().findViewById(R.id.de_cancel_or_go_back_btn)
        // The exit button and the system back key both lead to showExitDialog, so neither leaves
        // the screen directly.
        cancelOrGoBackBtn.clicks()
            .throttleFirst(800)
            .onEach { showExitDialog() }
            .launchIn(this)
        // Registered with viewLifecycleOwner, so the callback is dropped when the view is
        // destroyed and added again with each new view.
        requireActivity()
            .onBackPressedDispatcher
            .addCallback(viewLifecycleOwner) { showExitDialog() }

        // publish the diary as public.
        val goPublicPublishBtn: Button = requireView().findViewById(R.id.de_go_public_publish_btn)
        // tryPushNewDiaryToServer reads the field itself before pushing, so the latest text is
        // sent even if the watcher's last call was missed.
        goPublicPublishBtn.clicks()
            .throttleFirst(800)
            .onEach { tryPushNewDiaryToServer(Diary.DiaryState.PUBLIC) }
            .launchIn(this)

        // just listen the input event to decide whether or not the button can be clickable.
        val diaryEditText: EditText = requireView().findViewById(R.id.de_diary_content_input_et)
        diaryEditText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // ignore
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // ignore
                }

                override fun afterTextChanged(s: Editable?) {
                    val btn: Button =
                        requireView().findViewById(R.id.de_go_public_publish_btn)
                    // Blank means empty or whitespace only: three spaces keep the publish button
                    // disabled, while a single letter enables it.
                    btn.isEnabled = !s.isNullOrBlank()

                    val curContent = s?.toString() ?: ""

                    // Every edit is mirrored into the view model; the liveDiary observer compares
                    // against the field before writing, so this mirror is not written back over
                    // the text.
                    viewModel.setContent(curContent)
                }
            }
        )

        // hide the pick panel when touching the content.
        diaryEditText.setOnTouchListener { touchedView, event ->
            if (MotionEvent.ACTION_UP == event.action) {
                // Acts on ACTION_UP only, so the panel closes once per tap rather than on every
                // move event.
                hidePickPanel()
                val weatherAndMoodToggleGp =
                    requireView().findViewById<ButtonToggleConsGroup>(R.id.de_w_m_toggle_group)
                weatherAndMoodToggleGp.preMonitorTouch()
                touchedView.performClick()
            }
            // Returning false leaves the touch unconsumed, so the EditText still handles it and
            // places the cursor and takes focus as usual.
            return@setOnTouchListener false
        }

        // listen the weather or mood toggle event.
        val weatherAndMoodToggleGp =
            requireView().findViewById<ButtonToggleConsGroup>(R.id.de_w_m_toggle_group)
        // toggleListener is a field so that onDestroyView can remove this same instance.
        weatherAndMoodToggleGp.addOnButtonCheckedListener(toggleListener)

        // put the format time string at the selection of the input area.
        val timeBtn: Button = requireView().findViewById(R.id.de_bottom_clock_time_btn)
        timeBtn.clicks()
            .throttleFirst(800)
            .onEach {
                // With the pattern HH:mm:ss this gives text such as [14:05:09], in 24-hour form.
                val dateString = "[" + dateFormat.format(Date()) + "]"
                val contentInput = requireView().findViewById<EditText>(
                    R.id.de_diary_content_input_et
                )
                // Both ends are -1 when the field has no selection; coerceAtLeast turns that into
                // 0, so the stamp then lands at the start of the text.
                val start = contentInput.selectionStart.coerceAtLeast(0)
                val end = contentInput.selectionEnd.coerceAtLeast(0)
                // min and max put the range in order because a selection dragged backwards has its
                // start after its end. With a caret at 5 both ends are 5 and the stamp is
                // inserted; a selection from 8 back to 3 has 3..8 replaced.
                contentInput.text.replace(
                    minOf(start, end),
                    maxOf(start, end),
                    dateString
                )
            }
            .launchIn(this)

        // observe the view data state change
        viewModel.liveDiary.observe(viewLifecycleOwner) {
            val curInputContent =
                requireView().findViewById<EditText>(R.id.de_diary_content_input_et)
                    .text
                    .toString()
            // Only differing content is written. setText would fire the TextWatcher again and move
            // the cursor, so an emission that matches what is already typed leaves the field
            // alone.
            if (curInputContent != it.content) {
                val diaryEditText: EditText =
                    requireView().findViewById(R.id.de_diary_content_input_et)
                diaryEditText.setText(it.content)
            }
            // shownWeatherId caches the icon on screen so the drawable is set only on a change. It
            // starts at 1, so a diary with weather 1 keeps the layout's own icon.
            if (shownWeatherId != it.weatherId) {
                val weatherBtn: Button = requireView().findViewById(R.id.de_weather_toggle_btn)
                (weatherBtn as? MaterialButton)?.setIconResource(
                    DiaryIcons.getWeatherDrawable(it.weatherId)
                )
                shownWeatherId = it.weatherId
            }
            // Same caching for the mood icon; PickerAdapter reads shownMoodId too.
            if (shownMoodId != it.moodId) {
                val moodBtn: Button = requireView().findViewById(R.id.de_mood_toggle_btn)
                (moodBtn as? MaterialButton)?.setIconResource(
                    DiaryIcons.getMoodDrawable(it.moodId)
                )
                shownMoodId = it.moodId
            }
            val dateTV: TextView = requireView().findViewById(R.id.de_top_date_string_tv)
            // Compared first so an unchanged date leaves the view untouched.
            if (dateTV.text != it.dateStr) {
                dateTV.text = it.dateStr
            }
            val nowBtn: Button = requireView().findViewById(R.id.de_go_public_publish_btn)
            // The publish label is swapped for the save label once the view model reports the
            // diary as public. The label test makes this happen at most once per view.
            if (nowBtn.text == "公开" && viewModel.isPublic) {
                nowBtn.text = "保存"
            }
        }

        // make the content area fill up the scroll view by specifying the minimum height.
        val rootScrollView: View = requireView().findViewById(R.id.de_diary_content_scroll_v)

        // Local so that both the immediate path and the layout callback below can call it.
        fun setupDiaryContent(scrollView: ScrollView) {
            val contentInput = requireView().findViewById<EditText>(
                R.id.de_diary_content_input_et
            )

            // The height comes from the laid-out scroll view, which is why this function only runs
            // after isLaidOut is true or after the first global layout.
            contentInput.minHeight = scrollView.availableHeight()
            launch {
                // The keyboard opens only after a successful pull. On failure a toast is shown and
                // navController.popBackStack() is called instead.
                if (!viewModel.pullDiaryFromServer()) {
                    requireActivity().toast("service is not available yet :(")
                    navController.popBackStack()
                } else {
                    contentInput.showKeyboard()
                }
            }
        }

        // A scroll view that is already laid out is set up at once; otherwise a listener waits for
        // the first layout pass.
        if (rootScrollView.isLaidOut) {
            setupDiaryContent(rootScrollView as ScrollView)
        } else {
            rootScrollView
                .viewTreeObserver
                .addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // Removing itself first makes setup, and with it the server pull, run
                            // once rather than on every later layout such as a keyboard resize.
                            rootScrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                            setupDiaryContent(rootScrollView as ScrollView)
                        }
                    }
                )
        }
    }

    /**
     * requireView still works here because super.onDestroyView has not run yet, so both listeners
     * are detached while the views can still be found.
     */
    override fun onDestroyView() {
        val weatherAndMoodToggleGp =
            requireView().findViewById<ButtonToggleConsGroup>(R.id.de_w_m_toggle_group)
        weatherAndMoodToggleGp.removeOnButtonCheckedListener(toggleListener)
        val viewPager = requireView().findViewById<ViewPager2>(R.id.de_w_m_pick_panel_vp2)
        viewPager.unregisterOnPageChangeCallback(pageChangeListener)
        super.onDestroyView()
    }

    /** Saves the diary in [state] and leaves (the exit dialog's save choices). */
    fun changeState(state: Diary.DiaryState) = tryPushNewDiaryToServer(state)

    /**
     * Copies the field into the view model, then pushes in the fragment's scope. On failure
     * nothing happens and the user stays in the editor; on success the screen is left through
     * refreshDiaryList.
     */
    private fun tryPushNewDiaryToServer(state: Diary.DiaryState) {
        val contentInput =
            requireView().findViewById<EditText>(R.id.de_diary_content_input_et)
        viewModel.setContent(contentInput.text.toString())
        launch {
            val success = viewModel.pushNewDiaryToServer(state)
            if (success) {
                // a public diary asks for an animated refresh
                if (state == Diary.DiaryState.PUBLIC) {
                    // Only a public push sets animationRefresh to true, and it is set before the
                    // pop so the previous destination can read it.
                    this@EditorFragment.setNavigationResult("animationRefresh", true)
                }
                refreshDiaryList()
            }
        }
    }

    private fun refreshDiaryList() {
        // Pops on Dispatchers.Main, so navigation runs on the main thread whatever dispatcher the
        // caller is on.
        launch(Dispatchers.Main) {
            navController.popBackStack()
        }
    }

    /**
     * Built lazily on the first time-stamp click, with the default locale at that moment.
     */
    private val dateFormat: DateFormat by lazy {
        SimpleDateFormat(
            "HH:mm:ss",
            Locale.getDefault()
        )
    }

    /**
     * Scoped to this fragment by viewModels(), so it outlives view re-creation and configuration
     * changes.
     */
    val viewModel: EditorViewModel by viewModels()

    private var shownWeatherId = 1
    private var shownMoodId = 1
    /**
     * Keeps the toggles and the panel title in step with swipes: page 0 is weather and page 1 is
     * mood. It is registered once in showPickPanel and unregistered in onDestroyView.
     */
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            when (position) {
                0 -> {
                    // check the weather toggle
                    val weatherAndMoodToggleGp =
                        requireView().findViewById<ButtonToggleConsGroup>(R.id.de_w_m_toggle_group)
                    weatherAndMoodToggleGp.check(R.id.de_weather_toggle_btn)

                    val titleTextView: TextView =
                        requireView().findViewById(R.id.de_w_m_pick_title_tv)
                    titleTextView.text = getString(R.string.dia_weather_of_today)
                }
                1 -> {
                    // check the mood toggle
                    val weatherAndMoodToggleGp =
                        requireView().findViewById<ButtonToggleConsGroup>(R.id.de_w_m_toggle_group)
                    weatherAndMoodToggleGp.check(R.id.de_mood_toggle_btn)

                    val titleTextView: TextView =
                        requireView().findViewById(R.id.de_w_m_pick_title_tv)
                    titleTextView.text = getString(R.string.dia_mood_of_today)
                }
            }
        }
    }

    /**
     * Serves exactly two pages. Each position is its own view type, so position 1 equals
     * VIEW_TYPE_PICK_MOOD and gets a mood picker, while position 0 gets a weather picker; a holder
     * is never reused for the other kind.
     */
    inner class PickerAdapter :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder
            if (viewType != VIEW_TYPE_PICK_MOOD) {
                val weatherPicker = WeatherPicker(parent.context)
                holder = WeatherHolder(weatherPicker)
            } else {
                val moodPicker = MoodPickerView(parent.context)
                holder = MoodHolder(moodPicker)
            }
            return holder
        }

        override fun getItemCount(): Int {
            return 2
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is WeatherHolder -> {
                    val weatherPicker = holder.picker
                    // shownWeatherId 1..12 selects the matching picker button. Any other value,
                    // e.g. 0 or 13, falls back to button 1.
                    val pickedBtnId = when (shownWeatherId) {
                        1 -> R.id.pick_weather1_btn
                        2 -> R.id.pick_weather2_btn
                        3 -> R.id.pick_weather3_btn
                        4 -> R.id.pick_weather4_btn
                        5 -> R.id.pick_weather5_btn
                        6 -> R.id.pick_weather6_btn
                        7 -> R.id.pick_weather7_btn
                        8 -> R.id.pick_weather8_btn
                        9 -> R.id.pick_weather9_btn
                        10 -> R.id.pick_weather10_btn
                        11 -> R.id.pick_weather11_btn
                        12 -> R.id.pick_weather12_btn
                        else -> R.id.pick_weather1_btn
                    }
                    weatherPicker.check(pickedBtnId)
                    // The observer is tied to viewLifecycleOwner, so it goes away with the view.
                    // Picks are passed to WeatherChangedHandler, wrapped in FunctionObserver,
                    // together with the holder.
                    weatherPicker.liveWeatherId
                        .observe(viewLifecycleOwner, FunctionObserver(WeatherChangedHandler(holder)))
                }
                is MoodHolder -> {
                    val moodPicker = holder.picker
                    // shownMoodId 1..12 selects the matching picker button. Any other value falls
                    // back to button 1.
                    val pickedBtnId = when (shownMoodId) {
                        1 -> R.id.pick_mood1_btn
                        2 -> R.id.pick_mood2_btn
                        3 -> R.id.pick_mood3_btn
                        4 -> R.id.pick_mood4_btn
                        5 -> R.id.pick_mood5_btn
                        6 -> R.id.pick_mood6_btn
                        7 -> R.id.pick_mood7_btn
                        8 -> R.id.pick_mood8_btn
                        9 -> R.id.pick_mood9_btn
                        10 -> R.id.pick_mood10_btn
                        11 -> R.id.pick_mood11_btn
                        12 -> R.id.pick_mood12_btn
                        else -> R.id.pick_mood1_btn
                    }
                    moodPicker.check(pickedBtnId)
                    // Mood picks reach MoodChangeHandler with the holder, under the same view
                    // lifecycle.
                    moodPicker.liveMoodId.observe(viewLifecycleOwner, MoodChangeHandler(holder))
                }
            }
        }

        inner class WeatherHolder(val picker: WeatherPicker) :
            RecyclerView.ViewHolder(picker) {
            /**
             * Gives the handlers that receive this holder a way to reach the fragment.
             */
            val fragment get() = this@EditorFragment
        }

        inner class MoodHolder(val picker: MoodPickerView) :
            RecyclerView.ViewHolder(picker) {
            /**
             * Same access to the fragment for the mood handler.
             */
            val fragment get() = this@EditorFragment
        }
    }

    /**
     * The dialog's wording and the codes passed to EditorDialogClickListener depend on
     * viewModel.isPublic: 0 and 1 for a public diary, 2 and 3 otherwise, each together with this
     * fragment.
     */
    private fun showExitDialog() {
        AlertDialog.Builder(requireContext())
            .apply {
                if (viewModel.isPublic) {
                    setTitle("是否保存？")
                    setMessage("不保存则所有已编辑的内容将会丢失！")
                    setNegativeButton(
                        "不保存",
                        EditorDialogClickListener(0, this@EditorFragment)
                    )
                    setPositiveButton(
                        "保存",
                        EditorDialogClickListener(1, this@EditorFragment)
                    )
                } else {
                    setTitle("是否先保存为非公开状态？")
                    setMessage("非公开状态下的日记仅自己可见，后续可随时变更为公开。")
                    setNegativeButton(
                        "不保存",
                        EditorDialogClickListener(2, this@EditorFragment)
                    )
                    setPositiveButton(
                        "保存",
                        EditorDialogClickListener(3, this@EditorFragment)
                    )
                }
                // show is called on the builder inside apply, so every call builds and shows a new
                // dialog.
                show()
            }
    }

    private fun showPickPanel(index: Int) {
        val viewPager = requireView().findViewById<ViewPager2>(R.id.de_w_m_pick_panel_vp2)
        viewPager.apply {
            // The pager is set up only on the first opening; later calls just animate the panel
            // and select a tab.
            if (adapter == null) {
                val indicator =
                    requireView().findViewById<TabLayout>(R.id.de_w_m_indicator_tl)

                adapter = PickerAdapter()
                // A limit of 1 keeps the other of the two pages built while one is shown.
                offscreenPageLimit = 1
                registerOnPageChangeCallback(pageChangeListener)

                // choose the current selected page
                setCurrentItem(index, false)
                // The mediator is attached after the adapter is set, because
                // TabLayoutMediator.attach fails on a pager that has no adapter. The
                // setCurrentItem call just before it jumps straight to the requested page, without
                // smooth scrolling.
                TabLayoutMediator(indicator, this, PlainTabStrategy).attach()
            }
        }

        val pickPanel = requireView().findViewById<ConstraintLayout>(R.id.de_w_m_pick_container_cl)
        if (pickPanel.visibility != View.VISIBLE) {
            // show the pick panel with animation
            pickPanel.pivotY = pickPanel.height.toFloat()

            // Setting pivotY to the panel's height makes it grow from its bottom edge. The values
            // 0, 1, 1.1 and 1 over 300 ms give a slight overshoot past full size before it
            // settles.
            val scaleX =
                ObjectAnimator.ofFloat(
                    pickPanel,
                    View.SCALE_X,
                    0f,
                    1f,
                    1.1f,
                    1f
                )
            val scaleY =
                ObjectAnimator.ofFloat(
                    pickPanel,
                    View.SCALE_Y,
                    0f,
                    1f,
                    1.1f,
                    1f
                )
            // Both scales run together, and both listeners receive the two animators, the panel
            // and the fragment.
            val set = AnimatorSet()
            set.playTogether(scaleX, scaleY)
            set.addListener(ContainerScaleInListener(scaleX, scaleY, pickPanel, this))
            set.addListener(TabIndicatorShowListener(scaleX, scaleY, pickPanel, this))
            set.interpolator = AccelerateInterpolator()
            set.duration = 300L
            set.start()
        }

        // select the tab of the page
        val indicator: TabLayout = requireView().findViewById(R.id.de_w_m_indicator_tl)
        // getTabAt returns null for an index with no tab, and the safe call then skips the
        // selection.
        indicator.getTabAt(index)?.select()
    }

    private fun hidePickPanel() {
        val pickPanel = requireView().findViewById<ConstraintLayout>(R.id.de_w_m_pick_container_cl)
        // Runs only while the panel is visible, so taps on the text field with the panel closed
        // start no animation.
        if (pickPanel.visibility == View.VISIBLE) {
            // hide the pick panel with animation
            val scaleX =
                ObjectAnimator.ofFloat(
                    pickPanel,
                    View.SCALE_X,
                    1f,
                    0f
                )
            val scaleY =
                ObjectAnimator.ofFloat(
                    pickPanel,
                    View.SCALE_Y,
                    1f,
                    0f
                )
            val set = AnimatorSet()
            set.playTogether(scaleX, scaleY)
            set.addListener(TabIndicatorHideListener(scaleX, scaleY, pickPanel, this))
            set.addListener(ContainerScaleOutListener(scaleX, scaleY, pickPanel, this))
            set.interpolator = AccelerateInterpolator()
            // Shrinks to nothing in 200 ms, quicker than the 300 ms opening.
            set.duration = 200L
            set.start()
        }
    }

    /**
     * Opens the panel on the page for the button just checked. An uncheck closes it only when the
     * group has no checked button left, so an uncheck that leaves another button checked keeps the
     * panel open.
     */
    private val toggleListener = object : ButtonToggleConsGroup.OnButtonCheckedListener {
        override fun onButtonChecked(
            group: ButtonToggleConsGroup,
            checkedId: Int,
            isChecked: Boolean
        ) {
            if (isChecked) {
                when {
                    checkedId == R.id.de_weather_toggle_btn -> {
                        showPickPanel(PICK_TYPE_CLICK_WEATHER)
                    }
                    checkedId == R.id.de_mood_toggle_btn -> {
                        showPickPanel(PICK_TYPE_CLICK_MOOD)
                    }
                }
            } else {
                // No button is being selected which means the pick panel should be hidden
                if (View.NO_ID == group.checkedButtonId) {
                    hidePickPanel()
                }
            }
        }
    }

    companion object {
        /**
         * Equals the mood page's position, because PickerAdapter uses positions as view types.
         */
        private const val VIEW_TYPE_PICK_MOOD = 1

        const val PICK_TYPE_CLICK_WEATHER = 0
        /**
         * Page indexes passed to showPickPanel, 0 for weather and 1 for mood, matching the pager
         * positions and the cases in pageChangeListener.
         */
        const val PICK_TYPE_CLICK_MOOD = 1

        /** Leaves without saving (the exit dialog's discard choice). */
        @JvmStatic
        fun skipStateChange(fragment: EditorFragment) {
            // Launched with the given fragment as scope, so this static entry point still runs
            // inside that fragment's coroutine scope.
            fragment.launch { KeyboardCloseCoroutine(fragment) }
        }
    }
}
