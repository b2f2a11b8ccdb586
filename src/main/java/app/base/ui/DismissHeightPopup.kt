/*
 * Closes the height provider's popup by calling its dismiss method.
 */
package app.base.ui

import xxx.imrock.wq.app.base.SoftInputKeyboard

internal suspend fun dismissHeightPopup(provider: SoftInputKeyboard.HeightProvider) {
    provider.dismiss()
}
