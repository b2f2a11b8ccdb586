/*
 * Shows a dialog listing nations grouped under titles so the user can pick a calling code.
 * onCreateView starts loading through the view model, and onViewCreated observes its tableItems
 * LiveData. The first non-empty list installs a sticky-header decoration and the adapter on the
 * RecyclerView. Tapping a nation row publishes its code as the "callingCode" navigation result and
 * pops the back stack. The cancel button pops the back stack without a result.
 */
package xxx.imrock.wq.app.sign

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.base.ext.clicks
import app.base.ext.dp
import app.base.ext.setNavigationResult
import app.base.ext.sp
import app.base.ext.throttleFirst
import app.base.ui.BaseDialog
import app.headfoot.StickyHeaderDecoration
import app.sign.Nation
import app.sign.PickCallingCodeViewModel
import app.sign.TableItem
import app.sign.TitleItemPredicate
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class PickCallingCodeFragment : BaseDialog() {

    /**
     * The view model is scoped to this fragment, so it lives only as long as this dialog.
     */
    private val viewModel by viewModels<PickCallingCodeViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        // Loading starts before the observer exists; tableItems is LiveData, which hands its
        // latest value to the observer once it is registered.
        launch {
            viewModel.getSupportedNations()
        }

        return inflater.inflate(R.layout.sign_fragment_pick_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each click that gets through throttleFirst(800L) closes the dialog by popping the back
        // stack; the flow is collected in this scope via launchIn(this).
        requireView().findViewById<Button>(R.id.spc_cancel_slide_btn)
            .clicks()
            .throttleFirst(800L)
            .onEach { navController.popBackStack() }
            .launchIn(this)

        // Empty lists are ignored, and once the adapter is set later lists are ignored too, so
        // only the first non-empty list is ever shown.
        viewModel.tableItems.observe(viewLifecycleOwner) {
            if (it.isNotEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.spc_table_items_rv).let { rv ->
                    /**
                     * 通过rv的adapter是否为null来判断是否是第一次初始化列表。
                     */
                    if (null == rv.adapter) {
                        // The decoration gets the same list through TitleItemPredicate to tell
                        // which positions are headers; overlay is false.
                        rv.addItemDecoration(
                            StickyHeaderDecoration(
                                rv,
                                overlay = false,
                                isTitle = TitleItemPredicate(it)
                            )
                        )

                        rv.adapter = CallingCodeAdapter(it)
                        rv.setHasFixedSize(true)
                    }
                }
            }
        }
    }

    /**
     * Renders two row kinds from a fixed list: titles as TextViews built in code and nations
     * inflated from a layout.
     */
    private inner class CallingCodeAdapter(
        val tableItems: List<TableItem>,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Lazy, so these are built on the first title row; every title shares one LayoutParams,
         * 36dp high and full width.
         */
        private val layoutParams by lazy { ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 36.dp) }
        private val horizontalPadding by lazy { 16.dp }

        private val backgroundColor by lazy { Color.parseColor("#FAFAFA") }
        private val textColor by lazy {
            // requireContext runs when the first title row is created, while the fragment is
            // attached.
            ContextCompat.getColor(requireContext(), R.color.brand_black)
        }

        override fun getItemCount(): Int = tableItems.size

        /**
         * Title maps to 1 and nation to 2; onCreateViewHolder treats any value other than 2 as a
         * title.
         */
        override fun getItemViewType(position: Int): Int {
            return when (tableItems[position].type) {
                TableItem.ItemType.TITLE -> 1
                TableItem.ItemType.NATION -> 2
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // getOrNull skips binding for a position outside the list instead of throwing.
            val item: TableItem? = tableItems.getOrNull(position)
            if (null != item) {
                val itemData = item.content

                if (holder is NationViewHolder) {

                    // The row is bound only when both the item type and the content class match a
                    // nation.
                    if (item.type == TableItem.ItemType.NATION && itemData is Nation) {
                        holder.view.findViewById<TextView>(R.id.spc_country_name_tv).text =
                            itemData.countryName

                        holder.view.findViewById<TextView>(R.id.spc_calling_code_tv).text =
                            itemData.callingCode

                        // The listener is set again on each bind, so a recycled row sends the code
                        // of the item it now shows.
                        holder.view.setOnClickListener {
                            setNavigationResult("callingCode", itemData.callingCode)
                            navController.popBackStack()
                        }
                    }

                } else if (holder is TitleViewHolder) {

                    if (item.type == TableItem.ItemType.TITLE && itemData is String) {
                        holder.titleView.text = itemData
                    }

                }

            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): RecyclerView.ViewHolder {
            // For example, viewType 2 inflates the nation layout and viewType 1 builds a styled
            // TextView.
            return if (viewType == 2) {
                NationViewHolder(
                    LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.sign_pcc_item_nation_c_code, parent, false)
                )
            } else {
                TitleViewHolder(
                    TextView(parent.context).apply {
                        layoutParams = this@CallingCodeAdapter.layoutParams
                        setPadding(horizontalPadding, 0, horizontalPadding, 0)
                        gravity = Gravity.CENTER_VERTICAL
                        setBackgroundColor(backgroundColor)
                        setTextColor(textColor)
                        // The size is given in raw pixels, so 16f.sp must already be a pixel
                        // value.
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f.sp)
                    }
                )
            }
        }

        /**
         * The holder keeps only the root view, so the child TextViews are looked up with
         * findViewById on every bind.
         */
        internal inner class NationViewHolder(val view: View) : RecyclerView.ViewHolder(view)

        /**
         * 需要从外部传入一个已经配置好基本样式信息的TextView
         */
        internal inner class TitleViewHolder(val titleView: TextView) : RecyclerView.ViewHolder(titleView)
    }

}
