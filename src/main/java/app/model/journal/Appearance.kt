/*
 * Maps a journal cover type to its card drawable.
 */
package app.model.journal

import xxx.imrock.wq.app.journal.R

/** The card image of a journal theme (cover type 1..6); other values get theme 1's. */
fun Int.appearanceResource(): Int = when (this) {
    // Type 1, zero, negatives and values above 6 all take the else branch.
    2 -> R.drawable.jou_appearance_theme2
    3 -> R.drawable.jou_appearance_theme3
    4 -> R.drawable.jou_appearance_theme4
    5 -> R.drawable.jou_appearance_theme5
    6 -> R.drawable.jou_appearance_theme6
    else -> R.drawable.jou_appearance_theme1
}
