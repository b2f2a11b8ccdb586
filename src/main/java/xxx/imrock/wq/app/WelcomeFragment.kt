/*
 * Shows a full-screen welcome page for two seconds, then opens the journal module when saved ids
 * exist, or else the sign-in module. On create it hides the system bars. When its view is
 * destroyed it shows them again with a stable layout. Each flag value it sets on the window is
 * also saved in the activity-scoped KeyboardHeightViewModel, so other screens can read the current
 * value. Fade transitions run on entry and exit.
 */
package xxx.imrock.wq.app

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.transition.TransitionInflater
import app.base.ui.BaseFragment
import app.base.ui.KeyboardHeightViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WelcomeFragment : BaseFragment() {
  override fun getPageName() = "冷启动欢迎页"
  /**
   * Activity-scoped, so the saved systemUiVisibility value outlives this fragment and is shared
   * with sibling fragments.
   */
  private val viewModel: KeyboardHeightViewModel by activityViewModels()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Goes immersive before the view exists. The same value is stored so the saved state matches
    // the window.
    requireActivity().window.decorView.systemUiVisibility = defaultFlag
    viewModel.savedStateHandle["systemUiVisibility"] = defaultFlag
    enterTransition = TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.fade)
    // The same fade is used for leaving, so the page fades both in and out.
    exitTransition = enterTransition
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ) = inflater.inflate(R.layout.app_fragment_welcome, container, false)

  override fun onViewDestroyed() = Unit

  override fun onDestroyView() {
    // Content still lays out behind the bars, which are now visible. On API 26 and up both
    // light-bar bits are added.
    var flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
      View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    // The light status bar flag exists from API 23 and the light navigation bar flag from API 26,
    // hence the two separate checks.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      flag = flag.or(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      flag = flag.or(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
    }
    requireActivity().window.decorView.systemUiVisibility = flag
    viewModel.savedStateHandle["systemUiVisibility"] = flag
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // After 2 s, counts as logged in only when both "ssid" and "usid" are non-blank. A null
    // context or missing prefs gives false and routes to sign-in. The wait ends with the view.
    viewLifecycleOwner.lifecycleScope.launch {
      delay(2000)
      // orEmpty guards a null from getString. The == true check turns a null context into false.
      val logged = context?.getSharedPreferences("dangerous", Context.MODE_PRIVATE)
        ?.run {
          getString("ssid", "").orEmpty().isNotBlank() &&
            getString("usid", "").orEmpty().isNotBlank()
        } == true
      if (logged) {
        navController.navigate(R.id.appActionGlobal2JournalModule, null, null, null)
      } else {
        navController.navigate(R.id.appActionGlobal2SignModule, null, null, null)
      }
    }
  }

  companion object {
    /**
     * Dims and hides both bars and lays content out beneath them. IMMERSIVE keeps them hidden
     * until the user swipes from an edge.
     */
    private const val defaultFlag =
      View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_IMMERSIVE
  }
}
