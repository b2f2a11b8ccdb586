/*
 * Keeps the month shown by a diary calendar and loads one status entry per day for it. A single
 * Calendar, seeded from saved state, acts as the cursor. reloadCurrentYearMonth moves it to the
 * year and month fields and records that month in SavedStateHandle.
 * getDaySttDataOfCurrentYearMonth then fills each day with a placeholder, lays the fetched journal
 * entries over them and publishes the list through getDays().
 */
package app.diary.editor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import app.logging.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import app.network.response.ApiResult
import xxx.imrock.wq.app.diary.DaySttDataListWrapper

class CalendarViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    private val journalId: String? = savedStateHandle["journalId"]

    /**
     * When no theme id was passed in, this logs the fact and falls back to theme 1.
     */
    private val jouThemeId: Int = savedStateHandle["jouThemeId"] ?: kotlin.run {
        ErrorLogger.log("default jou theme id 1 will be used!")
        1
    }

    private val initDate: String? = savedStateHandle["initDate"]

    //Date format factory
    private enum class DateFormatFactory {
        gloYmdFormat {
            override fun create(): DateFormat {
                return SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
            }
        },
        gloYmFormat {
            override fun create(): DateFormat {
                return SimpleDateFormat("yyyy.MM", Locale.getDefault())
            }
        },
        apiYmFormat {
            override fun create(): DateFormat {
                return SimpleDateFormat("yyyy-MM", Locale.getDefault())
            }
        };

        abstract fun create(): DateFormat
    }

    private val formatGloYmd: DateFormat by lazy {
        DateFormatFactory.gloYmdFormat.create()
    }
    private val formatGloYm: DateFormat by lazy {
        DateFormatFactory.gloYmFormat.create()
    }
    private val formatApiYm: DateFormat by lazy {
        DateFormatFactory.apiYmFormat.create()
    }

    val calendar: Calendar by lazy {
        Calendar.getInstance().apply {
            var date: Date? = null
            runCatching {
                // A saved yyyy.MM month gets ".01" appended so it parses as yyyy.MM.dd, and
                // initDate is tried otherwise; a missing or unparseable value leaves today's date.
                date = (savedStateHandle.get<String>("sYearMonth")?.let { "$it.01" } ?: initDate)
                    ?.let { formatGloYmd.parse(it) }
            }
            time = date ?: Date()
        }
    }

    /**
     * These are read once at construction. The month is 1-based here while Calendar.MONTH is
     * 0-based, so reloadCurrentYearMonth subtracts one again.
     */
    var year = calendar[Calendar.YEAR]
    var month = calendar[Calendar.MONTH].inc()

    fun getYearMonthString(): String {
        return formatGloYm.format(calendar.time)
    }

    private val savedYearMonth: LiveData<String> by lazy {
        savedStateHandle.getLiveData("sYearMonth", getYearMonthString())
    }


    private val mutableDays: MutableLiveData<List<DaySttData>> = MutableLiveData<List<DaySttData>>()
    private val days: LiveData<List<DaySttData>> = mutableDays


    fun getDays(): LiveData<List<DaySttData>> {
        return days
    }

    suspend fun getDaySttDataOfCurrentYearMonth(): Boolean =
        if (journalId.isNullOrBlank()) {
            // Without a journal id nothing is fetched or published.
            false
        } else {
            val maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            val daySummaryMap = mutableMapOf<Int, DaySttData>()
            // Every day gets a placeholder first, so days the server omits still appear; the loop
            // leaves the calendar on the month's last day.
            for (day in 1..maxDay) {
                calendar[Calendar.DAY_OF_MONTH] = day
                val dateStr = formatGloYmd.format(calendar.time)
                daySummaryMap[day] = DaySttData(day, dateStr = dateStr)
            }

            val success = runCatching {
                withContext(Dispatchers.IO) {
                    val response = DiaryApiProvider.diaryApi.getCalendarDataList(
                        journalId.orEmpty(), formatApiYm.format(calendar.time)
                    )
                    when (val parseResult = response.parse<DaySttDataListWrapper>(Gson())) {
                        is ApiResult.Success -> {
                            // Server entries replace placeholders by day number, and because keys
                            // went in as 1..maxDay, the insertion-ordered map keeps the list
                            // sorted by day.
                            parseResult.data.apiDaySttDataList?.toDaySummaries()?.forEach { daySummary ->
                                daySummaryMap[daySummary.day] = daySummary
                            }
                            response
                        }
                        is ApiResult.Failure -> throw parseResult.error
                    }
                }.isSuccess()
            }.onFailure {
                ErrorLogger.log(it)
            }

            // The list is published even after a failed request, holding only placeholders;
            // setting LiveData.value needs the main thread.
            withContext(Dispatchers.Main) {
                mutableDays.value = ArrayList(daySummaryMap.values)
            }
            success.getOrDefault(false)
        }

    suspend fun reloadCurrentYearMonth(): Boolean {
        // The day is reset to 1 before the month changes so a lenient Calendar cannot carry an
        // out-of-range day over. For example, day 31 left by the loop plus a switch to a 28-day
        // February would resolve to March 3.
        calendar[Calendar.DAY_OF_MONTH] = 1
        calendar[Calendar.MONTH] = month.dec()
        calendar[Calendar.YEAR] = year
        // Saving the month under this key lets a recreated view model reopen it.
        savedStateHandle["sYearMonth"] = getYearMonthString()
        return getDaySttDataOfCurrentYearMonth()
    }
}
