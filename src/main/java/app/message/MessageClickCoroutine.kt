/*
 * Opens a message's URI with the shared screen animations when its item is clicked.
 */
package app.message

import android.net.Uri
import android.view.View
import app.base.ui.ScreenAnimations
import xxx.imrock.wq.app.MessageFragment

class MessageClickCoroutine(
    private val holder: MessageFragment.MessageAdapter.MessageViewHolder,
    private val message: Message
) {

    suspend operator fun invoke(view: View) {
        // The nav controller comes from the fragment that owns the holder's adapter.
        holder.adapter.fragment.navController.navigate(
            Uri.parse(message.uriStr),
            ScreenAnimations.screenAnimations
        )
    }
}
