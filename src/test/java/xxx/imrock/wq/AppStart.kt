/*
 * Runs the whole app once under Robolectric as a manual start, with no assertions. It starts the
 * stub server and optionally stores a session. Then it builds MainActivity and prints the
 * destination and any open dialog's texts, first at once and again after waiting. Finally it does
 * the same after an optional view link.
 */
package xxx.imrock.wq

import android.content.Intent
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import stub.server.StubServer
import xxx.imrock.wq.app.MainActivity

/**
 * The README's start command: starts the stub server, then the app under Robolectric as a device
 * would, and prints what the screen shows as it goes. -Dsession=true starts with an account signed
 * in on this device (as an earlier login leaves it); -Dlink=weiq://... opens that link once the app
 * has routed.
 */
@RunWith(InstallProvidersTestRunner::class)
class AppStart {
    private fun show(screen: Screen) {
        println("screen: $screen")
        // Only a dialog that is still showing is printed, since the latest one may already be
        // dismissed.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("dialog: " + screen.textsOf(it.window!!.decorView).joinToString(" | "))
        }
    }

    @Test
    fun start() {
        println("stub server: ${StubServer.start().baseUrl}")
        // Signing in before the activity is built means startup finds the stored session.
        if (System.getProperty("session") == "true") TestApp.signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = Screen(controller.get())
        show(screen)
        // 2500 ms is past the welcome page's two seconds, so the routed screen is printed next.
        screen.idle(2500)
        show(screen)
        // A blank or missing link property skips this step.
        System.getProperty("link")?.takeIf { it.isNotBlank() }?.let {
            controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
            screen.idle(1000)
            show(screen)
        }
    }
}
