/*
 * Each call creates a new timer for the widget that runs 60,000 ms and ticks every 1,000 ms.
 */
package app.sign.input

import android.content.Context
import xxx.imrock.wq.app.sign.widget.SmsTxtCodeInputWidget

class SmsCountdownFactory(val widget: SmsTxtCodeInputWidget, val context: Context) :
    () -> SmsCountdownTimer {

    override fun invoke(): SmsCountdownTimer {
        return SmsCountdownTimer(this, 60 * 1000, 1000)
    }
}
