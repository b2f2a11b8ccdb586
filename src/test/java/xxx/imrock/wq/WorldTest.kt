package xxx.imrock.wq

import android.content.Intent
import android.net.Uri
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
import stub.server.WorldRoutes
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

    private fun diary(content: String, public: Boolean = true, date: String = DateUtils.getTodayDashDate()) =
        Backend.Diary(Backend.newCode(), other, other.admin, date).apply {
            this.content = content
            publishState = if (public) 2 else 1
        }.also { Backend.diaries += it }

    private fun openWorld(): Pair<Screen, RecyclerView> {
        val (controller, screen) = TestApp.launch()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("weiq://app.world/main")))
        screen.idle()
        val list = screen.view<RecyclerView>(R.id.wm_diary_list_rv)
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
        assertEquals(2, list.adapter!!.itemCount)
        assertTrue(screen.texts.toString(), "今天的公开日记" in screen.texts)
        assertFalse("今天的私密日记" in screen.texts || "昨天的公开日记" in screen.texts)
    }

    @Test
    fun loadingMoreAppendsOlderDiariesAfterTheLastOne() {
        repeat(WorldRoutes.PAGE_SIZE + 2) { diary("第${it}篇") }
        val (screen, list) = openWorld()
        assertEquals(WorldRoutes.PAGE_SIZE + 1, list.adapter!!.itemCount)
        screen.view<SmartRefreshLayout>(R.id.wm_refresh_load_more_srl).autoLoadMore()
        screen.waitFor("the next page") { list.adapter!!.itemCount == WorldRoutes.PAGE_SIZE + 3 }
    }
}
