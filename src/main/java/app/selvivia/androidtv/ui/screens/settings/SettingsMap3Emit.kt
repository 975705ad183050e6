package app.selvivia.androidtv.ui.screens.settings

import app.selvivia.androidtv.ui.`LibraryViewModel$special$$inlined$map$1$2`

// Passes a null value on to the library view model's mapped flow collector.
private suspend fun settingsMap3Emit(collector: `LibraryViewModel$special$$inlined$map$1$2`) {
    // Compiles only because this collector's emit accepts a nullable value.
    collector.emit(null)
}
