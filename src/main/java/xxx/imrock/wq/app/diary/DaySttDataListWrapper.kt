package xxx.imrock.wq.app.diary

import androidx.annotation.Keep
import l.c.b.t.b

/**
 * Kept through code shrinking so its members keep their names.
 */
@Keep
data class DaySttDataListWrapper(
        @b("common_list")
        val apiDaySttDataList: List<ApiDaySttData>?)
