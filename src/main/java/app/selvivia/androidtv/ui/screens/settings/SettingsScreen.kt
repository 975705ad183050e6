package app.selvivia.androidtv.ui.screens.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmarks
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.FilterAlt
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.ViewList
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.Job
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.ListItem
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.Profile
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.withResumed
import app.selvivia.androidtv.domain.model.getProviderSyncSettings
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.WatchlistViewModel
import app.selvivia.androidtv.ui.rememberSelviViaContainerViewModelFactory
import app.selvivia.androidtv.ui.SettingsFocusState
import app.selvivia.androidtv.ui.shell.LocalContentFocusRequester
import app.selvivia.androidtv.ui.shell.LocalNavRailPadding
import app.selvivia.androidtv.ui.shell.LocalShouldAutoFocus

/** The settings categories of the left-hand list, in their order; each opens one pane. */
enum class SettingsCategory(val titleRes: Int, val icon: ImageVector) {
    Playback(R.string.settings_playback, Icons.Default.PlayCircle),
    Device(R.string.settings_device, Icons.Default.Tv),
    Interface(R.string.settings_interface, Icons.Default.Dashboard),
    Catalogs(R.string.settings_catalogs, Icons.Default.ViewList),
    Addons(R.string.settings_addons, Icons.Default.Extension),
    Watchlists(R.string.settings_watchlists, Icons.Default.Bookmarks),
    Configuration(R.string.settings_configuration, Icons.Default.QrCode2),
    Profile(R.string.nav_profile, Icons.Default.Person),
    ContentFilters(R.string.filters_nav_header, Icons.Default.FilterAlt),
}

/**
 * The settings route: the category list on the left, the selected category's pane on the right.
 * Focus moves into the pane with a click or the right arrow on a category and back with Back or
 * the pane's left edge. The selected category and the pane's focused row are kept in [focusModel],
 * so returning to settings restores them. The profile callbacks edit, lock and remove the active
 * profile from its pane.
 */
@Composable
fun SettingsScreen(
    settingsModel: SettingsViewModel,
    focusModel: FocusStateViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    onUpdateProfile: (Profile) -> Unit = {},
    onSetPin: (profileId: String, pin: String, onResult: (Boolean) -> Unit) -> Unit = { _, _, done -> done(false) },
    onRemovePin: (profileId: String, onResult: (Boolean) -> Unit) -> Unit = { _, done -> done(false) },
    onRemoveProfile: (Profile) -> Unit = {},
    watchlistModel: WatchlistViewModel = viewModel(factory = rememberSelviViaContainerViewModelFactory()),
) {
    val saved = remember { focusModel._settingsLiveState.value }
    val categories = SettingsCategory.entries
    var selected by remember { mutableStateOf(categories.getOrElse(saved.categoryIndex) { categories.first() }) }
    var paneKey by remember { mutableStateOf(saved.detailPaneKey) }
    // True while focus belongs to the pane; the pane only grabs focus then.
    var paneActive by remember { mutableStateOf(false) }
    var paneFocusIndex by remember { mutableIntStateOf(0) }
    // Set once the PIN was entered for the content filters, for as long as settings stay open.
    var filtersUnlocked by remember { mutableStateOf(false) }
    val rowRequesters = remember { categories.associateWith { FocusRequester() } }
    val shouldAutoFocus = LocalShouldAutoFocus.current
    // The rail's end-ward arrow moves focus here: onto the selected category.
    val contentFocusRequester = LocalContentFocusRequester.current
    val profile by settingsModel.activeProfile.collectAsState()

    fun saveFocus(category: SettingsCategory, key: String?) {
        focusModel._settingsLiveState.value = SettingsFocusState(key, categories.indexOf(category))
    }
    val leavePane: () -> Unit = {
        paneActive = false
        runCatching { rowRequesters.getValue(selected).requestFocus() }
    }
    val enterPane: () -> Unit = {
        paneActive = true
        paneFocusIndex++
    }

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Only once settings is the resumed route: a screen that replaced it, while settings fades out, keeps its focus.
    LaunchedEffect(shouldAutoFocus) {
        if (shouldAutoFocus && !paneActive) runCatching { lifecycle.withResumed { rowRequesters.getValue(selected).requestFocus() } }
    }
    // Back leaves the pane for the category list, then the screen.
    BackHandler(onBack = { if (paneActive) leavePane() else onBack() })

    // The screen starts beside the rail, as the other screens do.
    Row(modifier = modifier.fillMaxSize().padding(start = LocalNavRailPadding.current)) {
        Column(modifier = Modifier.width(300.dp).fillMaxHeight().padding(top = 32.dp)) {
            Text(
                text = stringResource(R.string.nav_settings),
                style = MaterialTheme.typography.headlineMedium,
                modifier = Modifier.padding(start = 24.dp, bottom = 16.dp),
            )
            LazyColumn(
                state = rememberLazyListState(),
                contentPadding = PaddingValues(horizontal = 16.dp),
                // Left out of a pane row that has no way back of its own leaves the pane for its category.
                modifier = Modifier.focusProperties { onEnter = { if (paneActive && requestedFocusDirection == FocusDirection.Left) leavePane() } }.focusGroup(),
            ) {
                items(categories.size) { index ->
                    val category = categories[index]
                    val select = {
                        if (selected != category) {
                            selected = category
                            paneKey = null
                        }
                        saveFocus(category, paneKey)
                    }
                    SettingsCategoryRow(
                        category = category,
                        isSelected = category == selected,
                        onClick = { select(); enterPane() },
                        // Focus that falls here while the pane holds it (its focused row left for a picker or
                        // drill-in) must not swap the pane out.
                        onFocused = { if (!paneActive) select() },
                        onMoveIntoPane = enterPane,
                        modifier = Modifier.focusRequester(rowRequesters.getValue(category))
                            .then(if (category == selected) Modifier.focusRequester(contentFocusRequester) else Modifier),
                    )
                }
            }
        }
        Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
            CompositionLocalProvider(LocalShouldAutoFocus provides (shouldAutoFocus && paneActive)) {
                when (selected) {
                    SettingsCategory.Playback -> PlaybackSettingsPane(
                        onBack = leavePane,
                        model = settingsModel,
                        initialFocusIndex = paneFocusIndex,
                        focusKey = paneKey.orEmpty(),
                        onFocusedKey = { key ->
                            paneKey = key
                            saveFocus(selected, key)
                        },
                        onPickerOpenChange = {},
                    )
                    SettingsCategory.Device -> DeviceSettingsPane(onBack = leavePane, viewModel = settingsModel, focusIndex = paneFocusIndex)
                    SettingsCategory.Interface -> InterfaceSettingsPane(onBack = leavePane, viewModel = settingsModel, focusIndex = paneFocusIndex)
                    SettingsCategory.Catalogs -> CatalogsSettingsPane(onBack = leavePane, viewModel = settingsModel, focusIndex = paneFocusIndex)
                    SettingsCategory.Watchlists -> profile?.let { active ->
                        WatchlistsSettingsPane(leavePane, watchlistModel, getProviderSyncSettings(active), focusIndex = paneFocusIndex)
                    }
                    SettingsCategory.Configuration -> profile?.let { active ->
                        ConfigurationSettingsPane(active.profileKey, active.traktConnected || active.mdblistConnected)
                    }
                    SettingsCategory.Addons -> profile?.let { active ->
                        AddonsSettingsPane(
                            profileKey = active.profileKey,
                            onBack = leavePane,
                            focusIndex = paneFocusIndex,
                        )
                    }
                    SettingsCategory.Profile -> profile?.let { active ->
                        ProfileSettingsPane(
                            profile = active,
                            onUpdateProfile = onUpdateProfile,
                            onSetPin = { pin, done -> onSetPin(active.id, pin, done) },
                            onRemovePin = { done -> onRemovePin(active.id, done) },
                            onRemoveProfile = onRemoveProfile,
                            onBack = leavePane,
                            focusIndex = paneFocusIndex,
                        )
                    }
                    SettingsCategory.ContentFilters -> profile?.let { active ->
                        ContentFiltersSettingsPane(
                            pinRequired = active.hasPinSet && !filtersUnlocked,
                            onPinVerified = { filtersUnlocked = true },
                            onDismiss = leavePane,
                            focusIndex = paneFocusIndex,
                        )
                    }
                }
            }
        }
    }
}

/** One category of the left-hand list; the right arrow, like a click, moves into its pane. */
@Composable
fun SettingsCategoryRow(
    category: SettingsCategory,
    isSelected: Boolean,
    onClick: () -> Unit,
    onFocused: () -> Unit,
    onMoveIntoPane: () -> Unit,
    modifier: Modifier = Modifier,
) {
    ListItem(
        selected = isSelected,
        onClick = onClick,
        headlineContent = { Text(stringResource(category.titleRes)) },
        leadingContent = { Icon(category.icon, contentDescription = null) },
        modifier = modifier
            .onFocusChanged { if (it.isFocused) onFocused() }
            .onPreviewKeyEvent(
                // The list has no reordering or long press: no move callback, no long-click.
                SettingsCategoryRowKeyHandler(
                    Key.DirectionRight, category, onMoveIntoPane, true, null, true, null,
                    rememberCoroutineScope(), remember { mutableStateOf<Job?>(null) },
                ),
            ),
    )
}
