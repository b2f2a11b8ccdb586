package app.diary.filter

import app.base.ext.currentActivity

interface SelfNavigation {
    /**
     * This is called after the logout request to leave for the sign-in module.
     */
    fun navigateToSignModule()
}

/** The self module's way out: the running MainActivity, which implements [SelfNavigation]. */
val selfModuleNavigation: SelfNavigation get() = currentActivity as SelfNavigation
