/*
 * Shows a bottom sheet with a three-column grid of month cards for one year, plus buttons to close
 * it and to step the year back or forward. A year step stores the new year in the view model's
 * saved state handle and then asks the view model to reload month statistics. The year label and
 * the grid only follow the view model's LiveData. The first month list builds the grid's layout
 * manager and adapter, and later lists are swapped into that same adapter. Cards for months with a
 * positive total start MonthlyCalNavigateCoroutine when clicked.
 */
package xxx.imrock.wq.app.self

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.diary.filter.MonthSttData
import app.diary.filter.MonthlyCalNavigateCoroutine
import app.diary.filter.MonthlyCalViewModel
import app.base.ui.BaseBottomSheet
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import xxx.imrock.wq.com.base.GridRecyclerView
import app.base.ext.clicks
import app.base.ext.throttleFirst

class MonthlyCalFragment : BaseBottomSheet() {

    val viewModel: MonthlyCalViewModel by viewModels()

    /**
     * When the dialog is shown, its sheet view is looked up and forced to expanded with
     * skipCollapsed, so it opens at full height and closing it skips the collapsed peek state. If
     * the view is not found, the default behaviour stays.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
            .apply {
                this.setOnShowListener {
                    val bottomSheet = findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                    bottomSheet?.let {
                        BottomSheetBehavior.from(it).apply {
                            skipCollapsed = true
                            state = BottomSheetBehavior.STATE_EXPANDED
                        }
                    }
                }
            }
    }

    /**
     * setStyle runs here, before onCreateDialog reads theme, so the dialog built there gets
     * BaseBottomSheetDialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BaseBottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.self_fragment_monthly_cal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each button's clicks are throttled to at most one per 800 ms, so quick repeated taps
        // cannot stack up several navigations or several year steps.
        requireView().findViewById<Button>(R.id.smc_cancel_slide_btn)
            .clicks()
            .throttleFirst(800L)
            .onEach { navController.navigateUp() }
            .launchIn(this)

        requireView().findViewById<Button>(R.id.smc_year_backward_btn)
            .clicks()
            .throttleFirst(800L)
            .onEach { launch {
                // The new year is derived from viewModel.currentYear (year N becomes N - 1) and
                // stored under "currentYear" before the fetch is called.
                viewModel.savedStateHandle.set("currentYear", viewModel.currentYear - 1)
                viewModel.getMonthSttDataOfCurrentYear()
            } }
            .launchIn(this)

        requireView().findViewById<Button>(R.id.smc_year_forward_btn)
            .clicks()
            .throttleFirst(800L)
            .onEach { launch {
                // Mirror of the backward step: year N becomes N + 1 before the fetch.
                viewModel.savedStateHandle.set("currentYear", viewModel.currentYear + 1)
                viewModel.getMonthSttDataOfCurrentYear()
            } }
            .launchIn(this)

        viewModel
            .currentYearStr
            .observe(
                this@MonthlyCalFragment.viewLifecycleOwner
            ) { requireView().findViewById<TextView>(R.id.smc_current_year_tv).text = it }

        // A null adapter marks the first list delivered to this view. Later lists take the else
        // branch and reuse the existing adapter.
        viewModel
            .monthSttLiveData
            .observe(this@MonthlyCalFragment.viewLifecycleOwner) {


                if (
                    requireView().findViewById<GridRecyclerView>(R.id.smc_month_card_grid_rv)
                        .adapter == null
                ) {
                    requireView().findViewById<GridRecyclerView>(R.id.smc_month_card_grid_rv)
                        .apply {
                            this.layoutManager =
                                androidx.recyclerview.widget.GridLayoutManager(
                                    requireContext(),
                                    3
                                )

                            // The adapter keeps this first list. Later updates replace its
                            // monthDataList instead of building a new adapter.
                            adapter = MonthCardAdapter(it)

                            // 设置列表动画
                            layoutAnimation =
                                AnimationUtils.loadLayoutAnimation(
                                    requireContext(),
                                    R.anim.base_gla_item_scale_in_random
                                )
                            scheduleLayoutAnimation()
                        }
                } else {
                    requireView().findViewById<GridRecyclerView>(R.id.smc_month_card_grid_rv)
                        .apply {
                            // The cast is safe-checked. If the adapter is some other type, the
                            // data is not updated, but the layout animation still runs again.
                            val adapter = this.adapter as? MonthCardAdapter
                            adapter?.monthDataList = it
                            // Every card is rebound, so each card's alpha and click handling are
                            // recomputed from the new totals.
                            adapter?.notifyDataSetChanged()
                            scheduleLayoutAnimation()
                        }

                }

            }

        // Loads the data for whatever year the view model holds when the view is created.
        launch {
            viewModel.getMonthSttDataOfCurrentYear()
        }
    }

    /**
     * This is an inner class so that binding can use the fragment as the coroutine scope and pass
     * the fragment to MonthlyCalNavigateCoroutine.
     */
    inner class MonthCardAdapter(monSttDataList: List<MonthSttData>): RecyclerView.Adapter<MonthCardAdapter.MonthCardViewHolder>() {
        inner class MonthCardViewHolder(val view: View): RecyclerView.ViewHolder(view)

        var monthDataList: List<MonthSttData> = monSttDataList

        override fun getItemCount(): Int {
            return monthDataList.size
        }

        override fun onBindViewHolder(
            holder: MonthCardViewHolder,
            position: Int
        ) {
            // getOrNull leaves a card untouched if its position is past the end of the current
            // list.
            val monthData = monthDataList.getOrNull(position)
            monthData?.let {
                holder.view.findViewById<TextView>(R.id.smc_g_item_month_tv).text = it.month.toString()

                // Only months with a total above zero hand their month back to my writings. They are drawn at 0.4
                // alpha, and empty months are dimmed to 0.1.
                if (it.total > 0) {
                    holder.view
                        .clicks()
                        .throttleFirst(800L)
                        .onEach { _ ->
                            launch {
                                // The click starts MonthlyCalNavigateCoroutine with the fragment,
                                // this month's data, the adapter and the holder, and then invokes
                                // it with the card view.
                                MonthlyCalNavigateCoroutine(this@MonthlyCalFragment, it, this@MonthCardAdapter, holder)(holder.view)
                            }
                        }
                        .launchIn(this@MonthlyCalFragment)
                    holder.view
                        .findViewById<TextView>(R.id.smc_g_item_month_tv)
                        .alpha = 0.4f
                } else {
                    // A recycled holder may have been bound before to a month with a total, so any
                    // click listener it still has is removed here.
                    holder.view.setOnClickListener(null)
                    holder.view
                        .findViewById<TextView>(R.id.smc_g_item_month_tv)
                        .alpha = 0.1f
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MonthCardViewHolder {
            // The layout is inflated without attaching it to the parent, because RecyclerView
            // attaches item views itself.
            return MonthCardViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.self_cal_grid_item_month, parent, false)
            )
        }

    }
}
