/*
 * Covers the sign module from a fresh start with no session: the consent dialog and its links, the
 * calling-code picker, SMS codes and their countdown, login by SMS or password, registration with
 * its form checks, and password reset. Tests agree to the dialog and reach the login form with
 * openForm, then get codes from SignRoutes and type them. assertSignedIn checks that the session
 * reached the dangerous preferences, the network header and the journal home. click spaces out
 * repeated clicks on one button on the real clock.
 */
package xxx.imrock.wq

import android.content.Context
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.network.NetworkManager
import okio.ByteString.Companion.encodeUtf8
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.Backend
import stub.server.SignRoutes
import stub.server.StubServer
import xxx.imrock.wq.app.MainActivity
import xxx.imrock.wq.app.sign.R

@RunWith(InstallProvidersTestRunner::class)
class SignTest {
    /**
     * A getter, so each read takes the preferences afresh after the app has written them.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("dangerous", Context.MODE_PRIVATE)
    private lateinit var activity: MainActivity
    private lateinit var screen: Screen

    @Before
    fun start() {
        TestApp.serve()
        // The activity starts without a session, so the sign module and its consent dialog are
        // what every test meets first.
        TestApp.launch().let { (controller, s) -> activity = controller.get(); screen = s }
    }

    private fun consentDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun type(id: Int, text: String) = screen.view<EditText>(id).setText(text)

    /**
     * Holds the real-clock time of the last click on each view id, for the life of one test
     * instance.
     */
    private val clickedAt = mutableMapOf<Int, Long>()

    /** Clicks like a user: a button takes a second click only 800 ms (of the real clock) later. */
    private fun click(id: Int, wait: Long = 900) {
        // Sleeps until 1000 ms of real time have passed since the previous click on the same id;
        // the first click on an id does not wait. For example, a second click 300 ms after the
        // first sleeps 700 ms.
        clickedAt[id]?.let { Thread.sleep(maxOf(0, it + 1000 - System.currentTimeMillis())) }
        clickedAt[id] = System.currentTimeMillis()
        screen.view<View>(id).performClick()
        screen.idle(wait)
    }

    private fun errorOf(id: Int) = screen.view<TextView>(id).text.toString()

    /** Agrees to the policy and goes on to the login form with [mobile] typed and Next pressed. */
    private fun openForm(mobile: String) {
        consentDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        click(R.id.su_go_next_btn, 1000)
        assertEquals(R.id.signMainFragment, screen.destinationId)
        type(R.id.mobile_number_input_et, mobile)
        click(R.id.sm_go_next_btn)
    }

    /**
     * Requests a code for the number and returns the one SignRoutes last issued for it.
     * callingCode must match the one picked in the form.
     */
    private fun requestSmsCode(mobile: String, callingCode: String = "86"): String {
        click(R.id.get_sms_code_btn)
        screen.waitFor("an SMS code") { SignRoutes.lastSmsCode(mobile, callingCode) != null }
        screen.idle(100)
        return SignRoutes.lastSmsCode(mobile, callingCode)!!
    }

    /** A login leaves the session in the prefs and in the network identity, then heads for the journal home. */
    private fun assertSignedIn(account: Backend.Account) {
        // The ssid must be non-empty as well as equal, so the empty default cannot pass for an
        // account whose ssid was never set.
        screen.waitFor("the session") { prefs.getString("ssid", "") == account.ssid && account.ssid.isNotEmpty() }
        assertEquals(account.usid, prefs.getString("usid", ""))
        assertEquals(account.code, prefs.getString("acid", ""))
        assertEquals(account.nickname, prefs.getString("name", ""))
        // The network header factory must hold the same ssid as its account token, so later
        // requests carry the session.
        assertEquals(account.ssid, NetworkManager.headerFactory.accountToken)
        screen.waitFor("the journal home") { screen.destinationId == R.id.jouMainFragment }
    }

    @Test
    fun firstStartShowsTheConsentDialogAndAgreeingIsRemembered() {
        assertEquals(R.id.signUselessFragment, screen.destinationId)
        val dialog = consentDialog()
        assertTrue(dialog.isShowing)
        // Agreeing closes the dialog, stores isAgreed and keeps the user on the first sign screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        screen.idle(100)
        assertFalse(dialog.isShowing)
        assertTrue(prefs.getBoolean("isAgreed", false))
        assertEquals(R.id.signUselessFragment, screen.destinationId)
    }

    @Test
    fun refusingFinishesTheActivity() {
        // Refusing finishes the activity and stores nothing.
        consentDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        screen.idle(100)
        assertTrue(activity.isFinishing)
        assertFalse(prefs.getBoolean("isAgreed", false))
    }

    @Test
    fun theTwoLinksOpenTheAgreementAndThePolicyInTheWebDialog() {
        val message = consentDialog().findViewById<TextView>(android.R.id.message)!!
        // The message must hold two clickable spans. Sorted by start, they give the agreement
        // first and the policy second, matching the path list below.
        val spans = (message.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        assertEquals("《用户协议》", message.text.substring(88, 94))
        spans.sortedBy { (message.text as Spanned).getSpanStart(it) }.forEachIndexed { i, span ->
            span.onClick(message)
            screen.idle(100)
            assertEquals(R.id.signWebViewDialog, screen.destinationId)
            val url = shadowOf(screen.view<WebView>(R.id.bw_content_wb)).lastLoadedUrl
            assertTrue(url, url.endsWith(listOf("/yhxy", "/yszq")[i]))
            // Closing the web dialog must return to the first sign screen before the next span is
            // tried.
            click(R.id.bw_top_close_btn, 200)
            assertEquals(R.id.signUselessFragment, screen.destinationId)
        }
        assertEquals(2, spans.size)
    }

    @Test
    fun aPickedCallingCodeComesBackToTheForm() {
        consentDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        click(R.id.su_go_next_btn, 1000)
        assertEquals("+86", screen.view<Button>(R.id.pick_calling_code_btn).text.toString())
        click(R.id.pick_calling_code_btn)
        val list = screen.view<RecyclerView>(R.id.spc_table_items_rv)
        screen.waitFor("the country list") { (list.adapter?.itemCount ?: 0) > 0 }
        screen.idle(100)
        // The list must show the common section and the wanted country with its code. The row then
        // clicked is searched among the laid-out children only, so it has to be in the visible
        // part of the list.
        assertTrue(screen.texts.containsAll(listOf("常用", "中国香港", "852")))
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.spc_country_name_tv)?.text == "中国香港" }.performClick()
        screen.idle(500)
        assertEquals(R.id.signMainFragment, screen.destinationId)
        assertEquals("+852", screen.view<Button>(R.id.pick_calling_code_btn).text.toString())
        type(R.id.mobile_number_input_et, "61234567")
        click(R.id.sm_go_next_btn)
        requestSmsCode("61234567", "852")
        // The SMS request must carry the picked calling code without the plus sign shown on the
        // button.
        assertEquals("852", StubServer.calls.last().param("country_code"))
    }

    @Test
    fun anSmsCodeStartsTheCountdownAndAnUnknownNumberTurnsTheFormToRegistration() {
        openForm("13900000000")
        // The SMS code widget must be visible before any code is requested.
        assertFalse(screen.view<View>(R.id.sm_sms_code_widget).visibility != View.VISIBLE)
        val code = requestSmsCode("13900000000")
        assertEquals(6, code.length)
        // A code requested from the login form is sent with type 1, while the reset screen sends
        // 2.
        assertEquals("1", StubServer.calls.last().param("type"))
        val button = screen.view<Button>(R.id.get_sms_code_btn)
        assertFalse(button.isEnabled)
        // After two seconds of looper time the countdown is expected to show a value in the
        // fifties, with the button still disabled.
        screen.idle(2000)
        assertTrue(button.text.toString(), button.text.matches(Regex("5\\d秒后重发")))
        // The number has no account, so the form is expected to add the password and nickname
        // fields for registration.
        assertTrue(screen.view<View>(R.id.sm_pw_register_widget).isShown)
        assertTrue(screen.view<View>(R.id.sm_nickname_widget).isShown)
    }

    @Test
    fun loggingInBySmsCodeStoresTheSession() {
        // The account stores the MD5 hex digest of its password. An SMS login does not use it, but
        // the password test relies on it.
        val account = Backend.newAccount("86", "13800000000", "secret1".encodeUtf8().md5().hex(), "小明")
        openForm("13800000000")
        type(R.id.sms_code_input_et, requestSmsCode("13800000000"))
        click(R.id.sm_go_next_btn)
        assertSignedIn(account)
        screen.idle(2000)
        // The login request must carry the typed number as telephone.
        assertEquals("13800000000", StubServer.calls.last { it.path == "/login/loginbysms" }.param("telephone"))
    }

    @Test
    fun aWrongOrEmptySmsCodeShowsItsMessageAndSignsNobodyIn() {
        Backend.newAccount("86", "13800000000", "x", "小明")
        openForm("13800000000")
        // With no code typed, the form shows its error and sends no login request.
        click(R.id.sm_go_next_btn)
        assertEquals("请输入验证码", errorOf(R.id.sc_error_prompt_tv))
        assertTrue(StubServer.calls.none { it.path == "/login/loginbysms" })
        val code = requestSmsCode("13800000000")
        // Picks a six-digit code that is sure to differ from the one issued, so the server refuses
        // it.
        type(R.id.sms_code_input_et, if (code == "000000") "111111" else "000000")
        click(R.id.sm_go_next_btn)
        screen.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        screen.idle(1200)
        // After the refusal the next button is enabled again, and no session has been stored.
        assertTrue(screen.view<Button>(R.id.sm_go_next_btn).isEnabled)
        assertEquals("", prefs.getString("ssid", ""))
    }

    @Test
    fun loggingInByPasswordSendsTheDigestTheServerKeeps() {
        val account = Backend.newAccount("86", "13800000000", "secret1".encodeUtf8().md5().hex(), "小明")
        openForm("13800000000")
        // Switching to password login relabels the switch button to offer the SMS way back.
        click(R.id.sm_switch_login_way_btn)
        assertEquals("验证码登录", screen.view<Button>(R.id.sm_switch_login_way_btn).text.toString())
        // An empty password is caught before any request is sent.
        click(R.id.sm_go_next_btn)
        assertEquals("请输入密码", errorOf(R.id.login_pw_err_prompt_tv))
        type(R.id.login_real_pw_input_et, "secret1")
        click(R.id.sm_go_next_btn)
        assertSignedIn(account)
        screen.idle(2000)
    }

    @Test
    fun registeringMakesTheAccountAndMovesOnAfterTheStamp() {
        openForm("13700000000")
        type(R.id.sms_code_input_et, requestSmsCode("13700000000"))
        type(R.id.real_password_input_et, "abc")
        // The form checks in order: a password of 6 to 20 characters, then a matching
        // confirmation, then a nickname. Each failing check shows its own error.
        click(R.id.sm_go_next_btn)
        assertEquals("密码须为6-20位", errorOf(R.id.password_err_prompt_tv))
        type(R.id.real_password_input_et, "secret2")
        type(R.id.confirm_password_input_et, "secret3")
        click(R.id.sm_go_next_btn)
        assertEquals("两次输入的密码不一致", errorOf(R.id.password_err_prompt_tv))
        type(R.id.confirm_password_input_et, "secret2")
        click(R.id.sm_go_next_btn)
        assertEquals("请输入昵称", errorOf(R.id.nickname_err_prompt_tv))
        type(R.id.real_nickname_input_et, "新来的")
        click(R.id.sm_go_next_btn)
        screen.waitFor("the account") { Backend.accounts.isNotEmpty() }
        val account = Backend.accounts.single()
        assertEquals("新来的", account.nickname)
        // The new account keeps the MD5 hex digest of the password, not the password itself.
        assertEquals("secret2".encodeUtf8().md5().hex(), account.passwordDigest)
        // the stamp animation ends by moving on to the journal home
        assertSignedIn(account)
    }

    @Test
    fun aResetPasswordThenWorksForPasswordLogin() {
        val account = Backend.newAccount("86", "13800000000", "old-secret".encodeUtf8().md5().hex(), "小明")
        openForm("13800000000")
        click(R.id.sm_switch_login_way_btn)
        // The reset link is on the password form, so the login way is switched first.
        click(R.id.login_reset_the_pw_btn)
        assertEquals(R.id.signResetPasswordFragment, screen.destinationId)
        assertTrue(screen.texts.contains("+86 13800000000"))
        val code = requestSmsCode("13800000000")
        // Reset codes are requested with type 2.
        assertEquals("2", StubServer.calls.last().param("type"))
        type(R.id.sms_code_input_et, code)
        type(R.id.real_password_input_et, "newsecret")
        click(R.id.spr_submit_new_p_btn)
        // Submitting closes the reset dialog back to the form and replaces the stored digest with
        // that of the new password.
        screen.waitFor("the dialog to close") { screen.destinationId == R.id.signMainFragment }
        assertEquals("newsecret".encodeUtf8().md5().hex(), account.passwordDigest)
        // The form is still on password login, so the new password alone must sign in.
        type(R.id.login_real_pw_input_et, "newsecret")
        click(R.id.sm_go_next_btn)
        assertSignedIn(account)
        screen.idle(2000)
    }
}
