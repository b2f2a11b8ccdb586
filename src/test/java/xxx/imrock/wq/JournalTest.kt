/*
 * Drives the journal home and the screens it opens under Robolectric against the in-memory
 * Backend. Each test seeds accounts and journals, launches through TestApp, and waits for home's
 * first commonlist load. It then pages the home ViewPager2 and taps the card buttons. The journal
 * cards come first, followed by the world, join and create pages. With no journals, that puts join
 * on page 1 and create on page 2. Assertions compare the screen texts with the Backend state after
 * each request.
 */
package xxx.imrock.wq

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import androidx.viewpager2.widget.ViewPager2
import app.model.journal.DateUtils
import com.igexin.sdk.PushManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.server.Backend
import stub.server.StubServer
import xxx.imrock.wq.app.journal.R

@RunWith(InstallProvidersTestRunner::class)
class JournalTest {
    private lateinit var me: Backend.Account

    @Before
    fun setUp() {
        TestApp.serve()
        me = TestApp.signIn()
    }

    private fun journal(name: String, admin: Backend.Account = me, vararg others: Backend.Account) =
        Backend.Journal(Backend.newCode(), name, 3, "ABC${Backend.journals.size}23", admin).also {
            it.members += others
            Backend.journals += it
        }

    /**
     * The number varies with the account count, so each account made here is distinct.
     */
    private fun other(name: String) = Backend.newAccount("86", "139${Backend.accounts.size}0000000", "x", name)

    private fun home(): Screen {
        val (_, screen) = TestApp.launch()
        // Both the home destination and its commonlist call are needed. The 500 ms idle after that
        // lets the pager fill.
        screen.waitFor("the home") {
            screen.destinationId == R.id.jouMainFragment && StubServer.calls.any { it.path == "/journal/commonlist" }
        }
        screen.idle(500)
        return screen
    }

    /** Swipes the home pager to [page] and taps [id] on it (the buttons wait 800 ms for a second tap). */
    private fun tapOnPage(screen: Screen, page: Int, id: Int) {
        // Passing false jumps straight to the page, so its views exist at once.
        screen.view<ViewPager2>(R.id.jm_journals_view_pager).setCurrentItem(page, false)
        screen.idle(100)
        screen.view<View>(id).performClick()
        // 1000 ms is longer than the 800 ms the button waits, so the tap has acted before the next
        // step.
        screen.idle(1000)
    }

    @Test
    fun homeShowsTodayAndMyJournals() {
        val summer = journal("我们的夏天", me, other("阿花"))
        // A public diary by the other member gives the 1 条未读 count.
        Backend.diaries += Backend.Diary(Backend.newCode(), summer, summer.members[1], "2026-07-01").apply { publishState = 2 }
        journal("别人的", other("阿草"))
        val screen = home()
        assertTrue(screen.texts.contains(DateUtils.getTodayDotDate()))
        assertTrue(screen.texts.containsAll(listOf("我们的夏天", "邀请码：ABC023", "1 条未读")))
        // A journal that me is not a member of is not listed.
        assertFalse(screen.texts.contains("别人的"))
        // With two members the card is active, so no invite overlay shows.
        assertFalse(screen.texts.contains("邀请好友加入后才能开始写日记"))
    }

    @Test
    fun createAJournalFromTheCreatePage() {
        val screen = home()
        tapOnPage(screen, 2, R.id.create_appearance_iv)
        assertEquals(R.id.jouCreateFragment, screen.destinationId)
        screen.view<EditText>(R.id.jc_name_input_et).setText("新本子")
        // Theme 4 is saved as coverType 4.
        screen.view<RadioButton>(R.id.jc_theme4_radio_btn).performClick()
        screen.view<Button>(R.id.jc_create_btn).performClick()
        screen.waitFor("back home") { screen.destinationId == R.id.jouMainFragment && screen.texts.contains("新本子") }
        val made = Backend.journals.single()
        // With no other member, the new journal waits for friends.
        assertEquals(listOf("新本子", "4", me.code), listOf(made.name, made.coverType.toString(), made.admin.code))
        // a new journal waits for friends: its card shows the inactive overlay
        assertTrue(screen.texts.contains("邀请好友加入后才能开始写日记"))
    }

    @Test
    fun fiveJournalsDisableCreatingAndJoining() {
        repeat(5) { journal("本子$it") }
        val screen = home()
        // The five journal pages come first, so page 7 is the create page. The limit text shows
        // there, and its button keeps the app on home.
        screen.view<ViewPager2>(R.id.jm_journals_view_pager).setCurrentItem(7, false)
        screen.idle(100)
        assertTrue(screen.texts.contains("最多只能拥有五个日记本"))
        screen.view<View>(R.id.create_appearance_iv).performClick()
        screen.idle(1000)
        assertEquals(R.id.jouMainFragment, screen.destinationId)
    }

    @Test
    fun joinAJournalByItsInviteCode() {
        val theirs = journal("读书会", other("阿花"))
        val screen = home()
        tapOnPage(screen, 1, R.id.search_appearance_iv)
        assertEquals(R.id.jouSearchFragment, screen.destinationId)
        val search = screen.view<Button>(R.id.search_the_journal_btn)
        // The five-character ABC02 leaves search disabled. The six-character ABC023 then searches.
        screen.view<EditText>(R.id.journal_code_input_et).setText("ABC02")
        screen.idle()
        assertFalse(search.isEnabled)
        screen.view<EditText>(R.id.journal_code_input_et).setText(theirs.inviteCode)
        screen.idle()
        search.performClick()
        // 成员 1/20 means one member out of a limit of twenty.
        screen.waitFor("the result") { screen.texts.containsAll(listOf("读书会", "成员 1/20")) }
        screen.idle(1500)
        screen.view<Button>(R.id.js_top_join_finish_btn).performClick()
        screen.waitFor("back home") { screen.destinationId == R.id.jouMainFragment && screen.texts.contains("读书会") }
        assertTrue(me in theirs.members)
    }

    @Test
    fun aCodeThatFindsNoJournalKeepsTheSearchOpen() {
        val screen = home()
        tapOnPage(screen, 1, R.id.search_appearance_iv)
        // The % checks that the code is sent exactly as typed; the stub records ZZ%ZZZ.
        screen.view<EditText>(R.id.journal_code_input_et).setText("ZZ%ZZZ")
        screen.idle()
        screen.view<Button>(R.id.search_the_journal_btn).performClick()
        screen.waitFor("the server's answer") { ShadowToast.getTextOfLatestToast() == "没有找到这个日记本" }
        assertEquals("ZZ%ZZZ", StubServer.calls.last().param("invite_code"))
        screen.idle(1500)
        assertEquals(R.id.jouSearchFragment, screen.destinationId)
        // Focus returns to the input, and no empty result card is shown.
        assertTrue(screen.view<EditText>(R.id.journal_code_input_et).isFocused)
        assertFalse(screen.texts.contains("成员 0/20"))
    }

    @Test
    fun theAdminRenamesTheJournalAndChangesItsTheme() {
        val mine = journal("旧名字", me, other("阿花"))
        val screen = home()
        tapOnPage(screen, 0, R.id.normal_nav_details_btn)
        assertEquals(R.id.jouDetailFragment, screen.destinationId)
        screen.waitFor("the details") { screen.texts.containsAll(listOf("旧名字", "成员 2/20", "小明", "阿花")) }
        screen.view<Button>(R.id.admin_update_j_name_btn).performClick()
        screen.idle(100)
        // the editor bar opens with the current name
        assertEquals("旧名字", screen.view<EditText>(R.id.jd_modify_input_et).text.toString())
        screen.view<EditText>(R.id.jd_modify_input_et).setText("   ")
        screen.idle()
        // A whitespace-only name keeps confirm disabled.
        assertFalse(screen.view<Button>(R.id.jd_modify_confirm_btn).isEnabled)
        // a full field takes a replacement for its selected text
        screen.view<EditText>(R.id.jd_modify_input_et).setText("一二三四五六七八九十")
        screen.view<EditText>(R.id.jd_modify_input_et).text.replace(0, 10, "新名字")
        screen.idle()
        screen.view<Button>(R.id.jd_modify_confirm_btn).performClick()
        screen.waitFor("the new name") { screen.texts.contains("新名字") && !screen.texts.contains("旧名字") }
        assertEquals("新名字", mine.name)
        screen.view<RadioButton>(R.id.d_theme5_radio_btn).performClick()
        // Picking theme 5 saves it at once, with no confirm step.
        screen.waitFor("the new theme") { mine.coverType == 5 }
    }

    @Test
    fun aMemberQuitsAndIsBackHomeWithoutIt() {
        val admin = other("阿花")
        val theirs = journal("读书会", admin, me)
        val screen = home()
        tapOnPage(screen, 0, R.id.normal_nav_details_btn)
        screen.waitFor("the details") { screen.texts.contains("读书会") }
        // A member who is not the admin has no visible rename button.
        assertFalse(screen.view<View>(R.id.jou_name_show_or_edit).rootView.findViewById<View>(R.id.admin_update_j_name_btn).isShown)
        screen.view<Button>(R.id.quit_the_journal_btn).performClick()
        screen.idle()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        screen.waitFor("back home") { screen.destinationId == R.id.jouMainFragment }
        screen.idle(500)
        assertFalse(screen.texts.contains("读书会"))
        // Only the admin remains.
        assertEquals(listOf(admin), theirs.members)
    }

    @Test
    fun tappingAnActiveJournalOpensItsDiaries() {
        val ours = journal("我们的夏天", me, other("阿花"))
        val screen = home()
        tapOnPage(screen, 0, R.id.normal_appearance_iv)
        assertEquals(R.id.diaMainFragment, screen.destinationId)
        // The diary list receives the journal code as its journalId argument.
        assertEquals(ours.code, screen.navController.currentBackStackEntry!!.arguments!!.getString("journalId"))
        screen.waitFor("its diaries") { StubServer.calls.any { it.path == "/diary/listbyjournal" && it.param("journal_code") == ours.code } }
    }

    @Test
    fun theHomeButtonsOpenSelfMessagesAndTheWorld() {
        val screen = home()
        // Each button is checked and then popped back, so the next starts from home.
        listOf(R.id.jm_nav_self_module_btn to R.id.selfMainFragment, R.id.jm_nav_messages_btn to R.id.msgMainFragment).forEach { (button, target) ->
            screen.view<View>(button).performClick()
            screen.idle(1000)
            assertEquals(target, screen.destinationId)
            screen.navController.popBackStack()
            screen.idle(300)
        }
        tapOnPage(screen, 0, R.id.worlds_appearance_iv) // the feet run world, join, create
        assertEquals(R.id.worMainFragment, screen.destinationId)
    }

    @Test
    fun anInactiveJournalAndTheDetailsInviteButtonOpenTheInviteCard() {
        // A journal with one member is inactive, so tapping its card opens the invite card instead
        // of the diaries.
        val lonely = journal("一个人的本子")
        val screen = home()
        tapOnPage(screen, 0, R.id.normal_appearance_iv)
        assertEquals(R.id.shaJournalFragment, screen.destinationId)
        val card = "快来加入我的日记本《一个人的本子》\n邀请码：${lonely.inviteCode}"
        assertTrue(screen.texts.toString(), card in screen.texts)
        screen.navController.popBackStack()
        screen.idle(300)
        tapOnPage(screen, 0, R.id.normal_nav_details_btn)
        screen.waitFor("the details") { "一个人的本子" in screen.texts }
        screen.view<View>(R.id.jd_bottom_invite_btn).performClick()
        screen.idle(1000)
        assertEquals(R.id.shaJournalFragment, screen.destinationId)
        assertTrue(screen.texts.toString(), card in screen.texts)
    }

    @Test
    fun pushesOfACommentAndANewDiaryReachTheHome() {
        journal("我们的夏天", me, other("阿花"))
        val screen = home()
        val app = RuntimeEnvironment.getApplication()
        // Delivers a push payload and blocks on join until it is handled.
        fun push(type: Int) = PushManager.getInstance().deliverMessage(app,
            """{"notice_type":$type,"title":"t","content":"c","jump_page":"message/main","jump_string":""}""".toByteArray()).join()
        val dot = screen.view<View>(R.id.jm_nav_messages_btn).rootView.findViewById<View>(R.id.jm_new_msg_dot_iv)
        assertFalse(dot.isShown)
        // Type 2 lights the messages dot.
        push(2)
        screen.idle(100)
        assertTrue(dot.isShown)
        // Counts the earlier loads, so only a new load started by type 4 satisfies the wait.
        val loads = StubServer.calls.count { it.path == "/journal/commonlist" }
        push(4)
        screen.waitFor("a refresh") { StubServer.calls.count { it.path == "/journal/commonlist" } > loads }
    }

    @Test
    fun anEndedSessionGoesToTheSignModule() {
        val (controller, screen) = TestApp.launch()
        screen.waitFor("the home") {
            screen.destinationId == R.id.jouMainFragment && StubServer.calls.any { it.path == "/journal/commonlist" }
        }
        screen.idle(500)
        tapOnPage(screen, 1, R.id.search_appearance_iv)
        Backend.signIn(me) // a new session elsewhere: this device's ssid is no longer known
        screen.view<EditText>(R.id.journal_code_input_et).setText("ABCDEF")
        screen.idle()
        screen.view<Button>(R.id.search_the_journal_btn).performClick()
        // The refused session routes to the sign module's screen in the app graph.
        screen.waitFor("the sign module") { screen.destinationId == xxx.imrock.wq.app.R.id.signUselessFragment }
        val prefs = controller.get().getSharedPreferences("dangerous", Context.MODE_PRIVATE)
        // The stored ssid is cleared.
        assertNull(prefs.getString("ssid", null))
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theNotificationTipShowsWhenNotificationsAreOff() {
        val context = RuntimeEnvironment.getApplication()
        // With notifications off, home shows its tip.
        shadowOf(context.getSystemService(android.app.NotificationManager::class.java)).setNotificationsEnabled(false)
        val (controller, screen) = TestApp.launch()
        screen.idle(500)
        screen.view<View>(R.id.jm_notice_enable_tip_tv).performClick()
        screen.idle(1000)
        // The tip opens the notification settings for this app's package.
        val intent: Intent = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(context.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        // The close button hides the tip.
        screen.view<View>(R.id.jm_notice_tip_close_btn).performClick()
        screen.idle(1000)
        assertFalse(screen.texts.contains("通知已关闭，点此打开通知"))
    }
}
