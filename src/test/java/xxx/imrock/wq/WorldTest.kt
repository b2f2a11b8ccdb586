/*
 * Robolectric tests of the world feed against the stub backend. setUp empties the server, signs in
 * a fresh account and gives a stranger a journal. Each test then seeds that journal through diary,
 * which writes straight into Backend, so seeding must come before openWorld launches the app and
 * opens the feed by deep link. The feed list holds one extra first row ahead of the diary cards,
 * so every count runs one above the number of diaries shown.
 */
package xxx.imrock.wq

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.model.journal.DateUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stub.server.Backend
import xxx.imrock.wq.app.world.R

@RunWith(InstallProvidersTestRunner::class)
class WorldTest {
    private lateinit var me: Backend.Account
    private lateinit var other: Backend.Journal

    @Before
    fun setUp() {
        TestApp.serve()
        me = TestApp.signIn()
        val stranger = Backend.newAccount("86", "13900000001", "", "路人甲")
        other = Backend.Journal(Backend.newCode(), "路人的日记", 3, "INV777", stranger).also { Backend.journals += it }
    }

    /**
     * Dates are yyyy-MM-dd, like Diary.date, and publishState 2 is public, 1 private. Each call
     * gets a higher code than the one before.
     */
    private fun diary(content: String, public: Boolean = true, date: String = DateUtils.getTodayDashDate()) =
        Backend.Diary(Backend.newCode(), other, other.admin, date).apply {
            this.content = content
            publishState = if (public) 2 else 1
        }.also { Backend.diaries += it }

    private fun openWorld(): Pair<Screen, RecyclerView> {
        val (controller, screen) = TestApp.launch()
        // The deep link reaches the running activity through onNewIntent.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("weiq://app.world/main")))
        screen.idle()
        val list = screen.view<RecyclerView>(R.id.wm_diary_list_rv)
        // More than one item means at least one diary arrived after the first row. Every test must
        // therefore seed a public diary of today first, or this wait cannot succeed.
        screen.waitFor("the feed") { list.adapter?.itemCount ?: 0 > 1 }
        screen.idle(300)
        return screen to list
    }

    @Test
    fun theFeedShowsTodaysPublicDiariesOfAllJournals() {
        diary("今天的公开日记")
        diary("今天的私密日记", public = false)
        diary("昨天的公开日记", date = "2020-01-01")
        val (screen, list) = openWorld()
        assertEquals(R.id.worMainFragment, screen.destinationId)
        // Only one of the three seeded diaries is public and of today: the first row plus one card
        // gives 2.
        assertEquals(2, list.adapter!!.itemCount)
        assertTrue(screen.texts.toString(), "今天的公开日记" in screen.texts)
        assertFalse("今天的私密日记" in screen.texts || "昨天的公开日记" in screen.texts)
    }

    @Test
    fun loadingMoreAppendsOlderDiariesAfterTheLastOne() {
        // 12 diaries: the first page brings 10, giving 11 items. The next page brings the other 2,
        // giving 13.
        repeat(Backend.PAGE_SIZE + 2) { diary("第${it}篇") }
        val (screen, list) = openWorld()
        assertEquals(Backend.PAGE_SIZE + 1, list.adapter!!.itemCount)
        screen.idle(1000) // the refresh header settles
        screen.view<SmartRefreshLayout>(R.id.wm_refresh_load_more_srl).autoLoadMore()
        screen.waitFor("the next page") { list.adapter!!.itemCount == Backend.PAGE_SIZE + 3 }
    }

    @Test
    fun aCardOpensItsDiary() {
        diary("路人今天的事")
        val (screen, list) = openWorld()
        // Child 1 is the first diary card; child 0 is the first row.
        val card = list.getChildAt(1)
        val t = SystemClock.uptimeMillis()
        // A tap sent as real touches, not performClick: down, then up 50 ms later, both at (10,
        // 10) inside the card.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        screen.idle(800)
        assertEquals(R.id.diaReadingFragment, screen.destinationId)
        screen.waitFor("the diary") { "路人今天的事" in screen.texts && "作者：路人甲" in screen.texts }
    }

    @Test
    fun writingTodaysDiaryFromTheFeedShowsItThere() {
        // An own journal with me as its only member, so Backend.journalsOf(me) finds it.
        val mine = Backend.Journal(Backend.newCode(), "我的本子", 2, "INV001", me).also { Backend.journals += it }
        diary("路人今天的事")
        val (screen, _) = openWorld()
        screen.view<View>(R.id.wm_bottom_new_dia_btn).performClick()
        screen.idle(300)
        assertEquals(R.id.diaEditorFragment, screen.destinationId)
        screen.navController.popBackStack()
        screen.idle(300)
        val list = { screen.view<RecyclerView>(R.id.wm_diary_list_rv) } // the view is made anew on each return
        // The write button sits on the first row, not on a diary card.
        list().getChildAt(0).findViewById<View>(R.id.cd_cb_fore_real_btn).performClick()
        screen.waitFor("the editor") { screen.destinationId == R.id.diaEditorFragment && DateUtils.getTodayDotDate() in screen.texts }
        screen.idle(300)
        screen.view<EditText>(R.id.de_diary_content_input_et).setText("从广场写的日记")
        screen.view<View>(R.id.de_go_public_publish_btn).performClick()
        screen.waitFor("the feed with it") { screen.destinationId == R.id.worMainFragment && "从广场写的日记" in screen.texts }
        // The first row, the stranger's diary and the one just written.
        assertEquals(3, list().adapter!!.itemCount)
        // with no journal id from the world, the server's draft names the journal it is written in
        assertEquals(mine, Backend.diaries.single { it.author == me }.journal)
    }
}
