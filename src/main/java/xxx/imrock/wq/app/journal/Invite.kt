/*
 * Builds a deep link from a journal's name and invite code and navigates to it with the app's
 * shared screen animations.
 */
package xxx.imrock.wq.app.journal

import android.net.Uri
import androidx.navigation.NavController
import app.base.ui.ScreenAnimations

/** Opens the invite card of the journal [name] with invite code [code] (the share module's screen). */
fun navigateToInvite(navController: NavController, name: String, code: String) {
    navController.navigate(
        Uri.parse("weiq://app.share/jou?name=${Uri.encode(name)}&code=${Uri.encode(code)}"),
        ScreenAnimations.screenAnimations
    )
}
