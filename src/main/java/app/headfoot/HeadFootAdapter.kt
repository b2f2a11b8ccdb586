package app.headfoot

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * RecyclerView adapter that shows registered head views before and foot views after the data items.
 */
abstract class HeadFootAdapter<T : Any>(data: List<T>) :
    RecyclerView.Adapter<HeadFootAdapter.ViewHolder>() {

    companion object {
        /**
         * [100, 104]
         */
        val HEAD_TYPE_RANGE = 100..104

        /**
         * [105, 994]
         */
        val ITEM_TYPE_RANGE = 105..994

        /**
         * [995, 999]
         */
        val FOOT_TYPE_RANGE = 995..999
    }

    var data = data
        private set
    private val headViews = mutableMapOf<Int, Int?>()
    private val footViews = mutableMapOf<Int, Int?>()
    private val visibleHeadTypes = mutableListOf<Int>()
    /** the types of the visible heads, in their order */
    val headTypes: MutableList<Int> get() = visibleHeadTypes
    private val visibleFootTypes = mutableListOf<Int>()

    /**
     * add head view layout,
     * can be the same type, maximum support for 5 or less types
     *
     * @param layoutRes the layout resource id, null will show an empty view
     * @return a unique view type in the [100, 104]
     */
    fun addHeadView(@LayoutRes layoutRes: Int? = null, visible: Boolean = true): Int {
        // Head types are handed out as 100 + number registered, so a sixth registration would step
        // outside HEAD_TYPE_RANGE.
        check(headViews.size < HEAD_TYPE_RANGE.count()) { "Only supports up to 5 head views registered in HeadFootAdapter" }
        // Registrations are never removed, so each call yields a new type: 100, 101, … 104.
        val type = HEAD_TYPE_RANGE.first + headViews.size
        headViews[type] = layoutRes
        if (visible) {
            visibleHeadTypes.add(type)
        }
        return type
    }

    /**
     * add foot view layout
     * can be the same type, maximum support for 5 or less types
     *
     * @param layoutRes the layout resource id, null will show an empty view
     * @return a unique view type in the [995, 999]
     */
    fun addFootView(@LayoutRes layoutRes: Int? = null, visible: Boolean = true): Int {
        check(footViews.size < FOOT_TYPE_RANGE.count()) { "Only supports up to 5 foot views registered in HeadFootAdapter" }
        // Foot types count down from 999: 999, 998, … 995.
        val type = FOOT_TYPE_RANGE.last - footViews.size
        footViews[type] = layoutRes
        if (visible) {
            // A newly visible foot is inserted in front of the feet already shown.
            visibleFootTypes.add(0, type)
        }
        return type
    }


    /**
     * create item view
     */
    abstract fun onCreateItemViewHolder(
        parent: ViewGroup,
        itemViewType: Int
    ): ViewHolder.ItemViewHolder

    /**
     * bind item view
     */
    abstract fun onBindItemViewHolder(holder: ViewHolder.ItemViewHolder, position: Int)

    /**
     * create head view
     */
    open fun createHeadView(parent: ViewGroup, viewType: Int): View {
        // A type registered with a null layout gets a bare View with no content.
        val layoutId = headViews[viewType]
        return if (layoutId == null) {
            View(parent.context)
        } else {
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        }
    }

    open fun createHeadViewHolder(parent: ViewGroup, viewType: Int): ViewHolder.HeadViewHolder {
        return ViewHolder.HeadViewHolder(createHeadView(parent, viewType))
    }

    /**
     * bind head view
     */
    open fun onBindHeadViewHolder(holder: ViewHolder.HeadViewHolder, headIndex: Int) {
    }

    /**
     * create foot view
     */
    open fun createFootView(parent: ViewGroup, viewType: Int): View {
        val layoutId = footViews[viewType]
        return if (layoutId == null) {
            View(parent.context)
        } else {
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        }
    }

    open fun createFootViewHolder(parent: ViewGroup, viewType: Int): ViewHolder.FootViewHolder {
        return ViewHolder.FootViewHolder(createFootView(parent, viewType))
    }

    /**
     * bind foot view
     */
    open fun onBindFootViewHolder(holder: ViewHolder.FootViewHolder, footIndex: Int) {
    }

    /**
     * remove foot view
     */
    fun removeFootView(type: Int) {
        // The index is taken before removal so the notification points at the slot the foot
        // occupied.
        val i = visibleFootTypes.indexOf(type)
        if (i < 0) return
        if (visibleFootTypes.remove(type)) {
            notifyItemRemoved(headViewCount + dataCount + i)
        }
    }

    /** reset data instance, do not refresh the data display */
    fun setData(data: List<T>) {
        // Counts change immediately but RecyclerView is not told; the caller must notify before
        // the next layout pass.
        this.data = data
    }

    fun setDataAndNotify(data: List<T>) {
        val oldSize = this.data.size
        this.data = data
        // The items both lists have are changed; the rest are inserted or removed after them.
        notifyItemRangeChanged(headViewCount, minOf(oldSize, data.size))
        if (data.size > oldSize) notifyItemRangeInserted(headViewCount + oldSize, data.size - oldSize)
        if (data.size < oldSize) notifyItemRangeRemoved(headViewCount + data.size, oldSize - data.size)
    }

    /**
     * using the DiffUtil algorithm to calculate the differences between the old and new data
     *
     * @param newData the new data list
     * @param callback the callback of [DiffUtil.ItemCallback], the compare to class <[T], [T]>,
     * note that the ITEM here refers to the data object of type T
     * @param coroutineScope the coroutine scope
     * @param listCallback the callback for list update, the default is [AdapterListUpdateCallback]
     */
    fun submitNewDataByDiffCalc(
        newData: List<T>,
        callback: DiffUtil.ItemCallback<T>,
        coroutineScope: CoroutineScope,
        listCallback: ListUpdateCallback? = null,
    ) {
        // The diff runs on Default, while data is swapped and updates are dispatched on Main,
        // where the adapter is used.
        coroutineScope.launch(Dispatchers.Main) {
            try {
                val diffCallback = DiffCallback(data, newData, callback)
                val result = withContext(Dispatchers.Default) {
                    DiffUtil.calculateDiff(diffCallback)
                }
                // Data is replaced before dispatching so item counts already match the new list
                // when the insert and remove notifications arrive.
                setData(newData)
                listCallback?.let { result.dispatchUpdatesTo(it) }
                    ?: run { result.dispatchUpdatesTo(AdapterListUpdateCallback(this@HeadFootAdapter)) }
            } catch (e: Exception) {
                // Any failure in diffing or dispatch falls back to a range-changed notification
                // over the new data.
                setDataAndNotify(newData)
            }
        }
    }

    /**
     * the item count of the RecyclerView
     */
    final override fun getItemCount(): Int {
        return dataCount + headViewCount + footCount
    }

    /**
     * get view type of the RecyclerView
     */
    final override fun getItemViewType(position: Int): Int {
        // With 2 heads, 3 items and 1 foot: positions 0-1 are heads, 2-4 are items and 5 is the
        // foot.
        val headRange = headViewRange
        val headIndex = getHeadIndex(position)
        if (headRange?.contains(position) == true && headIndex >= 0 && headViewCount > headIndex) {
            return visibleHeadTypes[headIndex]
        }
        val footRange = footRange
        val footIndex = getFootIndex(position)
        if (footRange?.contains(position) == true && footIndex >= 0 && footCount > footIndex) {
            return visibleFootTypes[footIndex]
        }
        // Every data item reports the same type, 994, so onCreateItemViewHolder always receives
        // that value.
        return ITEM_TYPE_RANGE.last
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder.HeadViewHolder -> {
                onBindHeadViewHolder(holder, getHeadIndex(position))
            }

            is ViewHolder.FootViewHolder -> {
                onBindFootViewHolder(holder, getFootIndex(position))
            }

            is ViewHolder.ItemViewHolder -> {
                onBindItemViewHolder(holder, getItemIndex(position))
            }
        }
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // A non-empty payload list is not passed on; it binds the same way as a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else when (holder) {
            is ViewHolder.HeadViewHolder -> {
                onBindHeadViewHolder(holder, getHeadIndex(position))
            }

            is ViewHolder.FootViewHolder -> {
                onBindFootViewHolder(holder, getFootIndex(position))
            }

            is ViewHolder.ItemViewHolder -> {
                onBindItemViewHolder(holder, getItemIndex(position))
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // The view type alone picks the holder kind, so item types must stay outside the head and
        // foot ranges.
        return when (viewType) {
            in HEAD_TYPE_RANGE -> {
                return createHeadViewHolder(parent, viewType)
            }

            in FOOT_TYPE_RANGE -> {
                return createFootViewHolder(parent, viewType)
            }

            else -> {
                return onCreateItemViewHolder(parent, viewType)
            }
        }
    }

    /** show the foot view of [type] if it is registered **/
    fun showFootView(type: Int) {
        if (visibleFootTypes.indexOf(type) >= 0) return
        if (footViews.keys.contains(type)) {
            visibleFootTypes.add(type)
            // Visible feet are kept in ascending type order, as addFootView leaves them, and the
            // insertion is reported at the foot's place in that order.
            visibleFootTypes.sort()
            notifyItemInserted(headViewCount + dataCount + visibleFootTypes.indexOf(type))
        }
    }

    /** show the head view of [type] if it is registered **/
    fun showHeadView(type: Int) {
        if (visibleHeadTypes.indexOf(type) >= 0) return
        if (headViews.keys.contains(type)) {
            visibleHeadTypes.add(type)
            // Visible heads are kept in ascending type order; a head's list index equals its
            // adapter position.
            visibleHeadTypes.sort()
            notifyItemInserted(visibleHeadTypes.indexOf(type))
        }
    }

    val headViewCount: Int
        get() {
            return visibleHeadTypes.size
        }

    val dataCount: Int
        get() {
            return data.size
        }

    val headViewRange: IntRange?
        get() {
            return headViewCount.run {
                if (this > 0) {
                    0 until this@run
                } else {
                    null
                }
            }
        }

    val footCount: Int
        get() {
            return visibleFootTypes.size
        }

    val footRange: IntRange?
        get() {
            return footCount.run {
                if (this > 0) {
                    // This range runs from after the last data item to getItemCount(), which is
                    // exclusive.
                    headViewCount + dataCount until getItemCount()
                } else {
                    null
                }
            }
        }

    /**
     * This returns -1 for any position outside the visible heads.
     */
    fun getHeadIndex(position: Int): Int {
        return headViewCount.run {
            if (this <= 0) {
                -1
            } else if (position in 0 until this) {
                position
            } else {
                -1
            }
        }
    }

    fun getItemIndex(position: Int): Int {
        return dataCount.run {
            if (this <= 0) {
                -1
            } else {
                // Example: with 2 heads, position 3 maps to data index 1; this returns -1 outside
                // the data.
                val dataIndex = position - headViewCount
                if (dataIndex in 0 until this) {
                    dataIndex
                } else {
                    -1
                }
            }
        }
    }

    fun getFootIndex(position: Int): Int {
        return footCount.run {
            if (this <= 0) {
                -1
            } else {
                // Example: with 2 heads and 3 items, position 5 maps to foot index 0.
                val footIndex = position - headViewCount - dataCount
                if (footIndex in 0 until this) {
                    footIndex
                } else {
                    -1
                }
            }
        }
    }

    sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        open class HeadViewHolder(view: View) : ViewHolder(view)

        open class ItemViewHolder(view: View) : ViewHolder(view)

        open class FootViewHolder(view: View) : ViewHolder(view)
    }

    /**
     * compares the old and new data with the visible head views placed in front of them
     */
    inner class DiffCallback(
        private val oldList: List<T>,
        private val newList: List<T>,
        private val callback: DiffUtil.ItemCallback<T>,
    ) : DiffUtil.Callback() {

        /**
         * The value is read once on first use, so every position in one diff is shifted by the
         * same amount.
         */
        private val headCount: Int by lazy {
            headViewCount
        }

        private val headEnd: Int by lazy {
            headCount - 1
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            if (oldItemPosition <= headEnd && newItemPosition <= headEnd) {
                // Head slots match only the head at the same index, and a head never matches a
                // data item.
                return oldItemPosition == newItemPosition
            }
            if (oldItemPosition > headEnd && newItemPosition > headEnd) {
                return callback.areItemsTheSame(
                    oldList[oldItemPosition - headCount], newList[newItemPosition - headCount]
                )
            }
            return false
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            if (oldItemPosition <= headEnd && newItemPosition <= headEnd) {
                // Heads never report a content change, so DiffUtil never asks getChangePayload
                // about a head position.
                return true
            }
            if (oldItemPosition > headEnd && newItemPosition > headEnd) {
                return callback.areContentsTheSame(
                    oldList[oldItemPosition - headCount], newList[newItemPosition - headCount]
                )
            }
            return false
        }

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            // This is reached only for data positions, so subtracting headCount stays within the
            // lists.
            return callback.getChangePayload(
                oldList[oldItemPosition - headCount], newList[newItemPosition - headCount]
            )
        }

        override fun getNewListSize(): Int {
            return newList.size + headCount
        }

        override fun getOldListSize(): Int {
            return oldList.size + headCount
        }
    }
}
