/*
 * Puts each test on a known footing. serve starts the stub server and empties its data. signIn
 * makes an account there and stores its session in the app's preferences and in NetworkManager, as
 * a login would. launch starts MainActivity. Tests call them in that order, so the account exists
 * before the app starts.
 */
package xxx.imrock.wq

import android.content.Context
import org.robolectric.RuntimeEnvironment
import app.network.NetworkManager
import okio.ByteString.Companion.encodeUtf8
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import stub.server.Backend
import stub.server.StubServer
import xxx.imrock.wq.app.MainActivity

/** Starts the app against a fresh stub server, as the tests need it. */
object TestApp {
    /** A new, empty stub server state. */
    fun serve() {
        StubServer.start()
        // Reset comes after start, so nothing from an earlier test survives. Codes from
        // Backend.newCode keep rising across tests, because reset leaves their counter alone.
        Backend.reset()
    }

    /** An account on the server, signed in on this device as a login would leave it. */
    fun signIn(nickname: String = "小明", mobile: String = "13800000000", password: String = "secret1"): Backend.Account {
        val account = Backend.newAccount("86", mobile, password.encodeUtf8().md5().hex(), nickname)
        Backend.signIn(account)
        // commit writes synchronously, so the session is stored before any later launch reads
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("dangerous", Context.MODE_PRIVATE)
            .edit().putString("ssid", account.ssid).putString("usid", account.usid)
            .putString("acid", account.code).putString("name", nickname).commit()
        NetworkManager.setIdentity(account.ssid, account.usid)
        return account
    }

    /** Launches MainActivity and lets the welcome page route (2 s). */
    fun launch(): Pair<ActivityController<MainActivity>, Screen> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = Screen(controller.get())
        // 2100 ms is the 2 s route plus a 100 ms margin.
        screen.idle(2100)
        return controller to screen
    }
}
