/*
 * Click listener that forwards to the sign-in main fragment.
 */
package app.sign

import android.view.View
import xxx.imrock.wq.app.sign.MainFragment

/**
 * Any click on the attached view opens the password login form.
 */
class PasswordLoginFormClickListener(private val fragment: MainFragment) : View.OnClickListener {
    /**
     * The clicked view is ignored and may be null.
     */
    override fun onClick(v: View?) {
        fragment.showPasswordLoginForm()
    }
}
