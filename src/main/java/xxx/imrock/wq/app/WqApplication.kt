/*
 * Sets up process-wide state. onCreate exposes the application as a Context through
 * appContextProvider and installs a handler that logs uncaught exceptions through ErrorLogger
 * before passing them on. The companion's init block runs when the WqApplication class is
 * initialized, before onCreate, so any SmartRefreshLayout built later gets the shared initializer
 * and the classic header and footer.
 */
package xxx.imrock.wq.app

import android.app.Application
import android.content.Context
import app.logging.ErrorLogger
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator
import com.scwang.smart.refresh.layout.listener.DefaultRefreshInitializer

class WqApplication : Application() {
  override fun onCreate() {
    super.onCreate()
    // This is null until onCreate runs, so any caller before then gets no Context.
    appContextProvider = { this@WqApplication }
    // Applies to all threads. It wraps the earlier default handler, which still ends the process.
    Thread.setDefaultUncaughtExceptionHandler(UncaughtExceptionLogger)
  }

  private object UncaughtExceptionLogger : Thread.UncaughtExceptionHandler {
    /**
     * Read when the object is first used, as the argument to setDefaultUncaughtExceptionHandler,
     * so it holds the previous handler and not this one.
     */
    private val platformHandler = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
      ErrorLogger.log(throwable, "Thread($thread)")
      // With no earlier handler, the exception is only logged.
      platformHandler?.uncaughtException(thread, throwable)
    }
  }

  companion object {
    var appContextProvider: (() -> Context)? = null

    init {
      SmartRefreshLayout.setDefaultRefreshInitializer(RefreshInitializer)
      SmartRefreshLayout.setDefaultRefreshHeaderCreator(RefreshHeaderFactory)
      SmartRefreshLayout.setDefaultRefreshFooterCreator(RefreshFooterFactory)
    }
  }

  private object RefreshInitializer : DefaultRefreshInitializer {
    override fun initialize(context: Context, layout: RefreshLayout) {
      // Shared defaults applied to every SmartRefreshLayout
      layout.setReboundDuration(350)
      layout.setEnableAutoLoadMore(false)
      layout.setEnableOverScrollDrag(true)
    }
  }

  private object RefreshHeaderFactory : DefaultRefreshHeaderCreator {
    override fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader =
      ClassicsHeader(context)
  }

  private object RefreshFooterFactory : DefaultRefreshFooterCreator {
    override fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter =
      ClassicsFooter(context)
  }
}
