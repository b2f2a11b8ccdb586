/*
 * Checks MainActivity's cold start under Robolectric. It covers what the initialisers leave
 * behind: a device id, the language, the network header, logging trees and the online notification
 * channel. It also covers the welcome page and its two-second routing, and shows that a link the
 * navigation graph does not know leaves the destination unchanged.
 */
package xxx.imrock.wq

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationManagerCompat
import app.logging.Logger
import app.network.NetworkManager
import com.umeng.analytics.MobclickAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import xxx.imrock.wq.app.MainActivity
import xxx.imrock.wq.app.R

@RunWith(InstallProvidersTestRunner::class)
class AppStartTest {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup()

    @Test
    fun startRunsTheInitializersAndShowsTheWelcomePage() {
        val activity = start().get()
        val screen = Screen(activity)
        assertEquals(R.id.appWelcomeFragment, screen.destinationId)
        assertTrue(screen.texts.contains("围圈"))

        val prefs = activity.getSharedPreferences("dangerous", Context.MODE_PRIVATE)
        // The device id is stored as 32 characters. The next assert shows the network header
        // factory sends that same id.
        assertEquals(32, prefs.getString("udid", "")!!.length)
        assertEquals("zh_cn", prefs.getString("lang", ""))
        assertEquals(prefs.getString("udid", ""), NetworkManager.headerFactory.userDeviceId)
        assertTrue(Logger.trees.isNotEmpty())
        assertNotNull(NotificationManagerCompat.from(activity).getNotificationChannel("wq.notification.channel.id.online"))
    }

    @Test
    fun leavingTheWelcomePageAtOnceReportsNoPageAndRoutesNowhere() {
        MobclickAgent.openPages.clear()
        // Pausing right after setup means the page is never reported as open.
        val controller = start().pause()
        val screen = Screen(controller.get())
        screen.idle(600)
        assertFalse(MobclickAgent.openPages.contains("冷启动欢迎页"))
        // the page is gone before its two seconds are up: its routing never runs
        controller.stop().destroy()
        // Idling past the two seconds after destroy lets any delayed routing run. A crash from the
        // destroyed page would fail the test here.
        screen.idle(2000)
    }

    @Test
    fun aLinkTheGraphDoesNotKnowLeavesTheScreenAsItIs() {
        val controller = start()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("weiq://app.nowhere/main")))
        // The unknown link is delivered as a new intent, yet the welcome page stays current.
        assertEquals(R.id.appWelcomeFragment, Screen(controller.get()).destinationId)
    }

    @Test
    fun withNoStoredSessionTheConsentDialogShowsAfterTwoSeconds() {
        // Started first, so the requests made after the welcome delay have a server to answer
        // them.
        stub.server.StubServer.start()
        val screen = Screen(start().get())
        // 2100 ms is just past the two-second welcome delay.
        screen.idle(2100)
        assertEquals(R.id.signUselessFragment, screen.destinationId)
        assertTrue((org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).isShowing)
    }
}
