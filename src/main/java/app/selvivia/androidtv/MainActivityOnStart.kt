/*
 * Logs diagnostics for the container's meta, catalog content and hub discover caches, in that
 * order.
 */
package app.selvivia.androidtv

import app.selvivia.androidtv.data.logDiagnostics

suspend fun mainActivityOnStart(container: TvAppContainer) {
    container.metaCacheStore.logDiagnostics()
    container.catalogContentCacheStore.logDiagnostics()
    container.hubDiscoverCacheStore.logDiagnostics()
}
