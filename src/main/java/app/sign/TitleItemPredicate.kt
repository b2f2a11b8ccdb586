/*
 * Reports whether a position holds a TITLE item; positions out of range give false.
 */
package app.sign

class TitleItemPredicate(private val data:List<TableItem>) : (Int) -> Boolean {
    override fun invoke(position: Int): Boolean {
        return data.getOrNull(position)?.type == TableItem.ItemType.TITLE
    }
}
