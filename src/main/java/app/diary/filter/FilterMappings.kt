package app.diary.filter

import xxx.imrock.wq.app.self.ApiDiaFilter

/** The journal filters of a server list, in its order. */
fun List<ApiDiaFilter>.toDiaFilters(): List<DiaFilter> = map { it.convert() }
