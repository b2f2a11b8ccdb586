package xxx.imrock.wq

import android.content.Intent
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import stub.server.StubServer
import xxx.imrock.wq.app.MainActivity

/**
 * The README's start command: starts the stub server, then the app under Robolectric as a device
 * would, and prints what the screen shows as it goes. A link given as -Dlink=weiq://... is opened
 * once the app has routed.
 */
@RunWith(InstallProvidersTestRunner::class)
class AppStart {
    @Test
    fun start() {
        println("stub server: ${StubServer.start().baseUrl}")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = Screen(controller.get())
        println("screen: $screen")
        screen.idle(2500)
        println("screen: $screen")
        System.getProperty("link")?.takeIf { it.isNotBlank() }?.let {
            controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
            screen.idle(1000)
            println("screen: $screen")
        }
    }
}
