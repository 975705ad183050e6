package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

import app.selvivia.androidtv.domain.model.Hub
import app.selvivia.androidtv.domain.model.SidebarScreen
import app.selvivia.androidtv.utils.AppLog

import kotlinx.serialization.encodeToString

/**
 * Preference edits that change the view type of one stored sidebar screen
 * (classId 0) or one stored hub (any other classId).
 */
internal class CatalogViewTypeUpdate(
    private val impl: CatalogRepositoryImpl,
    private val profileId: String,
    private val screenId: Int,
    private val viewType: String,
    private val classId: Int,
) {
    /**
     * Only classId 0 edits screens; every other value, including negative ones, edits hubs,
     * matching screenId against hub ids.
     */
    fun invoke(p: MutablePreferences) {
        when (classId) {
            0 -> updateScreenViewType(p)
            else -> updateHubViewType(p)
        }
    }

    private fun updateScreenViewType(p: MutablePreferences) {
        val screens = impl.decodeScreens(p, profileId)
        // Skip when the screen is not stored, leaving the stored screens untouched.
        if (screens.isEmpty() || screens.none { it.id == screenId }) {
            AppLog.w(
                "CatalogRepo",
                "updateScreenViewType: screen $screenId not stored for $profileId — skipping",
                null,
            )
            return
        }
        // Only viewType changes, on every screen whose id matches, duplicates included; order and
        // all other fields are written back as decoded.
        p[CatalogRepositoryImpl.screensKey(profileId)] = impl.json.encodeToString(
            screens.map { if (it.id == screenId) it.copy(viewType = viewType) else it },
        )
    }

    private fun updateHubViewType(p: MutablePreferences) {
        // The hub list is decoded from the same preferences being edited, so the write below sees
        // any earlier changes in this edit.
        val hubs = impl.decodeHubs(p, profileId)
        // Same guard as updateScreenViewType; a missing hub must
        // not change the other stored hub definitions.
        if (hubs.isEmpty() || hubs.none { it.id == screenId }) {
            AppLog.w(
                "CatalogRepo",
                "updateHubDetailViewType: hub $screenId not stored for $profileId — skipping",
                null,
            )
            return
        }
        // Edit the matching row in place, keeping every other hub as stored.
        p[CatalogRepositoryImpl.hubsKey(profileId)] = impl.json.encodeToString(
            hubs.map { if (it.id == screenId) it.copy(detailViewType = viewType) else it },
        )
    }
}
