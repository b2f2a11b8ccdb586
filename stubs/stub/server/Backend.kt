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
        /** authors whose diaries this account no longer sees */
        val blockedAuthors = mutableSetOf<Account>()
    }

    class Journal(
        val code: String,
        var name: String,
        var coverType: Int,
        val inviteCode: String,
        var admin: Account
    ) {
        var desc = ""
        val memberMaxCount = 20
        val members = mutableListOf(admin)
        /** journal_state: 2 active, 1 inactive (too few members: nobody has joined the admin yet) */
        val state get() = if (members.size >= 2) 2 else 1

        fun toJson(viewer: Account, unreadCount: Int = diaries.count { it.journal == this && it.isUnreadBy(viewer) }) = mapOf(
            "journal_code" to code, "journal_type" to 1, "journal_name" to name, "invite_code" to inviteCode,
            "cover_type" to coverType, "unread_count" to unreadCount, "journal_state" to state, "desc" to desc,
            "member_max_count" to memberMaxCount, "member_count" to members.size,
            "member_list" to members.map {
                mapOf("nick_name" to it.nickname, "is_admin" to flag(it == admin), "is_self" to flag(it == viewer))
            },
            "is_join" to flag(viewer in members)
        )
    }

    class Diary(
        val code: String,
        val journal: Journal,
        val author: Account,
        /** yyyy-MM-dd */
        var date: String
    ) {
        var content = ""
        var weather = 0
        var mood = 0
        /** 1 private, 2 public */
        var publishState = 1
        var viewCount = 0
        val likers = mutableListOf<Account>()
        val collectors = mutableListOf<Account>()
        val comments = mutableListOf<Comment>()
        /** who has opened it */
        val readers = mutableSetOf<Account>()

        /** A public diary of someone else that [viewer] has not opened yet. */
        fun isUnreadBy(viewer: Account) = author != viewer && publishState == 2 && viewer !in readers

        fun toJson(viewer: Account) = mapOf(
            "diary_code" to code, "content" to content, "date" to date, "weather" to weather, "mood" to mood,
            "view_count" to viewCount, "publish_state" to publishState, "is_self" to flag(author == viewer),
            "is_collect" to flag(viewer in collectors), "illegal_info" to "", "journal_code" to journal.code,
            "journal_name" to journal.name, "cover_type" to journal.coverType, "nick_name" to author.nickname,
            "comment_count" to comments.size, "favour_count" to likers.size, "is_favour" to flag(viewer in likers)
        )
    }

    class Comment(val code: String, val author: Account, val replied: Account?, val content: String, val time: String) {
        fun toJson() = mapOf(
            "comment_code" to code, "comment_userinfo" to author.userJson(),
            "replied_userinfo" to replied?.userJson(), "content" to content, "create_time_f" to time
        )
    }

    /** A report sent by [reporter]: type 2 a comment, 3 a diary. */
    class Report(val reporter: Account, val objectCode: String, val type: Int, val reason: String)

    fun Account.userJson() = mapOf("account_code" to code, "nick_name" to nickname)

    /** How many items a list endpoint answers at a time. */
    const val PAGE_SIZE = 10

    /** The [page]th page (from 1) of this list. */
    fun <T> List<T>.page(page: Int) = drop((page.coerceAtLeast(1) - 1) * PAGE_SIZE).take(PAGE_SIZE)

    /** A page of these diaries, newest first, after the call's last_diary_code or before its first_diary_code. */
    fun List<Diary>.pageByCodes(call: StubServer.Call): List<Diary> {
        val first = call.param("first_diary_code").toLongOrNull()
        val last = call.param("last_diary_code").toLongOrNull()
        return filter { (first == null || it.code.toLong() > first) && (last == null || it.code.toLong() < last) }
            .sortedByDescending { it.code.toLong() }
            .take(PAGE_SIZE)
    }

    fun journalsOf(account: Account) = journals.filter { account in it.members }

    /** Puts [account] in or out of this list (a like, a collection), once at most. */
    fun MutableList<Account>.include(account: Account, included: Boolean) {
        if (!included) remove(account) else if (account !in this) add(account)
    }

    /** The app reads a flag as true only when it is 1. */
    fun flag(value: Boolean) = if (value) 1 else 2

    val accounts = mutableListOf<Account>()
    val journals = mutableListOf<Journal>()
    val diaries = mutableListOf<Diary>()
    val reports = mutableListOf<Report>()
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
        journals.clear()
        diaries.clear()
        NoticeRoutes.clientIds.clear()
        reports.clear()
        SignRoutes.smsCodes.clear()
        SelfRoutes.suggestions.clear()
    }
}
