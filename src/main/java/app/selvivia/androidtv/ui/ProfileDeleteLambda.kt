/*
 * Sends the app to the board, clearing the back stack with single-top launching, and then asks
 * AppViewModel to delete the given profile; both classId branches take identical steps.
 */
package app.selvivia.androidtv.ui

/**
 * Deletes a profile after navigating back to the board.
 */
class ProfileDeleteLambda(
    val controller: RootPreservingNavHostController,
    val model: AppViewModel,
    val classId: Int,
) : Function1<String, Unit> {
    override fun invoke(profileId: String) {
        when (classId) {
            0 -> {
                // Navigation runs before deletion, so the screen showing the profile is left
                // first.
                controller.navigate("board") { popUpTo(0); launchSingleTop = true }
                model.deleteProfile(profileId)
            }
            else -> {
                controller.navigate("board") { popUpTo(0); launchSingleTop = true }
                model.deleteProfile(profileId)
            }
        }
    }
}
