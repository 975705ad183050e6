/*
 * Adapts a stream of stored preferences for one profile by decoding each snapshot through
 * CatalogRepositoryImpl according to classId and emitting one result to the wrapped downstream
 * collector per upstream value. Unlike the definitions and screens branches, the hubs branch adds
 * no fallback of its own.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.DEFAULT_SIDEBAR_SCREENS
import app.selvivia.androidtv.utils.AppLog

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.builtins.ListSerializer

/**
 * Maps stored preferences of a profile to hubs (classId 0), catalog definitions (classId 1)
 * or sidebar screens (any other classId) and forwards the result downstream.
 */
internal class CatalogRepositoryFlowCollector(
    private val classId: Int,
    private val collector: FlowCollector<Any?>,
    private val impl: CatalogRepositoryImpl,
    private val profileId: String
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The cast assumes upstream only emits MutablePreferences; any other value throws
        // ClassCastException before anything is emitted.
        val preferences = value as MutablePreferences
        when (classId) {
            0 -> {
                val list = impl.decodeHubs(preferences, profileId)
                collector.emit(list)
            }
            1 -> {
                val definitionsJson = preferences.get(CatalogRepositoryImpl.definitionsKey(profileId))
                var result: List<CatalogDefinition> = emptyList()
                // A missing definitions entry still emits, as an empty list, so downstream always
                // receives a value.
                if (definitionsJson != null) {
                    // Decoding errors are caught and logged rather than propagated, so malformed
                    // stored JSON also yields an empty list instead of terminating the flow.
                    val decoded = runCatching {
                        val json = impl.json
                        json.decodeFromString(
                            ListSerializer(CatalogDefinition.serializer()),
                            definitionsJson
                        )
                    }
                    decoded.exceptionOrNull()?.let {
                        AppLog.w("CatalogRepo", "Failed to decode cached definitions for $profileId: ${it.message}", null)
                    }
                    if (decoded.isSuccess) {
                        result = decoded.getOrThrow()
                    }
                }
                collector.emit(result)
            }
            else -> {
                val collection = impl.decodeScreens(preferences, profileId)
                // Fall back to the default sidebar when nothing is stored
                val screens = if (collection.isEmpty()) DEFAULT_SIDEBAR_SCREENS else collection
                collector.emit(screens)
            }
        }
    }
}
