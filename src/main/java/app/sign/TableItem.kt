/*
 * One row: a TITLE heading or NATION entry, with untyped content.
 */
package app.sign

data class TableItem(
       val type: ItemType,
       val content: Any
) {
    constructor(): this(ItemType.TITLE, "")
    enum class ItemType(val value: Int) {
        TITLE(1),
        NATION(2)
    }
}
