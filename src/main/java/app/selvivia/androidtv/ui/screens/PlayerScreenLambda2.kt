/*
 * Recomposes PlayerScreen with the arguments captured at construction, as a function object the
 * Compose runtime calls with a composer and a bitmask.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack

import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.ui.player.PlayerLibraryViewModel
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel

internal class PlayerScreenLambda2(
    val contentId: String?,
    val title: String?,
    val addonRepository: AddonRepository?,
    val metaRepository: MetaRepository?,
    val onBack: () -> Unit,
    val onSelect: (Any?) -> Unit,
    val settingsViewModel: SettingsViewModel,
    val libraryViewModel: PlayerLibraryViewModel,
    altFlags: Int,
    classId: Int
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(
        composer: GapComposer,
        changed: Int
    ) {
        // The incoming changed value is not used. Instead a fixed value run through
        // Stack.updateChangedFlags is passed, so PlayerScreen receives the same flags on every
        // call whatever the caller sends.
        PlayerScreen(
            contentId = contentId,
            title = title,
            addonRepository = addonRepository,
            metaRepository = metaRepository,
            onBack = onBack,
            onSelect = onSelect,
            settingsViewModel = settingsViewModel,
            libraryViewModel = libraryViewModel,
            composer = composer,
            changed = Stack.updateChangedFlags(2101761)
        )
    }
}
