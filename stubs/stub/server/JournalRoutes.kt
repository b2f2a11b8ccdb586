// Part of the stand-in backend (see StubServer): the journal endpoints (/journal/*) over Backend's journals.
package stub.server

import stub.server.Backend.Account
import stub.server.Backend.journalsOf
import stub.server.StubServer.Refusal

object JournalRoutes {
    /** A user keeps at most this many journals, made or joined. */
    const val MAX_JOURNALS = 5

    fun register() {
        StubServer.route("/journal/commonlist") { call ->
            val me = Backend.accountOf(call)
            val mine = journalsOf(me).map { it.toJson(me) }
            mapOf(
                "common_list" to mine, "total_unread_num" to mine.sumOf { it["unread_count"] as Int },
                "favour_unread_num" to 0, "comment_unread_num" to 0, "reply_unread_num" to 0
            )
        }
        StubServer.route("/journal/create") { call ->
            val me = Backend.accountOf(call)
            val name = call.param("journal_name").trim()
            if (name.isEmpty()) throw Refusal(20001, "日记本名称不能为空")
            if (journalsOf(me).size >= MAX_JOURNALS) throw Refusal(20002, "最多只能拥有五个日记本")
            val cover = call.param("cover_type").toIntOrNull()?.takeIf { it in 1..6 } ?: 1
            val journal = Backend.Journal(Backend.newCode(), name, cover, newInviteCode(), me)
            Backend.journals += journal
            mapOf("journal_code" to journal.code)
        }
        StubServer.route("/journal/search") { call ->
            val me = Backend.accountOf(call)
            val code = call.param("invite_code").uppercase()
            val journal = Backend.journals.firstOrNull { it.inviteCode == code }
                ?: throw Refusal(20003, "没有找到这个日记本")
            mapOf("search_journal" to journal.toJson(me))
        }
        StubServer.route("/journal/join") { call ->
            val me = Backend.accountOf(call)
            val journal = journalOf(call)
            if (me in journal.members) throw Refusal(20004, "你已经加入了这个日记本")
            if (journal.members.size >= journal.memberMaxCount) throw Refusal(20005, "这个日记本的成员已满")
            if (journalsOf(me).size >= MAX_JOURNALS) throw Refusal(20002, "最多只能拥有五个日记本")
            journal.members += me
            null
        }
        StubServer.route("/journal/view") { call ->
            val me = Backend.accountOf(call)
            val journal = memberJournalOf(call, me)
            mapOf("detail_journal" to journal.toJson(me))
        }
        StubServer.route("/journal/modify") { call ->
            val me = Backend.accountOf(call)
            val journal = memberJournalOf(call, me)
            if (journal.admin != me) throw Refusal(20007, "只有管理员可以修改日记本")
            val value = call.param("value")
            when (call.param("key")) {
                "journal_name" -> journal.name = value.trim().ifEmpty { throw Refusal(20001, "日记本名称不能为空") }
                "desc" -> journal.desc = value
                "cover_type" -> journal.coverType =
                    value.toIntOrNull()?.takeIf { it in 1..6 } ?: throw Refusal(20008, "没有这个主题")
                else -> throw Refusal(20009, "不能修改这一项")
            }
            null
        }
        StubServer.route("/journal/quit") { call ->
            val me = Backend.accountOf(call)
            val journal = memberJournalOf(call, me)
            journal.members -= me
            // The admin's place passes to the longest member; a journal nobody keeps is gone.
            if (journal.members.isEmpty()) Backend.journals -= journal
            else if (journal.admin == me) journal.admin = journal.members.first()
            null
        }
    }

    private fun journalOf(call: StubServer.Call) =
        Backend.journals.firstOrNull { it.code == call.param("journal_code") } ?: throw Refusal(20003, "没有找到这个日记本")

    private fun memberJournalOf(call: StubServer.Call, account: Account) =
        journalOf(call).takeIf { account in it.members } ?: throw Refusal(20006, "你不是这个日记本的成员")

    private fun newInviteCode(): String {
        val letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        while (true) {
            val code = (1..6).map { letters.random() }.joinToString("")
            if (Backend.journals.none { it.inviteCode == code }) return code
        }
    }
}
