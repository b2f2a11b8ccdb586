/*
 * Builds one shared NavOptions from ScreenAnimBlock, exposed as a static Java field.
 */
package app.base.ui

import androidx.navigation.NavOptions
import androidx.navigation.navOptions

internal object ScreenAnimations {

    @JvmField
    val screenAnimations: NavOptions = navOptions(ScreenAnimBlock)
}
