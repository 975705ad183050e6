package app.selvivia.androidtv.ui.screens.search

/**
 * Carga inicial de la búsqueda, sin forzar refresco.
 */
internal fun initializeSearch(viewModel: SearchViewModel) {
    // Non-forced load. A caller that needs a refresh calls initialize itself.
    viewModel.initialize(force = false)
}
