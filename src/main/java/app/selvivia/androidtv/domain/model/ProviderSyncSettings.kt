package app.selvivia.androidtv.domain.model

/** Sync settings for each provider. */
data class ProviderSyncSettings(
    val trakt: TraktSyncSettings?,
    val mdblist: MdblistSyncSettings?,
    val simkl: SimklSyncSettings?
)
