package app.selvivia.androidtv.playback

// ===================================================================================
// STATES
// ===================================================================================

/**
 * State of an addon action, carrying the addon's name and how the action closes.
 */
sealed interface AddonActionState {
    /**
     * Every state carries both the addon name and the close mode, so callers can read them without
     * first checking for Done or Loading.
     */
    val addonName: String
    val closeMode: AddonActionCloseMode

    /**
     * Addon action has completed.
     */
    data class Done(
        override val addonName: String,
        override val closeMode: AddonActionCloseMode,
    ) : AddonActionState

    /**
     * Addon action is in progress.
     */
    data class Loading(
        override val addonName: String,
        override val closeMode: AddonActionCloseMode,
    ) : AddonActionState
}
