/*
 * Builds the personal screen. It wires navigation buttons, two diary cards and a nickname editor,
 * then keeps labels and cards in sync with MainViewModel through LiveData observers bound to the
 * view lifecycle. Click streams are debounced flows launched on the fragment itself as a coroutine
 * scope. After the observers are attached, the nickname is seeded from local preferences, and a
 * diary refresh is started whose results come back through those same observers.
 */
package xxx.imrock.wq.app.self

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import app.logging.ErrorLogger
import app.base.ui.BaseFragment
import app.diary.filter.MainViewModel
import app.diary.filter.NicknameUpdateCoroutine
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import reactivecircus.flowbinding.android.view.clicks
import xxx.imrock.wq.com.base.CloseableInputView

class MainFragment : BaseFragment() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // ADJUST_RESIZE shrinks the window when the keyboard opens so the bottom input stays visible.
    // STATE_HIDDEN keeps the keyboard closed on entry. This applies to the whole activity window,
    // not only this fragment.
    requireActivity().window.setSoftInputMode(
      WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
    )
  }

  val viewModel by viewModels<MainViewModel>()

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.self_fragment_main, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    requireView().findViewById<Button>(R.id.sem_bottom_nav_up_back_btn)
      .setOnClickListener {
        navController.navigateUp()
      }
    requireView().findViewById<Button>(R.id.sem_bottom_nav_setting_btn)
      .setOnClickListener {
        navController.navigate(R.id.selfActionMain2Setting)
      }


    requireView().findViewById<DiaryStackedCard>(R.id.sem_my_writing_doc).also {
      it.setOnClickListener {
        navController.navigate(R.id.selfActionMain2MyWriting)
      }
    }
    requireView().findViewById<DiaryStackedCard>(R.id.sem_collected_doc).also {
      it.setOnClickListener {
        navController.navigate(R.id.selfActionMain2Collected)
      }
    }

    requireView().findViewById<CloseableInputView>(R.id.sem_bottom_input_civ).also {
      // Keeps the typed text when the input hides, so reopening it shows the last entry.
      it.clearInputAfterHide = false
      it.realEditText.hint = getString(R.string.self_main_nickname_input_hint)
      it.confirmButton
        .clicks()
        .debounce(800)
        .onEach {
          updateNickname()
        }
        .launchIn(this)
    }

    requireView().findViewById<Button>(R.id.sem_nickname_update_btn)
      .clicks()
      .debounce(800)
      .onEach {
        requireView().findViewById<CloseableInputView>(R.id.sem_bottom_input_civ)
          .show(viewModel.nickname.value)
      }
      .launchIn(this)


    viewModel.nickname.observe(viewLifecycleOwner) { nickname ->
      requireView().findViewById<TextView>(R.id.sem_nickname_display_tv).also {
        it.text = getString(R.string.self_main_nickname_show_format, nickname)
      }
    }
    viewModel.myWritingCount.observe(viewLifecycleOwner) { count ->
      requireView().findViewById<TextView>(R.id.sem_my_writing_count_tv).also {
        it.text = getString(R.string.self_diary_count_format0, count)
      }
    }
    viewModel.collectedCount.observe(viewLifecycleOwner) { count ->
      requireView().findViewById<TextView>(R.id.sem_collected_count_tv).also {
        it.text = getString(R.string.self_diary_count_format0, count)
      }
    }

    // A null diary means there are no collected entries, so the card shows its empty-state
    // drawable instead.
    viewModel.firstCollectedDiary.observe(viewLifecycleOwner) { diary ->
      if (diary != null) {
        requireView().findViewById<DiaryStackedCard>(R.id.sem_collected_doc).also {
          it.setByDiary(diary)
        }
      } else {
        requireView().findViewById<DiaryStackedCard>(R.id.sem_collected_doc)
          .setEmpty(R.drawable.self_bg_stacked_card_empty_co)
      }
    }

    // Same pattern as the collected card, but with its own empty-state drawable.
    viewModel.firstMyWritingDiary.observe(viewLifecycleOwner) { diary ->
      if (diary != null) {
        requireView().findViewById<DiaryStackedCard>(R.id.sem_my_writing_doc).also {
          it.setByDiary(diary)
        }
      } else {
        requireView().findViewById<DiaryStackedCard>(R.id.sem_my_writing_doc)
          .setEmpty(R.drawable.self_bg_stacked_card_empty_mw)
      }
    }

    // restore the locally saved nickname, falling back to an empty one
    val context = requireContext()
    // Starting from an empty string means a failed preference read still seeds the LiveData, with
    // "".
    var name = ""
    try {
      name = context.getSharedPreferences("dangerous", Context.MODE_PRIVATE)
        .getString("name", "") ?: ""
    } catch (e: Throwable) {
      ErrorLogger.log(e)
    }
    (viewModel.nickname as MutableLiveData<String>).value = name

    // Runs 300 ms after view setup, in a coroutine on the fragment's scope. Its counts and first
    // diaries reach the screen only through the observers registered above.
    launch {
      delay(300)
      viewModel.refreshMyDiaries()
    }

  }

  private fun updateNickname() {
    launch {
      // The helper is built with this fragment and then invoked with the newly launched
      // coroutine's scope.
      NicknameUpdateCoroutine(this@MainFragment)(this)
    }
  }
}
