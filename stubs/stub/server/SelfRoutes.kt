// Part of the stand-in backend (see StubServer): the personal area, i.e. a user's own view with counts,
// nickname change, own diaries by journal and month, monthly statistics, collected diaries, logout and
// feedback.
package stub.server

import stub.server.Backend.page
import stub.server.Backend.pageByCodes

object SelfRoutes {
    /** Feedback sent by users, oldest first. */
    val suggestions = mutableListOf<Pair<Backend.Account, String>>()

    private fun newestFirst(diaries: List<Backend.Diary>) = diaries.sortedByDescending { it.code.toLong() }

    private fun writtenBy(account: Backend.Account) = Backend.diaries.filter { it.author == account }

    private fun collectedBy(account: Backend.Account) = newestFirst(Backend.diaries.filter { account in it.collectors })

    fun register() {
        StubServer.route("/user/view") { call ->
            val me = Backend.accountOf(call)
            val written = newestFirst(writtenBy(me))
            val collected = collectedBy(me)
            mapOf(
                "detail_user" to mapOf(
                    "collect_diary_count" to collected.size, "create_diary_count" to written.size,
                    "collect_diary_list" to collected.take(1).map { it.toJson(me) },
                    "create_diary_list" to written.take(1).map { it.toJson(me) }
                )
            )
        }
        StubServer.route("/user/userinfoupdate") { call ->
            val me = Backend.accountOf(call)
            val value = call.param("value").trim()
            when (call.param("key")) {
                "nick_name" -> {
                    if (value.isEmpty()) throw StubServer.Refusal(10001, "昵称不能为空")
                    me.nickname = value
                }
                else -> throw StubServer.Refusal(10002, "不能修改这一项")
            }
            null
        }
        StubServer.route("/journal/filterlist") { call ->
            val me = Backend.accountOf(call)
            val mine = writtenBy(me)
            mapOf("filter_list" to Backend.journalsOf(me).map { journal ->
                val inJournal = mine.filter { it.journal == journal }
                mapOf(
                    "journal_code" to journal.code, "journal_name" to journal.name, "cover_type" to journal.coverType,
                    "all_diary_count" to inJournal.size,
                    "not_publish_diary_count" to inJournal.count { it.publishState != 2 }
                )
            })
        }
        StubServer.route("/diary/listbyself") { call ->
            val me = Backend.accountOf(call)
            val journal = call.param("journal_code")
            val month = call.param("month")
            val diaries = writtenBy(me)
                .filter { journal.isEmpty() || it.journal.code == journal }
                .filter { month.isEmpty() || it.date.startsWith("$month-") }
                .pageByCodes(call)
            mapOf("source_list" to diaries.map { it.toJson(me) })
        }
        StubServer.route("/diary/monthcalendardatalist") { call ->
            val me = Backend.accountOf(call)
            val journal = call.param("journal_code")
            val year = call.param("year")
            val months = writtenBy(me)
                .filter { (journal.isEmpty() || it.journal.code == journal) && it.date.startsWith("$year-") }
                .groupBy { it.date.take(7).replace('-', '.') }
            mapOf("month_list" to months.toSortedMap().map { (month, diaries) -> mapOf("month" to month, "total_count" to diaries.size) })
        }
        StubServer.route("/diary/listbycollect") { call ->
            val me = Backend.accountOf(call)
            val diaries = collectedBy(me).page(call.param("page").toIntOrNull() ?: 1)
            mapOf("source_list" to diaries.map { it.toJson(me) })
        }
        StubServer.route("/login/logout") { call ->
            Backend.accountOf(call).ssid = ""
            null
        }
        StubServer.route("/suggest/create") { call ->
            val me = Backend.accountOf(call)
            val content = call.param("suggest_content")
            if (content.isBlank()) throw StubServer.Refusal(10003, "反馈内容不能为空")
            suggestions += me to content
            null
        }
    }
}
