// Part of the stand-in backend (see StubServer): the notices a user receives, made from what other
// users did (likes, comments and replies on one's diaries, new diaries in one's journals), and the
// push client ids.
package stub.server

import stub.server.Backend.page
import stub.server.Backend.userJson

object NoticeRoutes {
    /** account code -> the push client id its device synced */
    val clientIds = mutableMapOf<String, String>()

    private class Notice(val order: Long, val type: Int, val from: Backend.Account, val to: Backend.Account?,
                         val content: String, val time: String, val diary: Backend.Diary)

    private fun noticesOf(viewer: Backend.Account): List<Notice> {
        val notices = mutableListOf<Notice>()
        for (diary in Backend.diaries) {
            val order = diary.code.toLong()
            if (diary.author == viewer) {
                diary.likers.filter { it != viewer }
                    .forEach { notices += Notice(order, 1, it, null, "赞了你的日记", diary.date, diary) }
                diary.comments.filter { it.author != viewer && it.replied == null }
                    .forEach { notices += Notice(it.code.toLong(), 2, it.author, null, it.content, it.time, diary) }
            } else if (viewer in diary.journal.members) {
                notices += Notice(order, 4, diary.author, null, "在《${diary.journal.name}》写了日记", diary.date, diary)
            }
            diary.comments.filter { it.author != viewer && it.replied == viewer }
                .forEach { notices += Notice(it.code.toLong(), 3, it.author, viewer, it.content, it.time, diary) }
        }
        return notices.sortedByDescending { it.order }
    }

    fun register() {
        StubServer.route("/notice/receivelist") { call ->
            val viewer = Backend.accountOf(call)
            val page = call.param("page").toIntOrNull() ?: 1
            mapOf("page" to page, "receive_list" to noticesOf(viewer).page(page).map {
                mapOf(
                    "notice_code" to "${it.type}-${it.order}-${it.from.code}", "notice_type" to it.type,
                    "from_userinfo" to it.from.userJson(), "to_userinfo" to it.to?.userJson(),
                    "content" to it.content, "create_time_f" to it.time,
                    "jump_page" to "diary/read", "jump_string" to "?id=${it.diary.code}"
                )
            })
        }
        StubServer.route("/login/syncgetuicid") { call ->
            clientIds[Backend.accountOf(call).code] = call.param("getui_cid")
            null
        }
    }
}
