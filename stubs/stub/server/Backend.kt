// Part of the stand-in backend (see StubServer): the state it keeps in memory.
package stub.server

import java.util.UUID

object Backend {
    class Account(
        val code: String,
        var callingCode: String,
        var mobile: String,
        /** md5 hex of the password, as the app sends it */
        var passwordDigest: String,
        var nickname: String
    ) {
        /** session token and signature key, new at each sign-in */
        var ssid = ""
        var usid = ""
    }

    val accounts = mutableListOf<Account>()
    private var lastCode = 1000L

    /** A new object code: account, journal, diary or comment. */
    fun newCode() = (++lastCode).toString()

    fun newAccount(callingCode: String, mobile: String, passwordDigest: String, nickname: String) =
        Account(newCode(), callingCode, mobile, passwordDigest, nickname).also { accounts += it }

    /** Starts a new session for [account]: the login_user the app stores. */
    fun signIn(account: Account): Map<String, Any> {
        account.ssid = UUID.randomUUID().toString().replace("-", "")
        account.usid = UUID.randomUUID().toString().replace("-", "")
        return mapOf(
            "login_user" to mapOf(
                "ssid" to account.ssid,
                "user_id" to account.usid,
                "account_code" to account.code,
                "nick_name" to account.nickname
            )
        )
    }

    /** The signed-in account that sent [call]; a missing or ended session is refused with code 15000. */
    fun accountOf(call: StubServer.Call): Account =
        accounts.firstOrNull { it.ssid.isNotEmpty() && it.ssid == call.headers["ssid"] }
            ?: throw StubServer.Refusal(StubServer.SESSION_EXPIRED, "登录已失效，请重新登录")

    /** Forgets everything, as a new server would. */
    fun reset() {
        StubServer.calls.clear()
        accounts.clear()
    }
}
