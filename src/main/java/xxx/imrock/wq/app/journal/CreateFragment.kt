/*
 * Journal-creation screen: the create button is enabled only for a non-blank name, and a tap
 * stores the trimmed name and the chosen theme in CreateViewModel before running
 * CreateJournalCoroutine.
 */
package xxx.imrock.wq.app.journal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import androidx.fragment.app.viewModels
import app.base.ext.tfClick
import app.base.ext.textChangesFlow
import app.base.ext.collectIn
import app.base.ui.BaseFragment
import app.journal.ui.CreateJournalCoroutine
import app.journal.ui.CreateViewModel

/**
 * 新建日记本: a name and one of the six themes; the new journal then shows on the home pager.
 */
class CreateFragment : BaseFragment() {
    internal val viewModel: CreateViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.jou_fragment_create, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val nameInput = view.findViewById<EditText>(R.id.jc_name_input_et)
        val createButton = view.findViewById<Button>(R.id.jc_create_btn)
        view.findViewById<Button>(R.id.jc_top_cancel_back_btn).tfClick(this) { navController.popBackStack() }
        // Whitespace-only names keep the button disabled; the check runs on every emitted text.
        nameInput.textChangesFlow().collectIn(this) { createButton.isEnabled = it.isNotBlank() }
        createButton.tfClick(this) {
            val themes = view.findViewById<RadioGroup>(R.id.jc_theme_radio_group)
            // The theme is the checked button's index plus one, so the third gives 3. With none
            // checked, findViewById(-1) finds nothing, indexOfChild returns -1, and the sum is 0.
            val theme = themes.indexOfChild(themes.findViewById(themes.checkedRadioButtonId)) + 1
            // coerceAtLeast turns that 0 into theme 1.
            viewModel.setInput(nameInput.text.toString().trim(), theme.coerceAtLeast(1))
            CreateJournalCoroutine(this).run()
        }
    }

    /** The server made the journal: back to the home pager, which shows it. */
    fun onJournalCreated() {
        navController.popBackStack()
    }
}
