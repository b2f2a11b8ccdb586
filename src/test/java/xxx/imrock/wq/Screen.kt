/*
 * Reads and drives the running app for tests. It finds the nav host in the activity, reports the
 * current destination, collects the texts of visible views and looks up shown views by id. idle
 * and waitFor step the paused main looper while also sleeping on the real clock, so work on
 * background threads can finish and post its results. Tests read view, texts and destinationId
 * after one of these two has let the UI settle.
 */
package xxx.imrock.wq

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import xxx.imrock.wq.app.R

/** What a user of the running app sees, read from the activity's nav host. */
class Screen(private val activity: FragmentActivity) {
    /**
     * Looked up again on every access, so it follows the activity's current fragments.
     */
    private val host get() = activity.supportFragmentManager.findFragmentById(R.id.app_main_nav_host_fcv) as NavHostFragment
    val navController: NavController get() = host.navController
    val destinationId get() = navController.currentDestination?.id
    val destination get() = navController.currentDestination?.label?.toString()

    /** The texts shown by the visible views of every fragment on screen, dialogs included. */
    val texts: List<String>
        get() = host.childFragmentManager.fragments.mapNotNull { it.view }.flatMap { textsOf(it) }

    /**
     * Walks the view tree depth first, and a hidden view cuts off its whole subtree. A TextView
     * (buttons and edit fields included) gives its text and hint with blanks dropped, so an empty
     * field with a hint yields just the hint.
     */
    fun textsOf(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString(), view.hint?.toString().orEmpty()).filter { it.isNotBlank() }
        else -> emptyList()
    }

    /**
     * Searches fragments newest first, so a dialog's view wins over the same id in the screen
     * below. Views that are not shown are skipped, and if nothing matches, firstNotNullOf throws
     * NoSuchElementException.
     */
    fun <T : View> view(id: Int): T = host.childFragmentManager.fragments.asReversed()
        .firstNotNullOf { it.view?.findViewById<T>(id)?.takeIf { v -> v.isShown } }

    override fun toString() = "[$destination] ${texts.joinToString(" | ")}"

    /** Lets the main looper run for [millis] ms, and waits for the app's background work. */
    fun idle(millis: Long = 0) {
        // Runs twenty slices of millis / 20 + 1 ms of looper time, each followed by 10 ms of real
        // sleep. For example, idle(1000) advances 1020 ms of looper time and gives background
        // threads at least 200 ms. The final idle() runs whatever is due at the new time.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 20 + 1))
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until [done] holds (background calls to the stub server take a while). */
    fun waitFor(what: String, done: () -> Boolean) {
        // Allows ten seconds of real time. Each turn sleeps 20 ms and advances the looper 20 ms,
        // and on timeout check throws IllegalStateException naming what was awaited and the
        // current screen.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; screen: $this" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }
}
