/*
 * Drives the message module in Robolectric. Each test seeds Backend with a signed-in account, a
 * friend who shares one journal with it, and a diary that the friend has liked and commented on.
 * The test then opens the notice screen through its deep link and checks the list, its paging, its
 * empty state and row taps. The last two tests cover push: PushService's start-up registration
 * poll, and a delivered message that records the client id on the server, sends a broadcast and
 * posts a notification leading back to the message screen. Screen does the waiting and reads the
 * visible texts.
 */
package xxx.imrock.wq

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.heytap.msp.push.HeytapPushManager
import com.igexin.sdk.PushManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stub.server.Backend
import stub.server.NoticeRoutes
import stub.server.StubServer
import xxx.imrock.wq.app.PushService
import xxx.imrock.wq.app.R

@RunWith(InstallProvidersTestRunner::class)
class MessagesTest {
    /**
     * These are rebuilt before every test, so each test may add to them freely.
     */
    private lateinit var me: Backend.Account
    private lateinit var friend: Backend.Account
    private lateinit var myDiary: Backend.Diary

    @Before
    fun serve() {
        TestApp.serve()
        me = TestApp.signIn("小明")
        friend = Backend.newAccount("86", "13900000000", "", "小红")
        // Both accounts are members of this one journal, and the diary below belongs to it.
        val journal = Backend.Journal(Backend.newCode(), "我们的日记", 2, "ABC123", me).also { it.members += friend }
        Backend.journals += journal
        myDiary = Backend.Diary(Backend.newCode(), journal, me, "2026-12-14").also { it.content = "今天下雪了" }
        Backend.diaries += myDiary
        // The like and the comment give every test a baseline of two notices.
        myDiary.likers += friend
        myDiary.comments += Backend.Comment(Backend.newCode(), friend, null, "好美的雪", "12-14 20:00")
    }

    /**
     * Opens the notice screen by deep link and returns once the list holds at least one row. With
     * no notices it would time out, which is why the empty-list test opens the screen itself.
     */
    private fun openMessages(): Pair<Screen, RecyclerView> {
        val (controller, screen) = TestApp.launch()
        // newIntent hands the deep link to the activity that is already running, as a link tapped
        // outside the app would.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("weiq://app.message/main")))
        screen.idle()
        val list = screen.view<RecyclerView>(R.id.msg_notice_recycler_v)
        screen.waitFor("the notices") { list.adapter?.itemCount ?: 0 > 0 }
        screen.idle(1000) // the refresh header settles
        return screen to list
    }

    @Test
    fun theNoticeListShowsWhatOthersDid() {
        // A reply to me adds a third notice beside the baseline comment and like. It is expected
        // to show with a reply prefix naming the account it answers.
        myDiary.comments += Backend.Comment(Backend.newCode(), friend, me, "是啊", "12-14 21:00")
        val (screen, list) = openMessages()
        assertEquals(3, list.adapter!!.itemCount)
        assertTrue(screen.texts.toString(), screen.texts.containsAll(listOf("小红", "回复小明：是啊", "好美的雪", "赞了你的日记")))
    }

    @Test
    fun loadingMoreAppendsTheNextPage() {
        // PAGE_SIZE extra comments bring the total to PAGE_SIZE + 2 notices, so the first page is
        // full and exactly two remain for the second page.
        repeat(Backend.PAGE_SIZE) { myDiary.comments += Backend.Comment(Backend.newCode(), friend, null, "第${it}条", "12-15") }
        val (screen, list) = openMessages()
        assertEquals(Backend.PAGE_SIZE, list.adapter!!.itemCount)
        // a refresh that fails keeps the list and its place
        StubServer.route("/notice/receivelist") { throw StubServer.Refusal(1, "稍后再试") }
        screen.view<SmartRefreshLayout>(R.id.msg_refresh_load_more_srl).autoRefresh()
        // The first load was request one and the refused refresh is request two, so counting
        // requests tells when the failure has been handled.
        screen.waitFor("the failed refresh") { StubServer.calls.count { it.path == "/notice/receivelist" } == 2 }
        // Registering the notice routes again lets the following load-more be answered.
        NoticeRoutes.register()
        screen.idle(1000)
        screen.view<SmartRefreshLayout>(R.id.msg_refresh_load_more_srl).autoLoadMore()
        // The list grows from PAGE_SIZE to PAGE_SIZE + 2 only if the failed refresh left the first
        // page and the paging position in place.
        screen.waitFor("the second page") { list.adapter!!.itemCount == Backend.PAGE_SIZE + 2 }
    }

    @Test
    fun noNoticesShowTheEmptyFooter() {
        // Without diaries there is nothing to notify about. openMessages would wait in vain for
        // rows, so the screen is opened directly and the test waits for the footer text.
        Backend.diaries.clear()
        val (controller, screen) = TestApp.launch()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("weiq://app.message/main")))
        screen.waitFor("the empty footer") { screen.texts.contains("还没有收到通知") }
    }

    @Test
    fun tappingANoticeOpensItsPage() {
        val (screen, list) = openMessages()
        // Row 0 must already be laid out, since findViewHolderForAdapterPosition gives null for a
        // row that is not bound.
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        row.performClick()
        screen.idle()
        screen.waitFor("the diary") { screen.destinationId == R.id.diaReadingFragment && "今天下雪了" in screen.texts }
    }

    @Test
    fun pushStartUpRunsTheHeytapRegistrationPoll() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // nextStartedService takes the queued startService intent, so a start of PushService must
        // have been requested before the test body runs.
        val started = shadowOf(app).nextStartedService
        assertEquals(PushService::class.java.name, started.component!!.className)
        // Push is supported but there is no register id yet, so the service has to keep polling
        // instead of asking for notification permission.
        HeytapPushManager.supportPush = true
        HeytapPushManager.registerId = null
        HeytapPushManager.notificationPermissionRequested = false
        Robolectric.buildService(PushService::class.java, started).create().startCommand(0, 1)
        // Three seconds of looper time without an id must not lead to the permission request.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertTrue(!HeytapPushManager.notificationPermissionRequested)
        // Once an id appears, the next two seconds of polling must reach the permission request.
        HeytapPushManager.registerId = "heytap-1"
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertTrue(HeytapPushManager.notificationPermissionRequested)
    }

    @Test
    fun aPushSyncsTheClientIdAndBecomesANotificationThatOpensItsPage() {
        val (controller, screen) = TestApp.launch()
        val activity = controller.get()
        // join waits for the delivery to finish. The client id is then expected on the server,
        // keyed by the signed-in account's code.
        PushManager.getInstance().deliverClientId(activity, "cid-42").join()
        assertEquals("cid-42", NoticeRoutes.clientIds[me.code])

        var received = 0
        // Counts the broadcasts the app sends for a comment push; exactly one is expected.
        activity.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received++ }
        }, IntentFilter("action.received.comment.transmission"))
        // The payload's notice_type and jump_page are expected to decide the broadcast and where
        // the notification leads, here the message main screen.
        val payload = """{"notice_type":2,"title":"小红评论了你","content":"好美的雪",
            "jump_page":"message/main","jump_string":""}"""
        PushManager.getInstance().deliverMessage(activity, payload.toByteArray()).join()
        screen.idle()
        assertEquals(1, received)

        val manager = activity.getSystemService(NotificationManager::class.java)
        // single() throws unless exactly one notification was posted, and it must be on the online
        // channel.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("wq.notification.channel.id.online", notification.channelId)
        assertEquals("小红评论了你", notification.extras.getString(Notification.EXTRA_TITLE))
        // savedIntent is the intent inside the notification's PendingIntent. Handing it to the
        // activity does what tapping the notification would.
        val opened = shadowOf(notification.contentIntent).savedIntent
        controller.newIntent(opened)
        screen.idle()
        assertEquals(R.id.msgMainFragment, screen.destinationId)
    }
}
