/*
 * Toast helpers: showRootText passes a server message to the Context.toast extension, which shows
 * it briefly.
 */
package app.base.ext

import android.app.Activity
import android.content.Context
import android.widget.Toast

/** The activity most recently created. */
var currentActivity: Activity? = null

/**
 * Always the short duration.
 */
fun Context.toast(text: CharSequence) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

/** Shows a message of the server to the user. */
fun showRootText(activity: Activity, text: String) = activity.toast(text)
