/*
 * Shows the catalog refresh setting of the current profile and a button that refreshes every
 * catalog now. One composable switches between the settings list and an option picker through
 * `pickerOpen`. The picker replaces the list entirely, and choosing an interval writes it through
 * the view model's `updateSettings` and closes the picker again. `refreshIntervalLabel` supplies
 * the label both for the picker's options and for the row's current value. For example, 72 is
 * shown as 3 days, while 48 stays 48 hours because it is below 72.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.shell.LocalShouldAutoFocus

/** A refresh interval's label: whole days from 72 hours on, hours below. */
@Composable
private fun refreshIntervalLabel(hours: Int): String =
    if (hours >= 72 && hours % 24 == 0) pluralStringResource(R.plurals.catalogs_refresh_every_days, hours / 24, hours / 24)
    else pluralStringResource(R.plurals.catalogs_refresh_every_hours, hours, hours)

/**
 * Settings → Catalogs: how often the profile's catalogs refresh (ProfileSettings.catalogRefreshHours,
 * stored and synced through [viewModel]) and a refresh of every catalog now. Which catalogs show
 * and in what order is the profile's configuration, edited on the web (Configuration pane).
 * The first row takes focus when [focusIndex] changes while the pane may take focus.
 */
@Composable
fun CatalogsSettingsPane(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: SettingsViewModel,
    focusIndex: Int = 0,
) {
    // The profile settings from the view model; catalogRefreshHours is read from here both for the
    // row value and for the picker's selection.
    val settings by viewModel.settings.collectAsState()
    val shouldFocus = LocalShouldAutoFocus.current
    val firstRow = remember { FocusRequester() }
    var pickerOpen by remember { mutableStateOf(false) }
    // pickerOpen is a key, so closing the picker runs this again and sends focus back to the
    // interval row once the list is composed. While the picker is open nothing is requested.
    LaunchedEffect(focusIndex, shouldFocus, pickerOpen) {
        if (shouldFocus && !pickerOpen) runCatching { firstRow.requestFocus() }
    }
    // The picker takes the pane's whole area. Each option id is the hour count as text, which
    // onSelect parses back with toInt.
    if (pickerOpen) {
        OptionPickerPane(
            title = stringResource(R.string.catalogs_refresh_interval),
            options = CATALOG_REFRESH_HOURS.map { PickerOption(it.toString(), refreshIntervalLabel(it)) },
            selectedId = settings.catalogRefreshHours.toString(),
            onSelect = { id ->
                viewModel.updateSettings { it.copy(catalogRefreshHours = id.toInt()) }
                pickerOpen = false
            },
            onBack = { pickerOpen = false },
            modifier = modifier,
        )
        // Returns early so the list is not composed under the picker.
        return
    }
    LazyColumn(modifier = modifier.fillMaxSize(), contentPadding = PaddingValues(32.dp)) {
        item { SettingSectionHeader(stringResource(R.string.settings_catalogs)) }
        item {
            // The first row carries the requester that the focus effect targets.
            SettingRow(
                title = stringResource(R.string.catalogs_refresh_interval),
                value = refreshIntervalLabel(settings.catalogRefreshHours),
                onClick = { pickerOpen = true },
                requester = firstRow,
                onMoveLeft = onBack,
            )
        }
        item {
            // Calls the view model's refresh for every catalog directly; the row holds no value of
            // its own.
            SettingRow(
                title = stringResource(R.string.catalogs_refresh_now),
                value = "",
                onClick = viewModel::refreshCatalogsNow,
                description = stringResource(R.string.catalogs_refresh_now_desc),
                onMoveLeft = onBack,
            )
        }
    }
}
