package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.model.MdblistSyncSettings
import app.selvivia.androidtv.domain.model.SimklSyncSettings
import app.selvivia.androidtv.domain.model.TraktSyncSettings

/**
 * Connection state, username and sync settings of each sync provider.
 */
data class ProviderSyncState(
    val traktConnected: Boolean,
    val traktUsername: String?,
    val traktSyncSettings: TraktSyncSettings?,
    val mdblistConnected: Boolean,
    val mdblistUsername: String?,
    val mdblistSyncSettings: MdblistSyncSettings?,
    val simklConnected: Boolean,
    val simklUsername: String?,
    val simklSyncSettings: SimklSyncSettings?,
)
