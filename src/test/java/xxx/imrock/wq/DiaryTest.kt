package xxx.imrock.wq

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stub.server.Backend
import stub.server.StubServer
import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import xxx.imrock.wq.app.diary.R

@RunWith(InstallProvidersTestRunner::class)
class DiaryTest {
    private lateinit var me: Backend.Account
    private lateinit var journal: Backend.Journal

    @Before
    fun setUp() {
        TestApp.serve()
        me = TestApp.signIn()
        journal = Backend.Journal(Backend.newCode(), "家庭日记", 2, "INV001", me).also { Backend.journals += it }
    }

    private fun diary(date: String, content: String, author: Backend.Account = me, public: Boolean = true) =
        Backend.Diary(Backend.newCode(), journal, author, date).apply {
            this.content = content
            weather = 2
            mood = 3
            publishState = if (public) 2 else 1
        }.also { Backend.diaries += it }

    private fun open(link: String): Screen {
        val (controller, screen) = TestApp.launch()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        screen.idle(300)
        return screen
    }

    private fun Screen.click(id: Int) {
        view<View>(id).performClick()
        idle(300)
    }

    private fun Screen.openList(): Screen = also {
        waitFor("the diaries") { "家庭日记" in texts && StubServer.calls.any { it.path == "/diary/listbyjournal" } }
        idle(300)
    }

    @Test
    fun aJournalsDiariesListWithTheirCounts() {
        diary("2024-05-01", "春游去了公园").apply { likers += me; viewCount = 7 }
        diary("2024-05-02", "只写给自己", public = false)
        val screen = open("weiq://app.diary/main?jouId=${journal.code}").openList()
        assertEquals(R.id.diaMainFragment, screen.destinationId)
        val texts = screen.texts
        assertTrue(texts.toString(), listOf("春游去了公园", "2024.05.01", "7", "只写给自己", "仅自己可见", "来自《家庭日记》").all { it in texts })
        assertTrue(texts.toString(), texts.any { it.startsWith("1") } )
    }

    @Test
    fun browseOneDayAndStepBackAndForward() {
        diary("2024-05-01", "五一出游")
        diary("2024-05-02", "第二天下雨")
        val screen = open("weiq://app.diary/main?jouId=${journal.code}").openList()
        // the day the calendar hands back
        screen.navController.currentBackStackEntry!!.savedStateHandle.set("ccDateStr", "2024.05.02")
        screen.waitFor("the day") { "第二天下雨" in screen.texts && "五一出游" !in screen.texts }
        assertTrue(screen.texts.toString(), "2024.05.02" in screen.texts)
        assertEquals("2", StubServer.calls.last { it.path == "/diary/listbyjournal" }.param("type"))
        screen.click(R.id.dm_date_backward_btn)
        screen.waitFor("the day before") { "五一出游" in screen.texts && "第二天下雨" !in screen.texts }
        assertEquals("2024-05-01", StubServer.calls.last { it.path == "/diary/listbyjournal" }.param("date"))
        screen.click(R.id.dm_date_forward_btn)
        screen.waitFor("the day after") { "第二天下雨" in screen.texts && "五一出游" !in screen.texts }
    }

    @Test
    fun doubleTappingACardLikesTheDiary() {
        val d = diary("2024-05-01", "春游去了公园", author = Backend.newAccount("86", "13900000000", "x", "小红").also { journal.members += it })
        val screen = open("weiq://app.diary/main?jouId=${journal.code}").openList()
        val card = screen.view<RecyclerView>(R.id.dm_diary_list_rv).getChildAt(1)
        val t = SystemClock.uptimeMillis()
        listOf(0L to MotionEvent.ACTION_DOWN, 50L to MotionEvent.ACTION_UP, 120L to MotionEvent.ACTION_DOWN, 170L to MotionEvent.ACTION_UP)
            .forEach { (dt, action) -> card.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, 10f, 10f, 0)) }
        screen.waitFor("the like") { me in d.likers }
        screen.idle(2200)
        assertTrue(screen.texts.toString(), screen.texts.any { it.trim() == "1" })
        assertEquals(R.id.diaMainFragment, screen.destinationId)
    }

    @Test
    fun aBlankJournalIdLeavesWithAToast() {
        open("weiq://app.diary/main?jouId=")
        assertEquals("journal id is illegal!", ShadowToast.getTextOfLatestToast())
    }

    private fun Screen.openEditor(): EditText {
        click(R.id.dm_bottom_new_dia_btn)
        waitFor("the editor") { destinationId == R.id.diaEditorFragment && StubServer.calls.any { it.path == "/diary/getpublish" } }
        idle(300)
        return view(R.id.de_diary_content_input_et)
    }

    @Test
    fun writeAndPublishADiaryWithItsWeatherAndMood() {
        val screen = open("weiq://app.diary/main?jouId=${journal.code}").openList()
        val input = screen.openEditor()
        input.setText("今天学会了骑车")
        screen.click(R.id.de_weather_toggle_btn)
        screen.click(R.id.pick_weather4_btn)
        screen.click(R.id.de_mood_toggle_btn)
        screen.click(R.id.pick_mood2_btn)
        screen.click(R.id.de_go_public_publish_btn)
        screen.waitFor("the list again") { screen.destinationId == R.id.diaMainFragment && "今天学会了骑车" in screen.texts }
        val d = Backend.diaries.single()
        assertEquals(listOf(2, 4, 2, "今天学会了骑车", me), listOf(d.publishState, d.weather, d.mood, d.content, d.author))
    }

    @Test
    fun blankTextCannotBePublishedAndBackSavesItPrivately() {
        val screen = open("weiq://app.diary/main?jouId=${journal.code}").openList()
        val input = screen.openEditor()
        input.setText("   ")
        assertFalse(screen.view<View>(R.id.de_go_public_publish_btn).isEnabled)
        input.setText("悄悄话")
        screen.click(R.id.de_cancel_or_go_back_btn)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        screen.waitFor("the save") { Backend.diaries.isNotEmpty() && screen.destinationId == R.id.diaMainFragment }
        assertEquals(1, Backend.diaries.single().publishState)
    }
}
