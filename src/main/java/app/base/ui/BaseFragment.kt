/*
 * Fragment base that serves as its own main-thread coroutine scope and restores the activity's
 * soft input mode on destroy. It also reports page start and end to MobclickAgent. onResume
 * launches a page-start report delayed by 500 ms. onPause cancels that report if it is still
 * pending and sends the page end only if the start was reported, so brief visits record nothing
 * and starts and ends stay paired.
 */
package app.base.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import app.logging.ErrorLogger
import com.umeng.analytics.MobclickAgent
import androidx.navigation.fragment.NavHostFragment
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class BaseFragment : Fragment(), CoroutineScope {
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext
    val navController: NavController by lazy { NavHostFragment.findNavController(this) }
    /**
     * Captured in onCreate, so changes made to the activity's soft input mode while this fragment
     * lives are undone in onDestroy.
     */
    private var softInputMode: Int? = null
    private val pageName = lazy { javaClass.name }
    /**
     * True only between a reported page start and its page end.
     */
    private var pageStarted = false
    private var pageStart: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        softInputMode = requireActivity().window?.attributes?.softInputMode
    }

    override fun onDestroy() {
        softInputMode?.let {
            requireActivity().window?.setSoftInputMode(it)
        }
        cancel()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }

    open fun onViewDestroyed() {}

    open fun getPageName(): String {
        return pageName.value
    }

    override fun onPause() {
        super.onPause()
        pageStart?.cancel()
        if (pageStarted) {
            try {
                MobclickAgent.onPageEnd(getPageName())
                pageStarted = false
            } catch (e: Throwable) {
                ErrorLogger.log(e)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Skips the launch when a start was already reported or a delayed one is still pending, so
        // repeated resumes never queue two starts.
        if (!pageStarted && pageStart?.isActive != true) {
            try {
                pageStart = launch {
                    // 延迟500毫秒后再记录页面开始
                    delay(500)
                    MobclickAgent.onPageStart(getPageName())
                    pageStarted = true
                }
            } catch (e: Throwable) {
                ErrorLogger.log(e)
            }
        }
    }
}
