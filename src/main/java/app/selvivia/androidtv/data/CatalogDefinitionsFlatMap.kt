package app.selvivia.androidtv.data

import kotlinx.coroutines.flow.FlowCollector

/**
 * flatMapLatest transform: for each upstream value, collects the catalog
 * definitions store through the matching map collector.
 */
internal class CatalogDefinitionsFlatMap(private val impl: CatalogRepositoryImpl, private val classId: Int) {
    suspend fun invoke(collector: FlowCollector<Any?>, value: String) {
        // Variant handed on to the map collector
        val id = when (classId) {
            // classId 0 selects variant 1, classId 1 selects variant 2, and any other classId
            // selects 0.
            0 -> 1
            1 -> 2
            else -> 0
        }
        // collect suspends while the store keeps emitting, so it ends only when flatMapLatest
        // cancels it for a newer upstream value.
        impl.context.catalogDefinitionDataStore.data.collect(CatalogRepositoryImplHubsMapCollector(collector, impl, value, id))
    }
}
