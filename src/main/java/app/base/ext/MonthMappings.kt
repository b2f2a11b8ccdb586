package app.base.ext

import app.diary.filter.MonthSttData
import xxx.imrock.wq.app.self.ApiMonthSttData

/** The month statistics of a server list, in its order. */
fun List<ApiMonthSttData>.toMonthSttDataList(): List<MonthSttData> = map { it.convert() }
