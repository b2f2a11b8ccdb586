package app.diary.filter

interface SelfNavigation {
    /**
     * This is called after the logout request to leave for the sign-in module.
     */
    fun navigateToSignModule()
}
