/*
 * Dialog listing the chosen month's days with their diary totals. Days come from
 * CalendarViewModel's LiveData, observed with the view's lifecycle, and each emission sets the
 * title and replaces the adapter's list. The month picker seeds two IntRef holders from the model
 * and hands them to the picker listeners and to YearMonthPickListener for OK; cancel only closes
 * the dialog.
 */
package xxx.imrock.wq.app.diary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.observe
import androidx.recyclerview.widget.RecyclerView
import app.base.ext.tfClick
import app.base.ui.BaseDialog
import app.diary.editor.CalendarViewModel
import app.diary.editor.DayClickListener
import app.diary.editor.DaySttData
import app.diary.editor.YearMonthPickListener
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import unnamed.PickerValueListener
import xxx.imrock.wq.com.diary.MonthNumPicker
import xxx.imrock.wq.com.diary.YearNumPicker

/**
 * The journal calendar: the days of a month with their diary counts. A tap on a day hands it back
 * to the diary list under "ccDateStr"; the title opens a year and month picker.
 */
class CalendarFragment : BaseDialog() {
    /**
     * Scoped to this dialog, so loaded days outlive a configuration change.
     */
    val viewModel: CalendarViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dia_fragment_calendar, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = DaySttAdapter()
        view.findViewById<RecyclerView>(R.id.dc_days_rv).adapter = adapter
        // tfClick ignores repeat taps within 800 ms and runs in this dialog's coroutine scope.
        view.findViewById<Button>(R.id.dc_close_btn).tfClick(this) { navController.popBackStack() }
        view.findViewById<TextView>(R.id.dc_year_month_tv).tfClick(this) { showYearMonthPicker() }
        // viewLifecycleOwner drops the observer when the view is destroyed, so a recreated view
        // registers one fresh observer.
        viewModel.getDays().observe(viewLifecycleOwner) { days ->
            view.findViewById<TextView>(R.id.dc_year_month_tv).text = viewModel.getYearMonthString()
            adapter.days = days
            // Every row is rebound, since the list is replaced without a diff.
            adapter.notifyDataSetChanged()
        }
        // Fetches only when nothing is loaded yet, so a retained model is not fetched again after
        // rotation.
        if (viewModel.getDays().value == null) launch { viewModel.getDaySttDataOfCurrentYearMonth() }
    }

    private fun showYearMonthPicker() {
        val newYear = Ref.IntRef().apply { element = viewModel.year }
        val newMonth = Ref.IntRef().apply { element = viewModel.month }
        // Null parent: the dialog provides the container, so the layout root's own params are
        // ignored.
        val pickers = layoutInflater.inflate(R.layout.dia_calendar_year_month_picker, null)
        pickers.findViewById<YearNumPicker>(R.id.dc_year_np).apply {
            value = newYear.element
            setOnValueChangedListener(PickerValueListener(0, newYear))
        }
        pickers.findViewById<MonthNumPicker>(R.id.dc_month_np).apply {
            value = newMonth.element
            setOnValueChangedListener(PickerValueListener(1, newMonth))
        }
        AlertDialog.Builder(requireContext())
            .setView(pickers)
            .setNegativeButton(R.string.dia_cancel, null)
            .setPositiveButton(R.string.dia_ok, YearMonthPickListener(this, newYear, newMonth))
            .show()
    }

    /**
     * Inner, so it can call the fragment's getString.
     */
    inner class DaySttAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val baseDialog get() = this@CalendarFragment
        var days: List<DaySttData> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.dia_calendar_day_item, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val day = days[position]
            holder.itemView.findViewById<TextView>(R.id.dc_day_num_tv).text = day.day.toString()
            holder.itemView.findViewById<TextView>(R.id.dc_day_count_tv).text =
                if (day.total > 0) getString(R.string.dia_calendar_day_count_format, day.total) else ""
            // A new listener on each bind carries this row's day, so a recycled row reports its
            // current day.
            holder.itemView.setOnClickListener(DayClickListener(day, this))
        }

        override fun getItemCount() = days.size
    }
}
