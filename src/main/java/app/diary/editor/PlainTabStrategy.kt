/*
 * A TabLayoutMediator strategy that leaves every tab as created.
 */
package app.diary.editor

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * One shared instance; the tabs stay plain, they only mark the page.
 */
object PlainTabStrategy : TabLayoutMediator.TabConfigurationStrategy {
    /**
     * Sets no text or icon, whatever the position.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {}
}
