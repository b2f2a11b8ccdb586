package app.base.ext

import android.widget.TextView
import app.base.ui.TextChangesFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Emits the current text, then the text after each change, while collected. */
fun TextView.textChangesFlow(): Flow<CharSequence> = callbackFlow { TextChangesFlow(this@textChangesFlow) }
