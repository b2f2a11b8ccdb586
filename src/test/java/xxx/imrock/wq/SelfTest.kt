/*
 * Exercises the self module through its deep link: the home with nickname and counts, renaming, my
 * writings per journal with paging, the journal panel, the month calendar, collected diaries,
 * settings with their web pages, logout and feedback. Each test seeds Backend through the diary
 * helper, opens the home with openSelf and moves between screens with the click extension. It then
 * checks destinations, visible texts and the request parameters StubServer recorded. A refusal set
 * with StubServer.route is undone by SelfRoutes.register before the next request that must
 * succeed.
 */
package xxx.imrock.wq

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.server.Backend
import stub.server.SelfRoutes
import stub.server.StubServer
import xxx.imrock.wq.app.self.R
import xxx.imrock.wq.com.base.CloseableInputView

@RunWith(InstallProvidersTestRunner::class)
class SelfTest {
    private lateinit var me: Backend.Account
    private lateinit var stranger: Backend.Account
    private lateinit var journal: Backend.Journal
    /**
     * Diaries are dated in the current year, so the calendar and month queries, which start from
     * this year, include them.
     */
    private val year = Calendar.getInstance()[Calendar.YEAR]

    @Before
    fun setUp() {
        TestApp.serve()
        me = TestApp.signIn()
        stranger = Backend.newAccount("86", "13900000001", "", "路人甲")
        // This is the only journal unless a test adds another, so it is the one the writing list
        // and the calendar start on.
        journal = Backend.Journal(Backend.newCode(), "我们的日记", 2, "INV001", me).also { Backend.journals += it }
        journal.members += stranger
    }

    /**
     * Builds a diary in the shared journal and adds it to Backend. public maps to publishState 2
     * and private to 1, and the counts test expects state 1 to be reported as not public.
     */
    private fun diary(content: String, author: Backend.Account = me, date: String = "$year-05-01", public: Boolean = true) =
        Backend.Diary(Backend.newCode(), journal, author, date).apply {
            this.content = content
            publishState = if (public) 2 else 1
        }.also { Backend.diaries += it }

    /**
     * Opens the home by deep link, waits until the app has requested /user/view, then lets 300 ms
     * of looper time pass so the answer can reach the views.
     */
    private fun openSelf(): Screen {
        val (controller, screen) = TestApp.launch()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("weiq://app.self/main")))
        screen.waitFor("the user view") { StubServer.calls.any { it.path == "/user/view" } }
        screen.idle(300)
        return screen
    }

    /**
     * Clicks a shown view, then idles wait ms of looper time (900 by default) before the caller
     * checks destinationId.
     */
    private fun Screen.click(id: Int, wait: Long = 900) {
        view<View>(id).performClick()
        idle(wait)
    }

    /**
     * Returns the shown RecyclerView once its adapter holds an item, and fails after the
     * ten-second wait if the list stays empty.
     */
    private fun Screen.list(id: Int) = view<RecyclerView>(id).also { rv -> waitFor("the list") { rv.adapter?.itemCount ?: 0 > 0 } }

    /** Taps a card once (a double tap would like it): the diary's reading screen opens. */
    private fun Screen.tapOpensDiary(card: View, diary: Backend.Diary) {
        // Both events share one down time and the up comes 50 ms later at the same point, which
        // makes one short tap.
        val t = SystemClock.uptimeMillis()
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        idle(800)
        assertEquals(R.id.diaReadingFragment, destinationId)
        waitFor("the diary") { diary.content in texts }
    }

    @Test
    fun homeShowsNicknameCountsAndFirstDiaries_andItsButtonsOpenTheScreens() {
        // Both diaries get the default date, so only the order they were added separates them. The
        // home is expected to list the later one and not the earlier.
        diary("旧的一篇")
        diary("最新写的一篇")
        // A stranger's diary collected by me gives a collected count of one, while my two diaries
        // give a writings count of two.
        diary("路人的日记", author = stranger).collectors += me
        val screen = openSelf()
        screen.waitFor("the counts") { "共 2 篇" in screen.texts && "共 1 篇" in screen.texts }
        assertEquals(R.id.selfMainFragment, screen.destinationId)
        assertTrue(screen.texts.toString(), listOf("昵称：小明", "最新写的一篇", "路人的日记").all { it in screen.texts })
        assertFalse("旧的一篇" in screen.texts)
        // Each home entry opens its own screen, and that screen's bottom back button returns to
        // the home before the next entry is clicked.
        screen.click(R.id.sem_my_writing_doc)
        assertEquals(R.id.selfMyWritingFragment, screen.destinationId)
        screen.click(R.id.smw_bottom_back_nav_btn)
        screen.click(R.id.sem_collected_doc)
        assertEquals(R.id.selfCollectedFragment, screen.destinationId)
        screen.click(R.id.sec_bottom_back_nav_btn)
        screen.click(R.id.sem_bottom_nav_setting_btn)
        assertEquals(R.id.selfSettingFragment, screen.destinationId)
    }

    @Test
    fun changingTheNicknameStoresItOnTheServerAndTheDevice() {
        val screen = openSelf()
        // The input is expected to open already filled with the current nickname.
        screen.click(R.id.sem_nickname_update_btn)
        val input = screen.view<CloseableInputView>(R.id.sem_bottom_input_civ)
        assertEquals("小明", input.realEditText.text.toString())
        // Whitespace alone counts as blank, so the confirm button must stay disabled.
        input.realEditText.setText("   ")
        assertFalse("a blank nickname cannot be confirmed", input.confirmButton.isEnabled)
        input.realEditText.setText("大明")
        input.confirmButton.performClick()
        screen.waitFor("the new nickname") { "昵称：大明" in screen.texts }
        // The server account, the home text, the hidden input and the name key in the dangerous
        // preferences must all carry the new nickname.
        assertEquals("大明", me.nickname)
        assertEquals(View.GONE, input.visibility)
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("dangerous", Context.MODE_PRIVATE)
        assertEquals("大明", prefs.getString("name", null))
    }

    @Test
    fun myWritingsListsTheCheckedJournalWithCountsAndPages() {
        // Twelve diaries with only the first private. The header must read 12 in all with 1 not
        // public, and the stranger's diary must not be counted.
        val written = (1..12).map { diary("第${it}篇", public = it != 1) }
        diary("路人写的", author = stranger)
        val screen = openSelf()
        screen.click(R.id.sem_my_writing_doc)
        val list = screen.list(R.id.smw_diary_list_rv)
        screen.waitFor("the journal header") { "我们的日记" in screen.texts && "共 12 篇，其中 1 篇未公开" in screen.texts }
        // The first page holds ten, newest first, so it runs from written[11] down to written[2].
        assertEquals(10, list.adapter!!.itemCount)
        assertTrue("第12篇" in screen.texts)
        screen.idle(1000)
        screen.view<SmartRefreshLayout>(R.id.smw_refresh_load_more_srl).autoLoadMore()
        screen.waitFor("older diaries") { list.adapter!!.itemCount == 12 }
        // Paging uses a cursor: the last diary on page one is written[2], and its code must be
        // sent as last_diary_code for the next page.
        assertEquals(written[2].code, StubServer.calls.last { it.path == "/diary/listbyself" }.param("last_diary_code"))
        screen.idle(500)
        // After scrolling back, child 0 is the top card, which holds the newest diary,
        // written.last().
        list.scrollToPosition(0)
        screen.idle(300)
        screen.tapOpensDiary(list.getChildAt(0), written.last())
    }

    @Test
    fun pickingAJournalInThePanelListsItsDiaries() {
        // A second journal of mine with one diary, which the panel is expected to list second.
        val other = Backend.Journal(Backend.newCode(), "旅行手记", 4, "INV002", me).also { Backend.journals += it }
        diary("家里的事")
        Backend.Diary(Backend.newCode(), other, me, "$year-06-01").apply { content = "在海边"; publishState = 2 }.also { Backend.diaries += it }
        val screen = openSelf()
        screen.click(R.id.sem_my_writing_doc)
        screen.list(R.id.smw_diary_list_rv)
        screen.click(R.id.smw_journal_name_tv, 400)
        val names = screen.list(R.id.smw_journal_name_rv)
        // Row 1 of the journal panel is the journal added here. Picking it must swap the list to
        // that journal's diaries alone and send its code as journal_code.
        names.getChildAt(1).findViewById<Button>(R.id.smw_li_jou_name_btn).performClick()
        screen.waitFor("the other journal") { "在海边" in screen.texts && "家里的事" !in screen.texts }
        assertTrue("旅行手记" in screen.texts)
        assertEquals(other.code, StubServer.calls.last { it.path == "/diary/listbyself" }.param("journal_code"))
    }

    /**
     * Reaches the month calendar from the home through the writing list and returns the month grid
     * once it has items.
     */
    private fun Screen.openCalendar(): RecyclerView {
        click(R.id.sem_my_writing_doc)
        list(R.id.smw_diary_list_rv)
        click(R.id.smw_bottom_calendar_btn, 300)
        assertEquals(R.id.selfMonthlyCalFragment, destinationId)
        return list(R.id.smc_month_card_grid_rv)
    }

    @Test
    fun theCalendarShowsTwelveMonthsOfAYearAndStepsYears() {
        diary("三月")
        val screen = openSelf()
        val grid = screen.openCalendar()
        // There is one card per month, and the calendar data is requested for the journal checked
        // in the writing list.
        assertEquals(12, grid.adapter!!.itemCount)
        assertTrue("$year" in screen.texts)
        assertEquals(journal.code, StubServer.calls.last { it.path == "/diary/monthcalendardatalist" }.param("journal_code"))
        // Stepping back must request the calendar data again with the year parameter one lower.
        screen.click(R.id.smc_year_backward_btn, 300)
        screen.waitFor("the year before") { "${year - 1}" in screen.texts }
        assertEquals("${year - 1}", StubServer.calls.last { it.path == "/diary/monthcalendardatalist" }.param("year"))
        // Cancel leaves the calendar for the writing list it came from.
        screen.click(R.id.smc_cancel_slide_btn, 300)
        assertEquals(R.id.selfMyWritingFragment, screen.destinationId)
    }

    @Test
    fun tappingAMonthWithWritingsListsThatMonth() {
        // Two diaries in March and one in May; April, at grid index 3 when January is 0, has none.
        diary("三月初", date = "$year-03-02")
        diary("三月中", date = "$year-03-15")
        diary("五月", date = "$year-05-01")
        val screen = openSelf()
        val grid = screen.openCalendar()
        screen.waitFor("the months") { grid.childCount == 12 }
        // Index 3 is April, which has no writings, so the tap must leave the calendar in place.
        grid.getChildAt(3).performClick()
        screen.idle(300)
        assertEquals("an empty month stays", R.id.selfMonthlyCalFragment, screen.destinationId)
        // Index 2 is March. The tap must open the writing list filtered to that month, send month
        // as year-03 and leave the May diary out.
        grid.getChildAt(2).performClick()
        screen.idle(300)
        assertEquals(R.id.selfMyWritingFragment, screen.destinationId)
        screen.waitFor("March") { "三月初" in screen.texts && "五月" !in screen.texts }
        assertEquals("$year-03", StubServer.calls.last { it.path == "/diary/listbyself" }.param("month"))
    }

    @Test
    fun collectedDiariesPageAndOpen() {
        // Twelve of the stranger's diaries, each with me among its collectors, make a first page
        // of ten and a second page of two.
        val collected = (1..12).map { diary("收藏$it", author = stranger).apply { collectors += me } }
        val screen = openSelf()
        screen.click(R.id.sem_collected_doc)
        val list = screen.list(R.id.sec_collected_diary_rv)
        assertEquals(10, list.adapter!!.itemCount)
        screen.idle(1000)
        screen.view<SmartRefreshLayout>(R.id.sec_refresh_load_more_srl).autoLoadMore()
        screen.waitFor("page 2") { list.adapter!!.itemCount == 12 }
        // Collected diaries are paged by number, so the second load sends page 2.
        assertEquals("2", StubServer.calls.last { it.path == "/diary/listbycollect" }.param("page"))
        // a refresh that fails keeps the list and its place: the next page is the third
        StubServer.route("/diary/listbycollect") { throw StubServer.Refusal(1, "稍后再试") }
        screen.idle(1000)
        screen.view<SmartRefreshLayout>(R.id.sec_refresh_load_more_srl).autoRefresh()
        // The refresh asks for page 1 again. The refused call is recorded too, so watching the
        // last recorded call tells when it was made.
        screen.waitFor("the failed refresh") { StubServer.calls.last().path == "/diary/listbycollect" && StubServer.calls.last().param("page") == "1" }
        SelfRoutes.register()
        screen.idle(1000)
        screen.view<SmartRefreshLayout>(R.id.sec_refresh_load_more_srl).autoLoadMore()
        // The failed refresh left the paging alone, so the next load-more asks for page 3 and the
        // list keeps its twelve rows.
        screen.waitFor("page 3") { StubServer.calls.last().param("page") == "3" }
        screen.idle(300)
        assertEquals(12, list.adapter!!.itemCount)
        screen.idle(500)
        list.scrollToPosition(0)
        screen.idle(300)
        screen.tapOpensDiary(list.getChildAt(0), collected.last())
    }

    /**
     * Clicks the settings button and returns the same screen, so calls can be chained after
     * openSelf.
     */
    private fun Screen.openSettings() = also { click(R.id.sem_bottom_nav_setting_btn) }

    @Test
    fun theAgreementAndThePolicyOpenInTheWebDialog() {
        val screen = openSelf().openSettings()
        // Each entry must open the web dialog on the site's page for its path, and closing the
        // dialog returns to the settings.
        listOf(R.id.ses_user_agreement_tv to "/yhxy", R.id.ses_privacy_policy_tv to "/yszq").forEach { (entry, page) ->
            screen.click(entry)
            assertEquals(R.id.selfWebViewDialog, screen.destinationId)
            val url = shadowOf(screen.view<WebView>(R.id.bw_content_wb)).lastLoadedUrl
            assertEquals("https://www.app-site.example/xx01x01x0$page", url)
            screen.click(R.id.bw_top_close_btn, 300)
        }
        assertEquals(R.id.selfSettingFragment, screen.destinationId)
    }

    @Test
    fun settingsShowTheVersionAndLogoutEndsTheSession() {
        val screen = openSelf().openSettings()
        assertTrue(screen.texts.toString(), "版本 1.0" in screen.texts)
        // Logout asks for confirmation in an AlertDialog, and the session ends only after its
        // positive button is pressed.
        screen.click(R.id.ses_account_logout_btn)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        screen.waitFor("the sign module") { screen.destinationId == R.id.signUselessFragment }
        // The server account's ssid is cleared, and neither ssid nor name is left in the dangerous
        // preferences.
        assertEquals("", me.ssid)
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("dangerous", Context.MODE_PRIVATE)
        assertFalse(prefs.contains("ssid") || prefs.contains("name"))
    }

    @Test
    fun feedbackSendsOnlyWrittenTextAndCloses() {
        val screen = openSelf().openSettings()
        screen.click(R.id.ses_nav_2_feedback_btn)
        assertEquals(R.id.selfFeedbackFragment, screen.destinationId)
        // Cancelling first shows that the feedback screen can be left without sending.
        screen.click(R.id.sf_cancel_or_go_back_btn, 300)
        assertEquals(R.id.selfSettingFragment, screen.destinationId)
        screen.click(R.id.ses_nav_2_feedback_btn)
        val send = screen.view<Button>(R.id.sf_send_suggestion_btn)
        val input = screen.view<EditText>(R.id.sf_advice_content_input_et)
        // Whitespace alone keeps the send button disabled.
        input.setText("  ")
        assertFalse("blank feedback cannot be sent", send.isEnabled)
        input.setText("希望加个夜间模式")
        assertTrue(send.isEnabled)
        send.performClick()
        // The suggestion must reach the server first. The screen then closes back to settings, and
        // exactly one (account, text) pair has been stored.
        screen.waitFor("the feedback") { SelfRoutes.suggestions.isNotEmpty() }
        screen.waitFor("closing") { screen.destinationId == R.id.selfSettingFragment }
        assertEquals(me to "希望加个夜间模式", SelfRoutes.suggestions.single())
    }
}
