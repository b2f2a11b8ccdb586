package app.diary.filter

import androidx.arch.core.util.Function

/**
 * Stateless singleton, so one instance serves every Transformations.map call.
 */
object IntToStringMapper : Function<Int, String> {
    /**
     * Gives a [String] representation of [source].
     */
    override fun apply(source: Int): String {
        return source.toString()
    }
}
