// Part of the stand-in backend (see StubServer): the world feed, the public diaries of all users.
package stub.server

object WorldRoutes {
    const val PAGE_SIZE = 10

    fun register() {
        StubServer.route("/diary/listbyworld") { call ->
            val viewer = Backend.accountOf(call)
            val first = call.param("first_diary_code").toLongOrNull()
            val last = call.param("last_diary_code").toLongOrNull()
            val date = call.param("date")
            val diaries = Backend.diaries
                .filter { it.publishState == 2 && (date.isEmpty() || it.date == date) }
                .filter { first == null || it.code.toLong() > first }
                .filter { last == null || it.code.toLong() < last }
                .sortedByDescending { it.code.toLong() }
                .take(PAGE_SIZE)
            mapOf("common_list" to diaries.map { it.toJson(viewer) })
        }
    }
}
