package app.selvivia.androidtv

/**
 * Logs the three cache stores one after another, not concurrently.
 */
suspend fun mainActivityOnStart(container: AppContainer) {
    container.metaCacheStore.logDiagnostics()
    container.catalogContentCacheStore.logDiagnostics()
    container.hubDiscoverCacheStore.logDiagnostics()
}
