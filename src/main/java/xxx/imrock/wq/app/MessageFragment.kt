/*
 * Shows a message list that can be pulled to refresh and scrolled to load more pages, with the
 * data held in a fragment-scoped MessageViewModel. onViewCreated wires up the back button and
 * observes the ViewModel's messages. It also registers this fragment as the refresh and load-more
 * listener. Those callbacks run the ViewModel's suspend loaders and only report success or failure
 * to the refresh layout, while the new lists reach the screen through the observer. The first
 * emission builds a MessageAdapter, later ones are diffed in with MessageDiffCallback, and an
 * empty list shows an empty-state footer instead of rows.
 */
package xxx.imrock.wq.app

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.message.Message
import app.message.MessageClickCoroutine
import app.message.MessageViewModel
import app.base.ui.BaseFragment
import app.headfoot.HeadFootAdapter
import app.base.ext.tfClick
import app.headfoot.HeadFootAdapter.ViewHolder.FootViewHolder
import app.headfoot.HeadFootAdapter.ViewHolder.ItemViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.coroutines.launch

class MessageFragment : BaseFragment(),
    OnLoadMoreListener,
    OnRefreshListener {

    /**
     * Runs the ViewModel's next-page load in a coroutine and passes its Boolean to finishLoadMore,
     * so the load-more indicator ends as a success or a failure; the loaded rows themselves arrive
     * through the messages observer, not through this method.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        launch {
            val success: Boolean =
                messageViewModel.loadMoreMessages()
            refreshLayout.finishLoadMore(success)
        }
    }

    /**
     * Works like onLoadMore but reloads the whole list; it is also reached through
     * srl.autoRefresh() in onViewCreated when no messages are held yet.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        launch {
            val success: Boolean =
                    messageViewModel.refreshWholeList()
            refreshLayout.finishRefresh(success)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.app_fragment_message, container, false)
    }

    /**
     * Tells DiffUtil how to match old and new Message rows when submitNewDataByDiffCalc updates
     * the adapter.
     */
    class MessageDiffCallback : DiffUtil.ItemCallback<Message>() {
        override fun areItemsTheSame(oldItem: Message, newItem: Message): Boolean {
            // Row identity is id alone, so two messages with the same id count as the same
            // row.
            return oldItem.id == newItem.id
        }

        /**
         * DiffUtil calls this only for pairs whose ids already match; a row is rebound when any of
         * these seven fields differ, so a change in a field not listed here does not refresh the
         * row.
         */
        override fun areContentsTheSame(oldItem: Message, newItem: Message): Boolean {
            return oldItem.content == newItem.content
                    && oldItem.fromUser == newItem.fromUser
                    && oldItem.toUser == newItem.toUser
                    && oldItem.timeStr == newItem.timeStr
                    && oldItem.typeId == newItem.typeId
                    && oldItem.pagePath == newItem.pagePath
                    && oldItem.paramStr == newItem.paramStr
        }
    }

    /**
     * Inner so that binding can call the fragment's getString and requireContext; it is built from
     * the first emitted list and then updated in place.
     */
    inner class MessageAdapter(messages: List<Message>) : HeadFootAdapter<Message>(messages) {
        /**
         * This view type is the key that showFootView and removeFootView use to toggle the empty footer.
         */
        val footerType: Int = addFootView(R.layout.app_msg_empty_foot, false)

        /**
         * This and MessageViewHolder.adapter give code that is handed only a holder a way back to
         * the adapter and the enclosing fragment.
         */
        val fragment get() = this@MessageFragment

        inner class MessageViewHolder(view: View) : ItemViewHolder(view) {
            val adapter get() = this@MessageAdapter
        }
        inner class FooterViewHolder(view: View) : FootViewHolder(view)

        override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val listItem: View =
                    LayoutInflater.from(parent.context).inflate(R.layout.app_message_list_item, parent, false)
            return MessageViewHolder(listItem)
        }

        /**
         * Footers of footerType get a FooterViewHolder; any other footer type falls back to the
         * base adapter's holder creation.
         */
        override fun createFootViewHolder(parent: ViewGroup, viewType: Int): FootViewHolder {
            val view = createFootView(parent, viewType)
            return if (viewType == footerType) {
                FooterViewHolder(view)
            } else {
                super.createFootViewHolder(parent, viewType)
            }
        }

        override fun onBindItemViewHolder(holder: ItemViewHolder, position: Int) {
            // Only MessageViewHolder rows are bound here; other item holders are left untouched.
            if (holder is MessageViewHolder) {
                val item: Message = data[position]

                val itemView = holder.itemView

                val authorTextView: TextView =
                        itemView.findViewById(R.id.msg_from_user_tv)
                authorTextView.text = item.fromUser.nickname

                val timeTextView: TextView =
                        itemView.findViewById(R.id.msg_date_time_tv)
                timeTextView.text = item.timeStr

                val contentTextView: TextView =
                        itemView.findViewById(R.id.msg_content_txt_tv)
                // A blank recipient nickname, empty or whitespace only, means the message has no
                // addressee, so the raw content is shown without the format string.
                if (item.toUser.nickname.isBlank()) {
                    contentTextView.text = item.content
                } else {
                    val fullStr = getString(
                        R.string.app_msg_has_to_user_format,
                        item.toUser.nickname,
                        item.content
                    )
                    // Highlight the recipient's nickname inside the formatted text
                    val highlightText = SpannableString(fullStr)
                    val nickLen: Int = item.toUser.nickname.length
                    val color: Int = ContextCompat.getColor(requireContext(), R.color.brand_black)
                    val highlightSpan = ForegroundColorSpan(color)
                    // A span start of 2 assumes the formatted text puts the nickname right after
                    // two leading characters; for the nickname "Ann" (length 3), characters 2 to 5
                    // are colored, with the end exclusive.
                    highlightText.setSpan(highlightSpan, 2, nickLen + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    contentTextView.text = highlightText
                }


                // A new MessageClickCoroutine is built on every bind, so a recycled row's click
                // acts on the holder and message it currently shows.
                itemView.tfClick(this@MessageFragment, MessageClickCoroutine(holder = holder, message = item)::invoke)
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Button>(R.id.msg_bottom_back_nav_btn).tfClick(this@MessageFragment) {
            navController.navigateUp()
        }

        // The observer is tied to viewLifecycleOwner. After the view is recreated, LiveData
        // delivers the latest list again to a fresh RecyclerView whose adapter is null, so the
        // adapter is rebuilt.
        messageViewModel.messages.observe(viewLifecycleOwner) { watchMessages: List<Message> ->

            val msgRecyclerView =
                requireView().findViewById<RecyclerView>(R.id.msg_notice_recycler_v)!!
            val adapter: MessageAdapter
            // The adapter is built only on the first emission. Later emissions are diffed against
            // the current list through submitNewDataByDiffCalc instead of replacing the adapter.
            if (msgRecyclerView.adapter == null) {
                adapter = MessageAdapter(watchMessages)
                msgRecyclerView.adapter = adapter
            } else {
                // The cast holds because this observer is the only code here that sets the
                // adapter.
                adapter = msgRecyclerView.adapter as MessageAdapter
                adapter.submitNewDataByDiffCalc(watchMessages, MessageDiffCallback(), this@MessageFragment)
            }

            // Show the empty footer only while there are no messages
            if (watchMessages.isEmpty()) {
                adapter.showFootView(adapter.footerType)
            } else {
                adapter.removeFootView(adapter.footerType)
            }
        }

        val srl = requireView().findViewById<SmartRefreshLayout>(R.id.msg_refresh_load_more_srl)
        // The listeners are set before autoRefresh below, so the refresh it triggers reaches
        // onRefresh.
        srl.setOnRefreshListener(this@MessageFragment)
        srl.setOnLoadMoreListener(this@MessageFragment)

        val messages =
            messageViewModel.messages.value
        // srl.autoRefresh() is called only when the ViewModel holds no messages, either null or empty. A
        // retained non-empty list skips it.
        if (messages.isNullOrEmpty()) {
            srl.autoRefresh()
        }
    }

    /**
     * viewModels() creates the ViewModel lazily on first access and scopes it to this fragment, so
     * its list outlives view recreation; that retained list is what lets onViewCreated skip
     * autoRefresh.
     */
    val messageViewModel: MessageViewModel by viewModels()
}
