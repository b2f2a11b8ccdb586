// Part of the stand-in backend (see StubServer): the diary endpoints (/diary/*, /report/create).
package stub.server

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import stub.server.Backend.Account
import stub.server.Backend.Diary
import stub.server.Backend.include
import stub.server.Backend.page
import stub.server.Backend.userJson

object DiaryRoutes {
    private const val PUBLIC = 2
    private const val PRIVATE = 1

    /** The journal [code] of which [viewer] is a member. */
    private fun journalOf(viewer: Account, code: String) =
        Backend.journals.firstOrNull { it.code == code && viewer in it.members }
            ?: throw StubServer.Refusal(3001, "日记本不存在")

    /** Whether [viewer] may see [diary]: its author always, anyone when it is public (the world feed lists it). */
    private fun visible(viewer: Account, diary: Diary) = diary.author == viewer ||
        (diary.publishState == PUBLIC && diary.author !in viewer.blockedAuthors)

    private fun diaryOf(viewer: Account, code: String) =
        Backend.diaries.firstOrNull { it.code == code && visible(viewer, it) }
            ?: throw StubServer.Refusal(3002, "日记不存在")

    private fun ownDiaryOf(viewer: Account, code: String) =
        diaryOf(viewer, code).also { if (it.author != viewer) throw StubServer.Refusal(3003, "只能操作自己的日记") }

    private val newestFirst = compareByDescending<Diary> { it.date }.thenByDescending { it.code.toLong() }

    fun register() {
        StubServer.route("/diary/listbyjournal") { call ->
            val viewer = Backend.accountOf(call)
            val journal = journalOf(viewer, call.param("journal_code"))
            val page = call.param("page").toIntOrNull() ?: 1
            val all = Backend.diaries.filter { it.journal == journal && visible(viewer, it) }.sortedWith(newestFirst)
            val list = if (call.param("type") == "2") {
                if (page == 1) all.filter { it.date == call.param("date") } else emptyList()
            } else {
                all.page(page)
            }
            mapOf(
                "common_list" to list.map { it.toJson(viewer) },
                "calendar_has_unread" to Backend.flag(Backend.diaries.any { it.journal == journal && it.isUnreadBy(viewer) }),
                "simple_journal" to journal.toJson(viewer)
            )
        }
        StubServer.route("/diary/calendardatalist") { call ->
            val viewer = Backend.accountOf(call)
            val journal = journalOf(viewer, call.param("journal_code"))
            val month = call.param("month")
            mapOf("common_list" to Backend.diaries
                .filter { it.journal == journal && visible(viewer, it) && it.date.startsWith("$month-") }
                .groupBy { it.date }.toSortedMap()
                .map { (date, diaries) -> mapOf("date" to date, "total_count" to diaries.size, "unread_count" to diaries.count { it.isUnreadBy(viewer) }) })
        }
        StubServer.route("/diary/getpublish") { call ->
            val viewer = Backend.accountOf(call)
            val date = call.param("date")
            val journalCode = call.param("journal_code")
            val own = Backend.diaries.firstOrNull {
                it.author == viewer && it.date == date && (journalCode.isEmpty() || it.journal.code == journalCode)
            }
            val draft = own?.toJson(viewer) ?: mapOf(
                "diary_code" to "", "date" to date,
                "journal_code" to journalCode.ifEmpty {
                    Backend.journalsOf(viewer).firstOrNull()?.code.orEmpty()
                }
            )
            mapOf("publish_diary" to draft)
        }
        StubServer.route("/diary/publish") { call ->
            val viewer = Backend.accountOf(call)
            val journal = journalOf(viewer, call.param("journal_code"))
            val content = call.param("content")
            if (content.isBlank()) throw StubServer.Refusal(3004, "日记内容不能为空")
            val date = call.param("date")
            val diary = Backend.diaries.firstOrNull { it.author == viewer && it.journal == journal && it.date == date }
                ?: Diary(Backend.newCode(), journal, viewer, date).also { Backend.diaries += it }
            diary.content = content
            diary.weather = call.param("weather").toIntOrNull() ?: 1
            diary.mood = call.param("mood").toIntOrNull() ?: 1
            diary.publishState = if (call.param("publish_state") == "$PUBLIC") PUBLIC else PRIVATE
            null
        }
        StubServer.route("/diary/favour") { call ->
            val viewer = Backend.accountOf(call)
            val diary = diaryOf(viewer, call.param("diary_code"))
            diary.likers.include(viewer, call.param("type") == "1")
            null
        }
        StubServer.route("/diary/view") { call ->
            val viewer = Backend.accountOf(call)
            val diary = diaryOf(viewer, call.param("diary_code"))
            if (diary.author != viewer) diary.viewCount++
            diary.readers += viewer
            mapOf("detail_diary" to diary.toJson(viewer), "simple_journal" to diary.journal.toJson(viewer))
        }
        StubServer.route("/diary/favourlist") { call ->
            val viewer = Backend.accountOf(call)
            mapOf("favour_list" to diaryOf(viewer, call.param("diary_code")).likers.map { it.userJson() })
        }
        StubServer.route("/diary/commentlist") { call ->
            val viewer = Backend.accountOf(call)
            val comments = diaryOf(viewer, call.param("diary_code")).comments.asReversed()
            val after = comments.indexOfFirst { it.code == call.param("last_code") } + 1
            mapOf("comment_list" to comments.drop(after).take(Backend.PAGE_SIZE).map { it.toJson() })
        }
        StubServer.route("/diary/comment") { call ->
            val viewer = Backend.accountOf(call)
            val diary = diaryOf(viewer, call.param("diary_code"))
            val content = call.param("content")
            if (content.isBlank()) throw StubServer.Refusal(3005, "评论内容不能为空")
            val replied = diary.comments.firstOrNull { it.code == call.param("replied_comment_code") }?.author
            val time = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date())
            val comment = Backend.Comment(Backend.newCode(), viewer, replied, content, time)
            diary.comments += comment
            mapOf("common_comment" to comment.toJson(), "comment_count" to diary.comments.size)
        }
        StubServer.route("/diary/commentremove") { call ->
            val viewer = Backend.accountOf(call)
            val code = call.param("comment_code")
            val diary = Backend.diaries.firstOrNull { d -> d.comments.any { it.code == code } && visible(viewer, d) }
                ?: throw StubServer.Refusal(3006, "评论不存在")
            val comment = diary.comments.first { it.code == code }
            if (comment.author != viewer && diary.author != viewer) throw StubServer.Refusal(3007, "不能删除别人的评论")
            diary.comments -= comment
            null
        }
        StubServer.route("/diary/collect") { call ->
            val viewer = Backend.accountOf(call)
            val diary = diaryOf(viewer, call.param("diary_code"))
            diary.collectors.include(viewer, call.param("type") == "1")
            null
        }
        StubServer.route("/diary/changepublishstate") { call ->
            val viewer = Backend.accountOf(call)
            ownDiaryOf(viewer, call.param("diary_code")).publishState =
                if (call.param("publish_state") == "$PUBLIC") PUBLIC else PRIVATE
            null
        }
        StubServer.route("/diary/remove") { call ->
            val viewer = Backend.accountOf(call)
            Backend.diaries -= ownDiaryOf(viewer, call.param("diary_code"))
            null
        }
        StubServer.route("/diary/block") { call ->
            val viewer = Backend.accountOf(call)
            val diary = diaryOf(viewer, call.param("diary_code"))
            if (diary.author == viewer) throw StubServer.Refusal(3008, "不能屏蔽自己")
            viewer.blockedAuthors += diary.author
            null
        }
        StubServer.route("/report/create") { call ->
            val viewer = Backend.accountOf(call)
            val reason = call.param("reason")
            if (reason.isBlank()) throw StubServer.Refusal(3009, "请填写举报理由")
            val type = call.param("type").toIntOrNull() ?: 0
            if (type != 2 && type != 3) throw StubServer.Refusal(3010, "举报类型不对")
            val code = call.param("object_code")
            val known = if (type == 3) Backend.diaries.any { it.code == code && visible(viewer, it) }
            else Backend.diaries.any { d -> visible(viewer, d) && d.comments.any { it.code == code } }
            if (!known) throw StubServer.Refusal(3011, "举报的内容不存在")
            Backend.reports += Backend.Report(viewer, call.param("object_code"), type, reason)
            null
        }
    }
}
