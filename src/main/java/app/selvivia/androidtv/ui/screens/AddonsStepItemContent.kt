package app.selvivia.androidtv.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.components.GlassActionRow
import app.selvivia.androidtv.ui.screens.search.SearchLandingRow
import app.selvivia.androidtv.ui.takeover.TakeoverCardFill

/** Item content for the list of profiles whose add-ons can be copied. */
internal fun addonsStepItemContent(
    copyProfileNames: List<Profile>,
    onChoose: (Profile) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val profile = copyProfileNames[index]
    GlassActionRow(
        stringResource(R.string.profiles_copy_addons, profile.name),
        { onChoose(profile) },
        containerColor = TakeoverCardFill,
    )
}

/** Item content for the list of search suggestions. */
internal fun searchLandingItemContent(
    suggestions: List<String>,
    onChoose: (String) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val suggestion = suggestions[index]
    SearchLandingRow(suggestion, { onChoose(suggestion) }, null, null)
}
