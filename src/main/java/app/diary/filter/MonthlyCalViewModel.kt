/*
 * Loads per-month entry counts for the year kept in the saved state and posts them as a list of
 * twelve or more months to the calendar screen. The year comes from the "currentYear" saved-state
 * key, falling back to the current calendar year. A suspend call fetches and parses the server
 * data on the IO dispatcher, and any error is logged and turned into false.
 */
package app.diary.filter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.base.ext.toMonthSttDataList
import app.logging.ErrorLogger
import app.network.response.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import xxx.imrock.wq.app.self.MonthSttDataListWrapper
import java.util.Calendar

class MonthlyCalViewModel(
    val savedStateHandle: SavedStateHandle
) : ViewModel() {

    private val journalId: String by lazy { savedStateHandle.get<String>("journalId") ?: "" }

    /**
     * The saved year is mapped to text for display, starting from the current year when the key is
     * unset.
     */
    val currentYearStr: LiveData<String> by lazy {
        Transformations.map(
            savedStateHandle.getLiveData<Int>("currentYear", Calendar.getInstance()[Calendar.YEAR]),
            IntToStringMapper
        )
    }

    /**
     * Exposed as read-only LiveData and written only by casting back to MutableLiveData.
     */
    val monthSttLiveData: LiveData<List<MonthSttData>> = MutableLiveData()

    val currentYear: Int get() = savedStateHandle["currentYear"] ?: Calendar.getInstance()[Calendar.YEAR]

    suspend fun getMonthSttDataOfCurrentYear(): Boolean = try {
        withContext(Dispatchers.IO) {
            // One entry per month, overwritten by the months the server knows about
            val monthStats = mutableMapOf<Int, MonthSttData>().apply {
                for (month in 1..12) {
                    put(month, MonthSttData(month, "$currentYear.$month", 0))
                }
            }

            val response = ApiServiceHolder.getService().listMonthCalendarData(journalId, "$currentYear")
            val gson = Gson()
            val type = TypeToken.get(MonthSttDataListWrapper::class.java).type
            when (val apiResult = response.parse<MonthSttDataListWrapper>(type, gson)) {
                is ApiResult.Success -> {
                    // A server entry replaces the seeded month with the same number, and an entry
                    // whose month lies outside 1 to 12 is added after December.
                    apiResult.data.apiMonthSttDataList?.toMonthSttDataList()?.associateBy { it.month }
                        ?.forEach { (monthNum, sttData) ->
                            monthStats[monthNum] = sttData
                        }
                    (monthSttLiveData as MutableLiveData<List<MonthSttData>>).postValue(ArrayList<MonthSttData>(monthStats.size).apply {
                        for ((_, sttData) in monthStats) {
                            add(sttData)
                        }
                    })
                    // The response is returned so that isSuccess() decides the result even
                    // after a successful parse.
                    response
                }
                is ApiResult.Failure -> throw apiResult.error
            }
        }.isSuccess()
    } catch (err: Throwable) {
        ErrorLogger.log(err)
        false
    }
}
