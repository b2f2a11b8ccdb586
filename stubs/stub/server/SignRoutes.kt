// Part of the stand-in backend (see StubServer): the sign module's endpoints, /login/*. It makes
// each SMS code itself (six digits) and keeps the last one sent to each number, where the tests
// read it (no SMS goes out).
package stub.server

import kotlin.random.Random

object SignRoutes {
    /** The last SMS code sent to each number, by "callingCode mobile". */
    val smsCodes = mutableMapOf<String, String>()

    fun lastSmsCode(mobile: String, callingCode: String = "86") = smsCodes["$callingCode $mobile"]

    private val countries by lazy {
        SignRoutes::class.java.getResourceAsStream("countries.txt")!!.bufferedReader().readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .map { it.split("|") }
            .groupBy({ it[0] }, { mapOf("country_code" to it[1], "country_cname" to it[2]) })
            .map { (title, list) -> mapOf("title" to title, "country_list" to list) }
    }

    private fun StubServer.Call.number() = "${param("country_code")} ${param("telephone")}"

    private fun StubServer.Call.account() =
        Backend.accounts.firstOrNull { it.callingCode == param("country_code") && it.mobile == param("telephone") }

    /** Takes the SMS code the request carries, which must be the last one sent to its number. */
    private fun StubServer.Call.useSmsCode() {
        if (param("sms_code").isEmpty() || smsCodes[number()] != param("sms_code")) {
            throw StubServer.Refusal(10002, "验证码错误")
        }
        smsCodes.remove(number())
    }

    fun register() {
        StubServer.route("/login/countrylist") { mapOf("type_country_list" to countries) }
        StubServer.route("/login/sendsms") { call ->
            if (call.param("telephone").isBlank()) throw StubServer.Refusal(10001, "请输入手机号码")
            val account = call.account()
            // type 2 is for a password reset, which needs an account
            if (call.param("type") == "2" && account == null) throw StubServer.Refusal(10003, "该手机号尚未注册")
            smsCodes[call.number()] = "%06d".format(Random.nextInt(1_000_000))
            // login_status 2: no account yet, the app turns to registration
            mapOf("login_status" to if (account == null) 2 else 1)
        }
        StubServer.route("/login/loginbysms") { call ->
            val account = call.account() ?: throw StubServer.Refusal(10003, "该手机号尚未注册")
            call.useSmsCode()
            Backend.signIn(account)
        }
        StubServer.route("/login/loginbypassword") { call ->
            val account = call.account()
            if (account == null || account.passwordDigest != call.param("passwd")) {
                throw StubServer.Refusal(10004, "手机号或密码错误")
            }
            Backend.signIn(account)
        }
        StubServer.route("/login/register") { call ->
            if (call.account() != null) throw StubServer.Refusal(10005, "该手机号已注册")
            call.useSmsCode()
            if (call.param("passwd").isEmpty() || call.param("nick_name").isBlank()) {
                throw StubServer.Refusal(10006, "请填写密码和昵称")
            }
            Backend.signIn(Backend.newAccount(call.param("country_code"), call.param("telephone"),
                call.param("passwd"), call.param("nick_name")))
        }
        StubServer.route("/login/recoverpasswd") { call ->
            val account = call.account() ?: throw StubServer.Refusal(10003, "该手机号尚未注册")
            call.useSmsCode()
            if (call.param("passwd").isEmpty()) throw StubServer.Refusal(10006, "请填写新密码")
            account.passwordDigest = call.param("passwd")
            null
        }
    }
}
