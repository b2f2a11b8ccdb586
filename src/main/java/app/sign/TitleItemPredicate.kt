package app.sign

class TitleItemPredicate(private val data:List<TableItem>) : (Int)
-> Boolean {
    /**
     * An out-of-range position returns false instead of throwing.
     */
    override fun invoke(p1: Int): Boolean {
        return data.getOrNull(p1)?.type == TableItem.ItemType.TITLE
    }
}
