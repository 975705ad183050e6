package app.selvivia.androidtv.data

/** State of a download followed by its install. */
sealed class DownloadState {
    data object Idle : DownloadState()
    data class Downloading(val progress: Float) : DownloadState()
    /**
     * Carries no progress value, unlike Downloading.
     */
    data object Installing : DownloadState()
    data class Error(val message: String) : DownloadState()
}
