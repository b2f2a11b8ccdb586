/*
 * Gives today's date in dot or dash form and forces arbitrary date strings into one of those two
 * forms.
 */
package app.model.journal

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
	private val DOT_DATE_REGEX = Regex("^\\d{4}\\.\\d{2}\\.\\d{2}$")
	private val DASH_DATE_REGEX = Regex("^\\d{4}-\\d{2}-\\d{2}$")
	/**
	 * Has no anchors and an unescaped dot, so it finds the first 4-2-2 digit group in any text
	 * with any separator; for example, "x 1234/56/78" yields "1234/56/78".
	 */
	private val LOOSE_DATE_REGEX = Regex("\\d{4}.\\d{2}.\\d{2}")
	
	/** "." 连接 */
	fun getTodayDotDate(): String {
		return formatDate("yyyy.MM.dd")
	}
	
	/** "-" 连接 */
	fun getTodayDashDate(): String {
		return formatDate("yyyy-MM-dd")
	}
	
	fun normalizeDotDate(date: String?): String {
		if (date == null) return getTodayDotDate()
		
		if (date.matches(DOT_DATE_REGEX))
			return date
		
		LOOSE_DATE_REGEX.find(date)?.let { m ->
			return m.value.replace("\\D".toRegex(), ".")
		}
		// Input with no digit group gives all zeros, while null input gives today's date.
		return "0000.00.00"
	}
	
	fun normalizeDashDate(date: String?): String {
		if (date == null) return getTodayDashDate()
		
		if (date.matches(DASH_DATE_REGEX))
			return date
		
		return LOOSE_DATE_REGEX.find(date)?.let { m ->
			return m.value.replace("\\D".toRegex(), "-")
		} ?: "0000-00-00"
	}
	
	fun formatDate(pattern: String): String {
		// Uses the device's default locale and the current time.
		val sdf = SimpleDateFormat(pattern, Locale.getDefault())
		return sdf.format(Date())
	}
}
