package app.selvivia.androidtv.ui.screens.settings

import app.selvivia.androidtv.ui.`LibraryViewModel$special$$inlined$map$1$2`

// Passes a null value on to the library view model's mapped flow collector.
private suspend fun settingsMap2Emit(collector: `LibraryViewModel$special$$inlined$map$1$2`) {
    // Suspends, so only a coroutine or another suspend function can call this.
    collector.emit(null)
}
