/*
 * Shows a collection as rows of posters under a hero area for the focused item, with a save chip
 * when the collection can be saved. CollectionViewModel loads the collection by id and supplies
 * the rows, the focused item, the saved flag and errors. The focus position lives in a
 * MutableStateFlow per collection id inside FocusStateViewModel. Each poster focus updates that
 * flow, and it is copied into savedStateHandle only when a poster is opened, so returning restores
 * the row and poster. A key handler moves focus between the poster rows and the save chip with up
 * and down.
 */
package app.selvivia.androidtv.ui.screens.collection

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.selvivia.androidtv.R
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.ScreenFocusState
import app.selvivia.androidtv.ui.components.Chip
import app.selvivia.androidtv.ui.components.GlassErrorBanner
import app.selvivia.androidtv.ui.components.ListHeroBackground
import app.selvivia.androidtv.ui.components.ListHeroContentBlock
import app.selvivia.androidtv.ui.components.PosterRow
import app.selvivia.androidtv.ui.components.ProvideTvPivotOffset
import app.selvivia.androidtv.ui.components.rememberRateGatedHero
import app.selvivia.androidtv.ui.focus.focusTrampoline
import app.selvivia.androidtv.ui.focus.initialFocus
import app.selvivia.androidtv.ui.focus.rememberInitialFocus
import app.selvivia.androidtv.ui.shell.LocalContentFocusRequester
import app.selvivia.androidtv.ui.shell.LocalNavRailPadding
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

// Moved from androidx/core/os/BundleKt.kt (library-named file).

@Composable
fun CollectionScreen(
    collectionId: String,
    onOpenDetails: (String, String, String?) -> Unit,
    focusStateViewModel: FocusStateViewModel,
    modifier: Modifier = Modifier,
    providerSyncSettings: ProviderSyncSettings,
) {
    // Only works when the application class is SelviViaApplication. Otherwise the cast
    // throws.
    val container = (LocalContext.current.applicationContext as SelviViaApplication).container
    // viewModel() returns the instance already held by the owner, so the initializer builds
    // CollectionViewModel only the first time.
    val viewModel: CollectionViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                CollectionViewModel(
                    container.backendHttpClient,
                    container.userSettingsRepository,
                    container.savedCollectionRepository,
                    container.metaRepository,
                )
            }
        },
    )
    // The UI state is collected only while the lifecycle is at least STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val contentFocusRequester = LocalContentFocusRequester.current
    val initialFocus = rememberInitialFocus()
    val navRailPadding = LocalNavRailPadding.current
    // Saved focus is read once and pushed into the live flow, so both start from the same
    // value. A missing entry starts at the default.
    val restoredFocusState = remember {
        // The key "collection_focus_state:<id>" must match the one written when a poster is
        // opened, or nothing is restored.
        val state = focusStateViewModel.savedStateHandle
            .get<ScreenFocusState>("collection_focus_state:$collectionId") ?: ScreenFocusState()
        focusStateViewModel._collectionLiveStates
            .getOrPut(collectionId) { MutableStateFlow(ScreenFocusState()) }.value = state
        state
    }
    // getOrPut returns the flow already seeded inside remember above.
    val liveFlow = focusStateViewModel._collectionLiveStates
        .getOrPut(collectionId) { MutableStateFlow(ScreenFocusState()) }
    // This drives each row's activeIndex, so focusing a poster also updates the restored poster
    // index of that row.
    val liveFocusState by liveFlow.asStateFlow().collectAsStateWithLifecycle()
    val collections = uiState.collections
    // For example, a restored row 2 with no poster positions starts at row 0, and a restored -1
    // also starts at row 0.
    val activeRowIndex = remember {
        val row = restoredFocusState.activeRowIndex
        // A negative row, or no recorded poster positions, restores to the first row.
        mutableIntStateOf(if (row < 0 || restoredFocusState.posterIndices.isEmpty()) 0 else row)
    }
    val listState = rememberLazyListState()

    // The load runs again only when collectionId changes, not on recomposition.
    LaunchedEffect(collectionId) { viewModel.load(collectionId) }
    // The index is clamped because the row list can be shorter than the restored row.
    // Nothing scrolls while the list is empty.
    LaunchedEffect(activeRowIndex.intValue, collections.isEmpty()) {
        if (collections.isNotEmpty()) {
            // For example, a restored row 3 with two rows scrolls to index 1. activeRowIndex
            // itself keeps 3.
            listState.animateScrollToItem(activeRowIndex.intValue.coerceIn(0, collections.lastIndex))
        }
    }

    val hero = rememberRateGatedHero(uiState.focusedItem)
    val isSaved = uiState.isSaved
    // Saving needs a TMDB id, which controls both whether the chip is shown and whether Up can
    // reach it.
    val canSave = uiState.collectionTmdbId != null
    val saveChipFocus = remember { FocusRequester() }
    // 0 = poster rows, 1 = save chip
    val focusZone = remember { mutableIntStateOf(0) }

    // Returning true consumes the key, so the default focus search does not also move focus. Other
    // keys and key-ups pass through.
    Box(
        modifier = modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) {
                    false
                } else if (event.key == Key.DirectionUp && canSave && focusZone.intValue == 0 &&
                    activeRowIndex.intValue == 0
                ) {
                    focusZone.intValue = 1
                    // Up reaches the chip only from the first poster row; the canSave check
                    // ensures the chip and its requester are composed.
                    saveChipFocus.requestFocus()
                    true
                } else if (event.key == Key.DirectionDown && focusZone.intValue == 1 &&
                    collections.isNotEmpty()
                ) {
                    focusZone.intValue = 0
                    // Down returns to the content requester, which is attached to the active row's
                    // PosterRow, and only when rows exist.
                    contentFocusRequester.requestFocus()
                    true
                } else {
                    false
                }
            },
    ) {
        // An invisible 1dp focusable takes initial focus and forwards it to the content.
        Box(
            Modifier
                .size(1.dp)
                .alpha(0f)
                // Before initialFocus's focusable, so that focus landing there is seen and passed on.
                .focusTrampoline(contentFocusRequester)
                .initialFocus(initialFocus),
        )
        ListHeroBackground(hero, Modifier.fillMaxSize())
        // The hero text and the save chip share this start padding, so they line up past the nav
        // rail.
        val startPadding = navRailPadding + 20.dp
        Box(
            Modifier
                .align(Alignment.TopStart)
                .fillMaxWidth()
                .height(245.dp)
                .padding(start = startPadding, end = 40.dp),
        ) {
            ListHeroContentBlock(hero, Modifier.align(Alignment.BottomStart))
        }
        if (canSave) {
            Chip(
                stringResource(if (isSaved) R.string.collection_saved else R.string.collection_save),
                isSaved,
                { viewModel.toggleSaved() },
                Modifier.padding(start = startPadding, top = 260.dp),
                leadingIcon = if (isSaved) Icons.Filled.Check else Icons.Filled.Add,
                focusRequester = saveChipFocus,
                onFocus = { focusZone.intValue = 1 },
            )
        }
        ProvideTvPivotOffset(48.dp) {
            // The rows start below the hero and the save chip; bottom padding lets the last row
            // scroll up to the focus position.
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize().padding(top = 295.dp).clipToBounds(),
                contentPadding = PaddingValues(start = navRailPadding, bottom = 250.dp),
            ) {
                // The key joins index and name, so rows with the same name still get distinct
                // keys. The same string keys the per-row focus maps.
                itemsIndexed(collections, key = { index, row -> "${index}_${row.name}" }) { rowIndex, row ->
                    // Focus is remembered per row under the same key, by poster index and item id.
                    val rowKey = "${rowIndex}_${row.name}"
                    PosterRow(
                        row.metas,
                        { item, position ->
                            activeRowIndex.intValue = rowIndex
                            viewModel.onItemFocused(item)
                            val current = liveFlow.value
                            // The copy sets the active row, and records this row's poster index
                            // and, when the item has an id, its item id. For example, focusing
                            // poster 4 in row "0_Films" stores posterIndices["0_Films"] = 4.
                            liveFlow.value = current.copy(
                                rowIndex,
                                current.posterIndices + (rowKey to position),
                                item.id?.let { current.posterItemIds + (rowKey to it) } ?: current.posterItemIds,
                            )
                        },
                        { item ->
                            focusStateViewModel.savedStateHandle["collection_focus_state:$collectionId"] =
                                liveFlow.value
                            // The live focus state has just been written to savedStateHandle, so
                            // coming back from details restores this row and poster.
                            onOpenDetails(item.type.orEmpty(), item.id.orEmpty(), item.name)
                        },
                        title = row.name,
                        suffix = pluralStringResource(R.plurals.collection_title_count, row.metas.size, row.metas.size),
                        isFocused = rowIndex == activeRowIndex.intValue,
                        contentFocusRequester = if (rowIndex == activeRowIndex.intValue) contentFocusRequester else null,
                        activeIndex = liveFocusState.posterIndices[rowKey] ?: 0,
                        providerSyncSettings = providerSyncSettings,
                    )
                }
            }
        }
        // The banner shows the loader's error message, falling back to the not-authenticated text;
        // retry and dismiss go to the view model.
        if (uiState.error != null || uiState.notAuthenticated) {
            val notAuthenticatedMessage = stringResource(R.string.collection_error_not_authenticated)
            GlassErrorBanner(
                stringResource(R.string.collection_error),
                uiState.error ?: notAuthenticatedMessage.takeIf { uiState.notAuthenticated },
                onRetry = { viewModel.retry() },
                onDismiss = { viewModel.dismissError() },
            )
        }
    }
}
