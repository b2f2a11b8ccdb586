/*
 * Picks the first diary of a possibly null list for use with Transformations.map, giving null when
 * the list is null or empty.
 */
package app.diary.filter

import androidx.arch.core.util.Function
import app.diary.model.Diary

class FirstItemMapper private constructor(private val index: Int) : Function<List<Diary>?, Diary?> {
    override fun apply(input: List<Diary>?): Diary? {
        if (input.isNullOrEmpty()) {
            return null
        }
        return input.first()
    }

    companion object {
        val COLLECTED_FIRST = FirstItemMapper(0)
        val MY_WRITING_FIRST = FirstItemMapper(1)
    }
}
