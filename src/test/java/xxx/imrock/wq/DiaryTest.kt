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
import androidx.appcompat.widget.PopupMenu
import androidx.navigation.fragment.NavHostFragment
import android.widget.NumberPicker
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import xxx.imrock.wq.app.diary.ReadingFragment
import xxx.imrock.wq.com.base.CloseableInputView
import org.robolectric.shadows.ShadowToast
import xxx.imrock.wq.app.diary.R

@RunWith(InstallProvidersTestRunner::class)
class DiaryTest {
    /**
     * Recreated for each test by setUp: me is the signed-in account, and journal is its journal.
     */
    private lateinit var me: Backend.Account
    private lateinit var journal: Backend.Journal

    @Before
    fun setUp() {
        TestApp.serve()
        me = TestApp.signIn()
        // Added to Backend directly, so the app sees the journal on its first request without
        // going through the create screen.
        journal = Backend.Journal(Backend.newCode(), "家庭日记", 2, "INV001", me).also { Backend.journals += it }
    }

    /**
     * Seeds one diary with weather 2 and mood 3. A public diary gets publishState 2 and a private
     * one gets 1; for example, public = false later shows as 仅自己可见.
     */
    private fun diary(date: String, content: String, author: Backend.Account = me, public: Boolean = true) =
        Backend.Diary(Backend.newCode(), journal, author, date).apply {
            this.content = content
            weather = 2
            mood = 3
            publishState = if (public) 2 else 1
        }.also { Backend.diaries += it }

    /**
     * Launches the app, then hands it the link as a new ACTION_VIEW intent, as a tapped link
     * would. The 300 ms idle lets navigation settle.
     */
    private fun open(link: String): Screen {
        val (controller, screen) = TestApp.launch()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        screen.idle(300)
        return screen
    }

    /**
     * Idling after the click lets the handlers and any navigation the click posted run before the
     * next step.
     */
    private fun Screen.click(id: Int) {
        view<View>(id).performClick()
        idle(300)
    }

    private fun Screen.openList(): Screen = also {
        // The journal name alone could show before the diaries arrive, so the wait also needs the
        // listbyjournal call. The idle after it lets the adapter bind the rows.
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
        // Both the public and the private diary are listed for their author, and 7 is the seeded
        // view count.
        assertTrue(texts.toString(), listOf("春游去了公园", "2024.05.01", "7", "只写给自己", "仅自己可见", "来自《家庭日记》").all { it in texts })
        // A loose check for the one seeded like: some text begins with 1.
        assertTrue(texts.toString(), texts.any { it.startsWith("1") } )
    }

    @Test
    fun theInviteButtonOpensTheCardWithTheWholeName() {
        // The # and & in the name check that the invite link keeps the name whole on its way to
        // the card.
        journal.name = "家庭日记#1&2"
        val screen = open("weiq://app.diary/main?jouId=${journal.code}")
        screen.waitFor("the journal") { StubServer.calls.any { it.path == "/diary/listbyjournal" } }
        screen.idle(300)
        screen.click(R.id.dm_top_bar_invite_btn)
        assertEquals(R.id.shaJournalFragment, screen.destinationId)
        assertTrue(screen.texts.toString(), "快来加入我的日记本《家庭日记#1&2》\n邀请码：INV001" in screen.texts)
    }

    @Test
    fun browseOneDayAndStepBackAndForward() {
        diary("2024-05-01", "五一出游")
        diary("2024-05-02", "第二天下雨")
        val screen = open("weiq://app.diary/main?jouId=${journal.code}").openList()
        // the day the calendar hands back
        screen.navController.currentBackStackEntry!!.savedStateHandle.set("ccDateStr", "2024.05.02")
        // Only the picked day's diary may show, not the day before.
        screen.waitFor("the day") { "第二天下雨" in screen.texts && "五一出游" !in screen.texts }
        screen.idle(1000)
        assertTrue(screen.texts.toString(), "2024.05.02" in screen.texts)
        // The request after a picked day carries type 2.
        assertEquals("2", StubServer.calls.last { it.path == "/diary/listbyjournal" }.param("type"))
        screen.click(R.id.dm_date_backward_btn)
        screen.waitFor("the day before") { "五一出游" in screen.texts && "第二天下雨" !in screen.texts }
        // The date is sent dashed (2024-05-01), while the screen shows it dotted (2024.05.01).
        assertEquals("2024-05-01", StubServer.calls.last { it.path == "/diary/listbyjournal" }.param("date"))
        screen.idle(1000) // the refresh header settles
        screen.click(R.id.dm_date_forward_btn)
        screen.waitFor("the day after") { "第二天下雨" in screen.texts && "五一出游" !in screen.texts }
    }

    @Test
    fun doubleTappingACardLikesTheDiary() {
        val d = diary("2024-05-01", "春游去了公园", author = Backend.newAccount("86", "13900000000", "x", "小红").also { journal.members += it })
        val screen = open("weiq://app.diary/main?jouId=${journal.code}").openList()
        // The seeded diary's card is taken as child 1 of the list.
        val card = screen.view<RecyclerView>(R.id.dm_diary_list_rv).getChildAt(1)
        val t = SystemClock.uptimeMillis()
        // Two down/up pairs at the same point, 120 ms apart, make a double tap. The times are
        // offsets from t, so the gesture detector sees real intervals.
        listOf(0L to MotionEvent.ACTION_DOWN, 50L to MotionEvent.ACTION_UP, 120L to MotionEvent.ACTION_DOWN, 170L to MotionEvent.ACTION_UP)
            .forEach { (dt, action) -> card.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, 10f, 10f, 0)) }
        screen.waitFor("the like") { me in d.likers }
        screen.idle(2200)
        // The card's count now reads 1, and the double tap did not open the reading screen.
        assertTrue(screen.texts.toString(), screen.texts.any { it.trim() == "1" })
        assertEquals(R.id.diaMainFragment, screen.destinationId)
    }

    @Test
    fun aBlankJournalIdLeavesWithAToast() {
        open("weiq://app.diary/main?jouId=")
        // An empty jouId makes the list screen show this toast.
        assertEquals("journal id is illegal!", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Taps new-diary, waits for the editor and its getpublish request, and returns the content
     * input.
     */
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
        // Each toggle opens a picker. Weather 4 and mood 2, picked here, are asserted on the saved
        // diary.
        screen.click(R.id.de_weather_toggle_btn)
        screen.click(R.id.pick_weather4_btn)
        screen.click(R.id.de_mood_toggle_btn)
        screen.click(R.id.pick_mood2_btn)
        screen.click(R.id.de_go_public_publish_btn)
        screen.waitFor("the list again") { screen.destinationId == R.id.diaMainFragment && "今天学会了骑车" in screen.texts }
        val d = Backend.diaries.single()
        // publishState 2 is the public state, as in the diary helper.
        assertEquals(listOf(2, 4, 2, "今天学会了骑车", me), listOf(d.publishState, d.weather, d.mood, d.content, d.author))
    }

    @Test
    fun blankTextCannotBePublishedAndBackSavesItPrivately() {
        val screen = open("weiq://app.diary/main?jouId=${journal.code}").openList()
        val input = screen.openEditor()
        input.setText("   ")
        // Whitespace-only text keeps publish disabled.
        assertFalse(screen.view<View>(R.id.de_go_public_publish_btn).isEnabled)
        input.setText("悄悄话")
        // Leaving with text asks whether to save. The positive button saves the diary with
        // publishState 1, private.
        screen.click(R.id.de_cancel_or_go_back_btn)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        screen.waitFor("the save") { Backend.diaries.isNotEmpty() && screen.destinationId == R.id.diaMainFragment }
        assertEquals(1, Backend.diaries.single().publishState)
    }

    /**
     * Lazy, so the second account is created and added as a member only in tests that use it.
     */
    private val other by lazy { Backend.newAccount("86", "13900000000", "x", "小红").also { journal.members += it } }

    private fun Screen.read(d: Backend.Diary): Screen = also {
        // The more-actions button is enabled only after the diary has loaded, so waiting on both
        // means the menu can act.
        waitFor("the diary") { d.content in texts && view<View>(R.id.dr_bottom_more_act_btn).isEnabled }
        idle(300)
    }

    /** Picks [id] in the reading screen's more-actions menu. */
    private fun Screen.menu(id: Int) {
        click(R.id.dr_bottom_more_act_btn)
        val reading = activityFragments().filterIsInstance<ReadingFragment>().single()
        // A fresh PopupMenu, inflated from the same menu resource, supplies a MenuItem with the
        // given id. That item is handed straight to the fragment's click handler, and the popup
        // the button opened is left alone.
        val item = PopupMenu(reading.requireContext(), reading.requireView()).apply { inflate(R.menu.dia_reading_more_actions) }.menu.findItem(id)
        reading.onMenuItemClick(item)
        idle(300)
    }

    /**
     * Reaches the NavHostFragment through the activity's fragment manager and returns the
     * fragments it hosts. .single() throws unless there is exactly one host.
     */
    private fun Screen.activityFragments() =
        (view<View>(R.id.dr_content_detail_rv).context as androidx.fragment.app.FragmentActivity).supportFragmentManager
            .fragments.filterIsInstance<NavHostFragment>().single().childFragmentManager.fragments

    /**
     * Returns the one laid-out comment row whose text equals text. Rows without that TextView are
     * skipped, and no match or several matches throw.
     */
    private fun Screen.rowWith(text: String): View = view<RecyclerView>(R.id.dr_content_detail_rv).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }
            .single { it.findViewById<android.widget.TextView>(R.id.dr_ci_comment_txt_tv)?.text?.toString() == text }
    }

    @Test
    fun readADiaryWithItsLikersAndComments() {
        val d = diary("2024-05-01", "春游去了公园", author = other).apply {
            likers += other
            comments += Backend.Comment(Backend.newCode(), me, null, "真好", "05-01 10:00")
        }
        val screen = open("weiq://app.diary/read?id=${d.code}").read(d)
        assertEquals(R.id.diaReadingFragment, screen.destinationId)
        assertTrue(screen.texts.toString(), listOf("2024.05.01", "作者：小红", "来自《家庭日记》", "小红", "小明", "真好", "05-01 10:00").all { it in screen.texts })
        // Opening the diary by link counts one view on the server.
        assertEquals(1, d.viewCount)
    }

    @Test
    fun commentAndReplyToAComment() {
        val d = diary("2024-05-01", "春游去了公园", author = other).apply {
            comments += Backend.Comment(Backend.newCode(), other, null, "第一条", "05-01 10:00")
        }
        val screen = open("weiq://app.diary/read?id=${d.code}").read(d)
        screen.click(R.id.dr_bottom_comment_btn)
        val input = screen.view<CloseableInputView>(R.id.dr_bottom_input_civ)
        // Confirm stays disabled until text is typed.
        assertFalse(input.confirmButton.isEnabled)
        input.realEditText.setText("我也想去")
        input.confirmButton.performClick()
        screen.waitFor("the comment") { d.comments.size == 2 && !input.isShown && "我也想去" in screen.texts }
        // Tapping a comment's foreground turns the input into a reply to that comment's author, as
        // the hint then shows.
        screen.rowWith("第一条").findViewById<View>(R.id.dr_ci_comment_fore_vg_cl).performClick()
        screen.idle(300)
        assertEquals("回复 小红", input.realEditText.hint.toString())
        input.realEditText.setText("下次一起")
        Thread.sleep(800) // the button takes one tap in 800 ms
        input.confirmButton.performClick()
        screen.waitFor("the reply") { d.comments.size == 3 }
        // Only the reply records a replied account; the two top-level comments have null.
        assertEquals(listOf(null, null, other), d.comments.map { it.replied })
        screen.waitFor("the reply shown") { "回复小红：下次一起" in screen.texts }
    }

    @Test
    fun deleteOwnCommentAndReportAnother() {
        val d = diary("2024-05-01", "春游去了公园", author = other).apply {
            comments += Backend.Comment(Backend.newCode(), other, null, "别人的", "05-01 10:00")
            comments += Backend.Comment(Backend.newCode(), me, null, "我的", "05-01 11:00")
        }
        val screen = open("weiq://app.diary/read?id=${d.code}").read(d)
        // Deleting one's own comment removes it on the server and from the list.
        screen.rowWith("我的").findViewById<View>(R.id.dr_ci_bg_delete_tv).performClick()
        screen.waitFor("the removal") { d.comments.size == 1 && "我的" !in screen.texts }
        screen.rowWith("别人的").findViewById<View>(R.id.dr_ci_bg_report_tv).performClick()
        screen.waitFor("the report dialog") { screen.destinationId == R.id.diaReportFragment }
        val reason = screen.view<EditText>(R.id.report_content_input_et)
        // A blank reason keeps send disabled.
        reason.setText(" ")
        assertFalse(screen.view<View>(R.id.report_send_btn).isEnabled)
        reason.setText("广告")
        screen.click(R.id.report_send_btn)
        screen.waitFor("the report") { Backend.reports.isNotEmpty() && screen.destinationId == R.id.diaReadingFragment }
        val r = Backend.reports.single()
        // The report names the remaining comment's code, type 2 and the typed reason.
        assertEquals(listOf(d.comments.single().code, 2, "广告"), listOf(r.objectCode, r.type, r.reason))
    }

    @Test
    fun reportTheDiaryAndTheServersRefusalIsShown() {
        val d = diary("2024-05-01", "春游去了公园", author = other)
        val screen = open("weiq://app.diary/read?id=${d.code}").read(d)
        screen.menu(R.id.dr_menu_report)
        screen.waitFor("the report dialog") { screen.destinationId == R.id.diaReportFragment }
        Backend.diaries.clear() // the diary is gone from the server meanwhile
        screen.view<EditText>(R.id.report_content_input_et).setText("抄袭")
        screen.click(R.id.report_send_btn)
        val dialogWindow = screen.view<View>(R.id.report_content_scroll_v).rootView
        // The texts are read from the root of the report view's window, where the server's refusal
        // is shown.
        screen.waitFor("the refusal") { "举报的内容不存在" in screen.textsOf(dialogWindow) }
        // After the refusal, the report screen stays open and nothing is recorded.
        assertEquals(R.id.diaReportFragment, screen.destinationId)
        assertTrue(Backend.reports.isEmpty())
        screen.click(R.id.report_cancel_btn)
        assertEquals(R.id.diaReadingFragment, screen.destinationId)
    }

    @Test
    fun likeUnlikeAndCollect() {
        val d = diary("2024-05-01", "春游去了公园", author = other)
        val screen = open("weiq://app.diary/read?id=${d.code}").read(d)
        screen.click(R.id.dr_bottom_like_it_btn)
        screen.waitFor("the like") { me in d.likers && "小明" in screen.texts }
        screen.idle(300)
        Thread.sleep(800) // the button takes one tap in 800 ms
        screen.click(R.id.dr_bottom_like_it_btn)
        screen.waitFor("the unlike") { me !in d.likers && "小明" !in screen.texts }
        // Collect toggles, so the second pick removes the collection.
        screen.menu(R.id.dr_menu_collect)
        screen.waitFor("the collection") { me in d.collectors }
        screen.menu(R.id.dr_menu_collect)
        screen.waitFor("the uncollection") { me !in d.collectors }
    }

    @Test
    fun publishEditAndDeleteOwnDiary() {
        val d = diary("2024-05-01", "只写给自己", public = false)
        val screen = open("weiq://app.diary/read?id=${d.code}").read(d)
        assertTrue("仅自己可见" in screen.texts)
        screen.menu(R.id.dr_menu_public)
        // Waits for publishState 2 on the server and a 0 counter on screen.
        screen.waitFor("the publishing") { d.publishState == 2 && "0" in screen.texts }
        screen.menu(R.id.dr_menu_modify)
        screen.waitFor("the editor") { screen.destinationId == R.id.diaEditorFragment && "只写给自己" in screen.texts }
        // Popping the editor returns to the reading screen, which is waited for again before
        // deleting.
        screen.navController.popBackStack()
        screen.idle(500)
        screen.read(d).menu(R.id.dr_menu_delete)
        // The delete takes the app off the reading screen.
        screen.waitFor("the removal") { Backend.diaries.isEmpty() && screen.destinationId != R.id.diaReadingFragment }
    }

    @Test
    fun blockAnAuthorAndTheirDiariesNoLongerList() {
        val d = diary("2024-05-01", "春游去了公园", author = other)
        val screen = open("weiq://app.diary/main?jouId=${journal.code}").openList()
        val card = screen.view<RecyclerView>(R.id.dm_diary_list_rv).getChildAt(1)
        val t = SystemClock.uptimeMillis()
        // A single down/up pair taps the card and opens the diary.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        screen.idle(400)
        screen.read(d).menu(R.id.dr_menu_block)
        screen.waitFor("the list") { other in me.blockedAuthors && screen.destinationId == R.id.diaMainFragment }
        screen.idle(1000)
        // autoRefresh reloads the list, so the blocked author's diary drops out.
        screen.view<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.dm_refresh_load_more_srl).autoRefresh()
        screen.waitFor("the list without it") { "春游去了公园" !in screen.texts }
    }

    @Test
    fun pickAMonthAndADayInTheJournalCalendar() {
        diary("2024-05-01", "五一出游")
        diary("2024-05-01", "五一在家", author = other)
        diary("2024-05-02", "第二天下雨")
        val screen = open("weiq://app.diary/main?jouId=${journal.code}").openList()
        screen.click(R.id.dm_bottom_calendar_btn)
        screen.waitFor("the calendar") { screen.destinationId == R.id.diaCalendarFragment && StubServer.calls.any { it.path == "/diary/calendardatalist" } }
        screen.click(R.id.dc_year_month_tv)
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        mapOf(R.id.dc_year_np to 2024, R.id.dc_month_np to 5).forEach { (id, value) ->
            picker.findViewById<NumberPicker>(id)!!.let { shadowOf(it).onValueChangeListener.onValueChange(it, it.value, value) }
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // 2篇 and 1篇 are the day counts for May 1 (two diaries) and May 2 (one).
        screen.waitFor("May 2024") { "2024.05" in screen.texts && "2篇" in screen.texts && "1篇" in screen.texts }
        // The month is sent as 2024-05.
        assertEquals("2024-05", StubServer.calls.last { it.path == "/diary/calendardatalist" }.param("month"))
        val days = screen.view<RecyclerView>(R.id.dc_days_rv)
        (0 until days.childCount).map { days.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.dc_day_num_tv).text == "1" }.performClick()
        screen.waitFor("the day's diaries") {
            // The other author's diary of that day is listed too.
            screen.destinationId == R.id.diaMainFragment && "五一在家" in screen.texts && "第二天下雨" !in screen.texts
        }
        assertTrue("2024.05.01" in screen.texts)
    }

    @Test
    fun olderDiariesLoadAPageAtATime() {
        (1..11).forEach { diary("2024-04-%02d".format(it), "第${it}篇") }
        val screen = open("weiq://app.diary/main?jouId=${journal.code}").openList()
        val list = screen.view<RecyclerView>(R.id.dm_diary_list_rv)
        assertEquals(10, (list.adapter as app.diary.list.DiaryAdapter).dataCount)
        screen.idle(1000)
        screen.view<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.dm_refresh_load_more_srl).autoLoadMore()
        screen.waitFor("the next page") { (list.adapter as app.diary.list.DiaryAdapter).dataCount == 11 }
        // The second load asks for page 2.
        assertEquals("2", StubServer.calls.last { it.path == "/diary/listbyjournal" }.param("page"))
    }

    @Test
    fun editTheDiaryOfADayByLink() {
        diary("2024-05-01", "旧的内容")
        // The edit link picks the diary by its dotted date and opens the editor filled with it.
        val screen = open("weiq://app.diary/edit?date=2024.05.01")
        screen.waitFor("the day's diary") { "旧的内容" in screen.texts && "2024.05.01" in screen.texts }
        screen.view<EditText>(R.id.de_diary_content_input_et).setText("新的内容")
        screen.click(R.id.de_go_public_publish_btn)
        // Publishing an existing diary updates it; no second diary is added.
        screen.waitFor("the update") { Backend.diaries.single().content == "新的内容" }
    }
}
