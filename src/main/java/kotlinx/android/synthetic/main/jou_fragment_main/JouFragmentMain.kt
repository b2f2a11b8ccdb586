/*
 * Typed view accessors for the journal home layout, defined on every Fragment and backed by
 * SyntheticViews.find.
 */
package kotlinx.android.synthetic.main.jou_fragment_main

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import xxx.imrock.wq.app.journal.R

// The views of R.layout.jou_fragment_main, looked up in the fragment's view on each read.
val Fragment.jm_journals_view_pager get() = SyntheticViews.find<ViewPager2>(this, R.id.jm_journals_view_pager)
/**
 * Null before the view exists and after it is destroyed; the type is a platform type, so a null
 * only throws where a member is used.
 */
val Fragment.jm_page_refresher_srl get() = SyntheticViews.find<SwipeRefreshLayout>(this, R.id.jm_page_refresher_srl)
val Fragment.jm_new_msg_dot_iv get() = SyntheticViews.find<ImageView>(this, R.id.jm_new_msg_dot_iv)
val Fragment.jm_local_date_time_tv get() = SyntheticViews.find<TextView>(this, R.id.jm_local_date_time_tv)
/**
 * Typed as View, so only View members are reachable without a cast.
 */
val Fragment.jm_nav_self_module_btn get() = SyntheticViews.find<View>(this, R.id.jm_nav_self_module_btn)
val Fragment.jm_nav_messages_btn get() = SyntheticViews.find<View>(this, R.id.jm_nav_messages_btn)
/**
 * Visibility set on a constraint Group applies to every view it references.
 */
val Fragment.jm_notice_tip_v_group get() = SyntheticViews.find<Group>(this, R.id.jm_notice_tip_v_group)
val Fragment.jm_notice_tip_close_btn get() = SyntheticViews.find<View>(this, R.id.jm_notice_tip_close_btn)
val Fragment.jm_notice_enable_tip_tv get() = SyntheticViews.find<TextView>(this, R.id.jm_notice_enable_tip_tv)
