// Part of the stand-in backend (see StubServer): the world feed, the public diaries of all users.
package stub.server

import stub.server.Backend.pageByCodes

object WorldRoutes {
    fun register() {
        StubServer.route("/diary/listbyworld") { call ->
            val viewer = Backend.accountOf(call)
            val date = call.param("date")
            val diaries = Backend.diaries
                .filter { it.publishState == 2 && (date.isEmpty() || it.date == date) }
                .pageByCodes(call)
            mapOf("common_list" to diaries.map { it.toJson(viewer) })
        }
    }
}
