/*
 * Hides the given CloseableInputView on any click, whichever view was clicked.
 */
package app.headfoot

import android.view.View
import xxx.imrock.wq.com.base.CloseableInputView

class CloseInputClickListener(val view: CloseableInputView)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        view.hide()
    }

}
