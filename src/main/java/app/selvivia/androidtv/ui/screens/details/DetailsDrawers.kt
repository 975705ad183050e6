package app.selvivia.androidtv.ui.screens.details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.components.GlassActionRow
import app.selvivia.androidtv.ui.components.GlassDrawer
import app.selvivia.androidtv.ui.components.GlassSelectRow

/**
 * The episode numbering choice of a series: the provider the meta names as current, marked
 * selected (the override wins), among the available ones. A pick hands the provider on.
 */
@Composable
fun EpisodeProviderDrawer(
    current: String?,
    override: String?,
    available: List<String>?,
    onSelect: (String?) -> Unit,
    onDismiss: () -> Unit,
) {
    val selected = override ?: current
    val providers = (available.orEmpty() + listOfNotNull(current, override)).distinct()
    val firstFocus = remember { FocusRequester() }
    GlassDrawer(
        onDismiss = onDismiss,
        title = stringResource(R.string.details_episode_provider),
        initialFocusRequester = firstFocus,
    ) {
        providers.forEachIndexed { index, provider ->
            GlassSelectRow(
                label = provider,
                selected = provider == selected,
                onClick = { onSelect(provider) },
                focusRequester = if (index == 0) firstFocus else null,
            )
        }
    }
}

/** The details settings drawer: one row that switches to the other details layout. */
@Composable
fun DetailsLayoutDrawer(
    switchLabel: String,
    onSwitch: () -> Unit,
    onDismiss: () -> Unit,
) {
    val firstFocus = remember { FocusRequester() }
    GlassDrawer(
        onDismiss = onDismiss,
        title = stringResource(R.string.details_settings_button),
        initialFocusRequester = firstFocus,
    ) {
        GlassActionRow(label = switchLabel, onClick = onSwitch, focusRequester = firstFocus)
    }
}
