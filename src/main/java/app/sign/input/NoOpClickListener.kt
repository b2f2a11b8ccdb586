/*
 * A shared click listener whose onClick does nothing.
 */
package app.sign.input

import android.view.View

object NoOpClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        // nop
    }
}
