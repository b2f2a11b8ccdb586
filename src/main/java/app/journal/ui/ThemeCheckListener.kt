/*
 * Maps the checked theme radio button in a member-list header to a theme number from 1 to 6. It
 * launches newThemeCheckedCoroutine on the fragment when no journal is loaded or the theme differs
 * from the current one.
 */
package app.journal.ui

import android.widget.RadioGroup
import app.model.journal.Journal
import kotlinx.coroutines.launch
import xxx.imrock.wq.app.journal.DetailFragment
import xxx.imrock.wq.app.journal.R

internal class ThemeCheckListener(
    private val owner: DetailFragment.MemberAdapter.HeaderViewHolder,
    journal: Journal
): RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Any other id, including -1 when the group's check is cleared, maps to theme 1.
        val newThemeId = when (checkedId) {
            R.id.d_theme6_radio_btn -> 6
            R.id.d_theme5_radio_btn -> 5
            R.id.d_theme4_radio_btn -> 4
            R.id.d_theme3_radio_btn -> 3
            R.id.d_theme2_radio_btn -> 2
            else -> 1
        }

        with (owner.adapter) {
            val journal = fragment.getJournalViewModel().journal.value

            // the fragment itself is the coroutine scope
            if (journal == null || newThemeId != journal.themeId) {
                fragment.launch { newThemeCheckedCoroutine(owner, newThemeId) }
            }
        }
    }
}
