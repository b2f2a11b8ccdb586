/*
 * Year-month regexes: the dot and dash ones match whole strings; the loose one searches within
 * text.
 */
package app.diary.filter

internal object YearMonthPatterns {
    val dotYearMonthPattern: Regex = Regex("^\\d{4}\\.\\d{2}$")
    val dashYearMonthPattern: Regex = Regex("^\\d{4}-\\d{2}$")
    val looseYearMonthPattern: Regex = Regex("\\d{4}.\\d{2}")
}
