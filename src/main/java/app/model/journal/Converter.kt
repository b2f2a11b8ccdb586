/*
 * Lets a type turn itself into a T; toJournals converts each element, in order.
 */
package app.model.journal

interface Converter<T> {
    fun convert(): T

    companion object {
        fun toJournals(list: List<Converter<Journal>>): List<Journal> = list.map { it.convert() }
    }
}
