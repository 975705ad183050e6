package app.selvivia.androidtv.ui.player

/** Outcome of matching the display mode to a video's frame rate. */
sealed interface DisplayModeResult {
    /** A compatible display mode was found and applied. */
    data object Applied : DisplayModeResult

    /** The current mode already suits the frame rate. */
    data object AlreadyCompatible : DisplayModeResult

    /** No supported display mode satisfies the content's requirements. */
    data object NoCompatibleMode : DisplayModeResult
}
