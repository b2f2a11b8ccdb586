/*
 * Runs a settings screen. It inflates its layout and fills in the app version from the package
 * manager. It turns five buttons into debounced click flows that navigate up, open two web pages,
 * open feedback or show a logout dialog. Each view getter looks its view up again through
 * requireView(), so the getters work only while the fragment's view exists. Every flow is launched
 * with the fragment itself as the coroutine scope.
 */
package xxx.imrock.wq.app.self

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf

import app.base.ui.BaseFragment
import app.base.ext.clicks
import app.diary.filter.CancelClickListener
import app.diary.filter.LogoutClickListener
import app.logging.ErrorLogger

import android.widget.Button
import android.widget.TextView
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SettingFragment : BaseFragment() {
    /**
     * These are getters, not cached fields: each access runs findViewById again and throws if the
     * view is gone.
     */
    private val ses_app_version_tv get() = requireView().findViewById<TextView>(R.id.ses_app_version_tv)
    private val ses_btm_nav_up_back_btn get() = requireView().findViewById<Button>(R.id.ses_btm_nav_up_back_btn)
    private val ses_user_agreement_tv get() = requireView().findViewById<TextView>(R.id.ses_user_agreement_tv)
    private val ses_privacy_policy_tv get() = requireView().findViewById<TextView>(R.id.ses_privacy_policy_tv)
    private val ses_nav_2_feedback_btn get() = requireView().findViewById<Button>(R.id.ses_nav_2_feedback_btn)
    private val ses_account_logout_btn get() = requireView().findViewById<Button>(R.id.ses_account_logout_btn)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.self_fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        // Any failure while reading the package info is only logged, and the version text keeps
        // whatever the layout set.
        try {
            val verTv = ses_app_version_tv
            // NO_FLAGS asks for the basic package info only, with no extra sections.
            val info = context.packageManager.getPackageInfo(context.packageName, NO_FLAGS)
            verTv.text = context.getString(R.string.self_about_version_format, info.versionName)
        } catch (e: Throwable) {
            ErrorLogger.log(e)
        }

        // debounce(800L) passes a click only after 800 ms with no further click, so taps at 0, 300
        // and 500 ms give one navigation at 1300 ms.
        ses_btm_nav_up_back_btn
            .clicks()
            .debounce(800L)
            .onEach {
                navController.navigateUp()
            }
            .launchIn(this)

        ses_user_agreement_tv
            .clicks()
            .debounce(800L)
            .onEach {
                // The page address goes to the web view destination under the key "webUrl".
                navController.navigate(
                    R.id.selfActionSetting2WebView,
                    bundleOf("webUrl" to "https://www.app-site.example/xx01x01x0/yhxy")
                )
            }
            .launchIn(this)
        ses_privacy_policy_tv
            .clicks()
            .debounce(800L)
            .onEach {
                navController.navigate(
                    R.id.selfActionSetting2WebView,
                    bundleOf("webUrl" to "https://www.app-site.example/xx01x01x0/yszq")
                )
            }
            .launchIn(this)
        ses_nav_2_feedback_btn
            .clicks()
            .debounce(800L)
            .onEach {
                navController.navigate(R.id.selfActionSetting2Feedback)
            }
            .launchIn(this)
        ses_account_logout_btn
            .clicks()
            .debounce(800L)
            .onEach {
            // A new dialog is built for each debounced click, and the positive button's listener
            // receives this fragment.
            AlertDialog.Builder(requireContext())
                .setMessage("确定要退出当前账号吗？")
                .setNegativeButton("取消", CancelClickListener)
                .setPositiveButton("确定", LogoutClickListener(this))
                .show()
        }
            .launchIn(this)
    }

    companion object {

        const val NO_FLAGS = 0

    }
}
