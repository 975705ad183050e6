/*
 * Shows a person page: a hero with the biography, a filmography poster row, Role and Sort chips
 * that filter and order that row, and the full-biography modal. PersonViewModel loads the person
 * by id and holds the chosen department. The sort order lives in this screen and is mirrored, with
 * the focused poster index, into the focus view model's per-person live state. Focus moves between
 * two zones, hero and chips (0) and the poster row (1); focusZone tracks the zone and a preview
 * key handler switches it on Up and Down. Opening a title copies the live state into
 * savedStateHandle under a per-person key so a return restores the row, and Back clears it.
 */
package app.selvivia.androidtv.ui.screens.person

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.LocalProfileSettings
import app.selvivia.androidtv.ui.PersonFocusState
import app.selvivia.androidtv.ui.components.Chip
import app.selvivia.androidtv.ui.components.EmptyStatePosterCard
import app.selvivia.androidtv.ui.components.GlassErrorBanner
import app.selvivia.androidtv.ui.components.GlassPopover
import app.selvivia.androidtv.ui.components.GlassPopoverOption
import app.selvivia.androidtv.ui.components.PosterRow
import app.selvivia.androidtv.ui.components.PosterSize
import app.selvivia.androidtv.ui.components.ageFilteredEmptyText
import app.selvivia.androidtv.ui.components.localizedMessage
import app.selvivia.androidtv.ui.components.rememberAgeFiltered
import app.selvivia.androidtv.ui.focus.focusTrampoline
import app.selvivia.androidtv.ui.focus.initialFocus
import app.selvivia.androidtv.ui.focus.rememberInitialFocus
import app.selvivia.androidtv.ui.screens.person.FullBioModal
import app.selvivia.androidtv.ui.screens.person.PersonHeroContentBlock
import app.selvivia.androidtv.ui.screens.person.PersonPopover
import app.selvivia.androidtv.ui.screens.person.PersonViewModel
import app.selvivia.androidtv.ui.shell.LocalContentFocusRequester
import app.selvivia.androidtv.ui.shell.LocalNavRailPadding
import app.selvivia.androidtv.utils.departmentCounts
import app.selvivia.androidtv.utils.filterAndSortFilmography
import java.util.Locale
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Moved from androidx/core/os/BundleKt.kt (library-named file).

@Composable
fun PersonScreen(
    personId: Int,
    metaRepository: MetaRepository,
    userSettingsRepository: UserSettingsRepositoryImpl,
    onBack: () -> Unit,
    onOpenDetails: (String, String, String?) -> Unit,
    modifier: Modifier = Modifier,
    defaultSortOrder: String,
    providerSyncSettings: ProviderSyncSettings,
    focusStateViewModel: FocusStateViewModel,
) {
    // The factory builds the view model from this screen's repositories. viewModel returns the
    // existing instance for the current owner if there is one, so the initializer runs only when
    // none exists yet.
    val viewModel: PersonViewModel = viewModel(
        factory = viewModelFactory {
            initializer { PersonViewModel(metaRepository, userSettingsRepository) }
        },
    )
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val contentFocusRequester = LocalContentFocusRequester.current
    val initialFocus = rememberInitialFocus()
    val navRailPadding = LocalNavRailPadding.current
    // Requesters shared with the hero and the chips. filterChipFocus is also the Down target of
    // the hero's Read more button.
    val filterChipFocus = remember { FocusRequester() }
    val sortChipFocus = remember { FocusRequester() }
    val readMoreFocus = remember { FocusRequester() }
    // 0 = hero and chips, 1 = filmography row
    var focusZone by remember { mutableIntStateOf(1) }
    // A saved entry overrides the live state. Without one, the live state is used as it
    // stands.
    val restoredFocusState = remember {
        // The key embeds personId, so each person keeps a separate saved entry.
        val saved = focusStateViewModel.savedStateHandle.get<PersonFocusState>("person_focus_state:$personId")
        if (saved != null) {
            focusStateViewModel.getPersonLiveState(personId).value = saved
        }
        // Either way, the result is the live state after any copy from the saved entry. It is read
        // once inside remember and not observed afterwards.
        focusStateViewModel.getPersonLiveState(personId).value
    }
    // Focus counts as restored only if a poster past the first was focused or a sort was
    // chosen.
    val hasRestoredFocus = restoredFocusState.posterIndex > 0 || restoredFocusState.sortOrder != null
    // Keyed to personId, so a new person starts with the button treated as hidden until the hero
    // reports otherwise.
    var readMoreVisible by remember(personId) { mutableStateOf(false) }
    var showFullBio by remember { mutableStateOf(false) }
    // This order fixes the Sort popover's option order and the index mapping shared by sortLabels
    // and the popover's selection handler.
    val sortOptions = remember { listOf("rating", "popularity", "released") }
    // rememberSaveable keeps the chosen sort across recreation. It starts from the restored sort
    // or, when there is none, from defaultSortOrder.
    var sortOrder by rememberSaveable { mutableStateOf(restoredFocusState.sortOrder ?: defaultSortOrder) }
    // The restored poster index only applies to the same sort and department
    val filterKey = sortOrder + "|" + uiState.department
    // The restored poster index is honoured only while the filter key still equals the
    // restored one.
    var restoredFilterKey by remember { mutableStateOf(if (hasRestoredFocus) filterKey else null) }
    // Launches here are tied to the screen's composition rather than to a single click.
    val scope = rememberCoroutineScope()
    // The department counts and the sorted row are both derived from the age-filtered list. The
    // empty checks further down use the raw filmography, so a person whose credits are all
    // filtered out still gets the poster row, with its emptyText from ageFilteredEmptyText.
    val ageFiltered = rememberAgeFiltered(uiState.filmography)
    // One entry per department in the filtered list. The Role popover lists these after All, and
    // an empty result hides the Role chip.
    val departmentCounts = remember(ageFiltered) { departmentCounts(ageFiltered) }
    val department = uiState.department
    // The list is recomputed whenever the age-filtered list, the department or the sort
    // changes.
    val sortedFilmography = remember(ageFiltered, department, sortOrder) {
        filterAndSortFilmography(sortOrder, uiState.department, ageFiltered)
    }

    // Loads on first composition and again whenever personId changes.
    LaunchedEffect(personId) { viewModel.load(personId) }
    // Runs whenever the loaded person object changes. Focus moves to the content requester once a
    // person has arrived.
    LaunchedEffect(uiState.person) {
        // A requester not attached yet throws; focus then stays where it is.
        if (uiState.person != null) {
            runCatching { contentFocusRequester.requestFocus() }
        }
    }
    BackHandler {
        // Leaving with back drops the saved focus, so a later visit starts fresh.
        focusStateViewModel.savedStateHandle.remove<PersonFocusState>("person_focus_state:$personId")
        // Resetting the live state matters as well, because restoredFocusState reads it directly
        // when no saved entry exists.
        focusStateViewModel.getPersonLiveState(personId).update { it.copy(posterIndex = 0, sortOrder = null) }
        onBack()
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown || uiState.person == null) {
                    // Only key-downs with a loaded person are handled. Returning false lets the
                    // event continue to the focused children.
                    false
                } else if (event.key == Key.DirectionUp && focusZone == 1 && uiState.filmography.isNotEmpty()) {
                    // The chips exist only beside a filmography; without one, Up is left to the
                    // default focus search.
                    focusZone = 0
                    runCatching { filterChipFocus.requestFocus() }
                    true
                } else if (event.key == Key.DirectionDown && focusZone == 0) {
                    // Down from zone 0 jumps to the content requester whichever hero or chip
                    // control has focus, bypassing the default focus search.
                    focusZone = 1
                    runCatching { contentFocusRequester.requestFocus() }
                    true
                } else {
                    false
                }
            },
    ) {
        Box(
            Modifier
                .size(1.dp)
                .alpha(0f)
                // Before initialFocus's focusable, so that focus landing there is seen and passed on.
                .focusTrampoline(contentFocusRequester)
                .initialFocus(initialFocus),
        )
        // The loading text, the error banner and the content each test their own condition
        // separately.
        if (uiState.isLoading) {
            Text(
                text = stringResource(R.string.loading),
                modifier = Modifier.align(Alignment.Center),
                color = Color.White.copy(alpha = 0.7f),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        val error = uiState.error
        if (error != null) {
            // Retry asks the view model to load again. Dismiss clears the error and then leaves
            // the screen through onBack.
            GlassErrorBanner(
                error.localizedMessage(),
                error.technicalDetails,
                onRetry = { viewModel.retry() },
                onDismiss = {
                    viewModel.dismissError()
                    onBack()
                },
            )
        }
        val person = uiState.person
        if (!uiState.isLoading && person != null) {
            // 20 dp past the rail padding. The empty-state title below reuses this value so the
            // two line up.
            val startPadding = navRailPadding + 20.dp
            // Down from Read more goes to filterChipFocus, which is the Role chip or, when there
            // are no departments, the Sort chip. Focusing the button sets zone 0, and pressing it
            // opens the modal.
            PersonHeroContentBlock(
                person,
                Modifier
                    .align(Alignment.TopStart)
                    .padding(start = startPadding, top = 27.dp, end = 40.dp),
                0.dp,
                220.dp,
                { showFullBio = true },
                filterChipFocus,
                readMoreFocus,
                { readMoreVisible = it },
                { focusZone = 0 },
            )
            // With LARGE posters the row is shifted 21 dp down, the same amount as the surrounding
            // box's bottom padding.
            val rowOffset =
                if (PosterSize.fromId(LocalProfileSettings.current.posterSize) == PosterSize.LARGE) 21.dp else 0.dp
            Box(Modifier.align(Alignment.BottomStart).padding(bottom = 21.dp)) {
                Column(Modifier.offset(y = rowOffset)) {
                    if (uiState.filmography.isNotEmpty()) {
                        // The restored index is used only while the key matches. For example,
                        // poster 12 restored under "rating|Acting" is dropped once Directing is
                        // picked, because the key becomes "rating|Directing". A match is still
                        // clamped: 12 with 5 posters gives 4.
                        val initialIndex = if (restoredFilterKey == filterKey) {
                            // coerceAtLeast(0) keeps the range valid when the sorted list
                            // is empty, where lastIndex is -1.
                            restoredFocusState.posterIndex.coerceIn(0, sortedFilmography.lastIndex.coerceAtLeast(0))
                        } else {
                            0
                        }
                        // filterKey is passed as rowKey, so the key changes whenever the sort or
                        // the department does. isFocused follows zone 1.
                        PosterRow(
                            sortedFilmography,
                            { _, index ->
                                focusZone = 1
                                // Any focus marks the current key as restored, so later
                                // recompositions keep the index.
                                restoredFilterKey = filterKey
                                // Each focused poster updates the live index, which a later save
                                // or restore reads.
                                focusStateViewModel.getPersonLiveState(personId)
                                    .update { it.copy(posterIndex = index) }
                            },
                            { item ->
                                focusStateViewModel.savedStateHandle["person_focus_state:$personId"] =
                                    focusStateViewModel.getPersonLiveState(personId).value
                                // Starts fetching meta in the screen scope before
                                // navigating. The result is not used here.
                                scope.launch { metaRepository.getMeta(item.type.orEmpty(), item.id.orEmpty()) }
                                // The live state was copied into savedStateHandle just before this
                                // call, so returning to the screen finds the entry that
                                // restoredFocusState reads.
                                onOpenDetails(item.type.orEmpty(), item.id.orEmpty(), item.name)
                            },
                            title = stringResource(R.string.person_filmography),
                            isFocused = focusZone == 1,
                            contentFocusRequester = contentFocusRequester,
                            activeIndex = initialIndex,
                            rowKey = filterKey,
                            providerSyncSettings = providerSyncSettings,
                            emptyText = ageFilteredEmptyText(uiState.filmography.size, sortedFilmography.size),
                        )
                    } else {
                        // With no credits at all, a title and a placeholder card take the row's
                        // place. The card carries the content requester, so focus sent to the row
                        // lands on it.
                        Text(
                            text = stringResource(R.string.person_filmography),
                            modifier = Modifier.padding(start = startPadding),
                            color = Color.White,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Spacer(Modifier.height(16.dp))
                        EmptyStatePosterCard(
                            stringResource(R.string.person_no_credits),
                            width = PosterSize.fromId(LocalProfileSettings.current.posterSize).widthDp,
                            focusRequester = contentFocusRequester,
                        )
                    }
                }
                // The chips appear only when the person has credits, which matches the Up handling
                // above.
                if (uiState.filmography.isNotEmpty()) {
                    // No departments means no Role chip, so the Sort chip stands alone.
                    val noDepartments = departmentCounts.isEmpty()
                    var popover by remember { mutableStateOf<PersonPopover?>(null) }
                    var roleChipBounds by remember { mutableStateOf(Rect.Zero) }
                    var sortChipBounds by remember { mutableStateOf(Rect.Zero) }
                    // Without a role chip the sort chip takes over the filter chip's focus target
                    val sortFocus = if (noDepartments) filterChipFocus else sortChipFocus
                    val chipFocusProperties = if (readMoreVisible) {
                        // With read-more shown, Up from either chip goes to it.
                        Modifier.focusProperties { up = readMoreFocus }
                    } else {
                        Modifier
                    }
                    val allLabel = stringResource(R.string.person_role_all)
                    // A null department stands for All.
                    val departmentLabel: @Composable (String?) -> String = { name -> name ?: allLabel }
                    // The labels follow the order of sortOptions, so one index picks the same
                    // option in both lists. An unknown option shows with its first letter
                    // upper-cased; for example "title" would show as "Title".
                    val sortLabels = sortOptions.map { option ->
                        when (option) {
                            "rating" -> stringResource(R.string.person_sort_rating)
                            "popularity" -> stringResource(R.string.person_sort_popularity)
                            "released" -> stringResource(R.string.person_sort_released)
                            else -> option.replaceFirstChar { it.uppercase(Locale.ROOT) }
                        }
                    }
                    // Placed at the bottom end with 237 dp of bottom padding, inside the same box
                    // as the poster row.
                    Row(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(end = 40.dp, bottom = 237.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        if (!noDepartments) {
                            Chip(
                                stringResource(R.string.person_role) + " \u00b7 " +
                                    departmentLabel(uiState.department),
                                popover == PersonPopover.Role,
                                { popover = PersonPopover.Role },
                                Modifier
                                    .onGloballyPositioned { roleChipBounds = it.boundsInRoot() }
                                    .then(chipFocusProperties),
                                trailingIcon = Icons.Filled.KeyboardArrowDown,
                                focusRequester = filterChipFocus,
                                onFocus = { focusZone = 0 },
                            )
                        }
                        // A sortOrder missing from sortOptions gives an indexOf of -1, which is
                        // coerced to 0, so the label then reads as the first option, rating.
                        Chip(
                            stringResource(R.string.action_sort) + " \u00b7 " +
                                sortLabels[sortOptions.indexOf(sortOrder).coerceAtLeast(0)],
                            popover == PersonPopover.Sort,
                            { popover = PersonPopover.Sort },
                            Modifier
                                .onGloballyPositioned { sortChipBounds = it.boundsInRoot() }
                                .then(chipFocusProperties),
                            trailingIcon = Icons.Filled.KeyboardArrowDown,
                            focusRequester = sortFocus,
                            onFocus = { focusZone = 0 },
                        )
                    }
                    // At most one popover is open at a time. Each is anchored to its chip's root
                    // bounds as recorded by onGloballyPositioned, and dismissing it returns focus
                    // to that chip.
                    when (popover) {
                        PersonPopover.Role -> {
                            // The Role popover exists only alongside the Role chip, which owns
                            // filterChipFocus in that layout.
                            val dismiss: () -> Unit = {
                                popover = null
                                filterChipFocus.requestFocus()
                            }
                            // Option 0 is All, so every department option sits one index
                            // above its position in departmentCounts.
                            val options = listOf(GlassPopoverOption(allLabel, uiState.department == null)) +
                                departmentCounts.map { (name, _) ->
                                    GlassPopoverOption(departmentLabel(name), name == uiState.department)
                                }
                            // With counts [(Acting, 30), (Directing, 4)], picking index 2 selects
                            // Directing, and index 0 clears the department.
                            GlassPopover(
                                roleChipBounds,
                                options,
                                { index ->
                                    viewModel.selectDepartment(
                                        if (index == 0) null else departmentCounts[index - 1].first,
                                    )
                                    dismiss()
                                },
                                { dismiss() },
                                0.dp,
                            )
                        }
                        PersonPopover.Sort -> {
                            // sortFocus is the Sort chip's actual requester in either layout, so
                            // focus returns to that chip.
                            val dismiss: () -> Unit = {
                                popover = null
                                sortFocus.requestFocus()
                            }
                            // The option equal to the current sortOrder is marked as selected.
                            // When sortOrder is unknown, no option is marked.
                            val options = sortOptions.mapIndexed { index, option ->
                                GlassPopoverOption(sortLabels[index], option == sortOrder)
                            }
                            GlassPopover(
                                sortChipBounds,
                                options,
                                { index ->
                                    sortOrder = sortOptions[index]
                                    focusStateViewModel.getPersonLiveState(personId).update {
                                        // A new sort also resets the saved poster index to
                                        // the start.
                                        it.copy(sortOrder = sortOptions[index], posterIndex = 0)
                                    }
                                    // The sort was written both to screen state and to the live
                                    // state before the popover closes, so the new filterKey and
                                    // the saved index agree.
                                    dismiss()
                                },
                                { dismiss() },
                                0.dp,
                            )
                        }
                        // Nothing is drawn while no popover is open.
                        null -> Unit
                    }
                }
            }
        }
        // The modal is always composed and its visibility follows the flag. It shows empty
        // text until a person has loaded.
        FullBioModal(
            showFullBio,
            uiState.person?.name ?: "",
            uiState.person?.biography ?: "",
            { showFullBio = false },
        )
    }
}
