/*
 * Renders the content-filter settings screen in Compose for TV. A ContentFiltersViewModel built
 * from the application's container loads the filters and takes the edits, and
 * ContentFiltersSettingsPane turns its Loading, Failed or Loaded state into a list of rows.
 * Choosing the age, languages or genres row stores a section key in local state, so the next
 * composition returns early with OptionPickerPane, MultiPickPane or GenresPane in place of the
 * list. Closing a section clears that key and arms a focus restore that, two frames later, puts
 * focus back on the row it came from, or else on the first row. The helpers at the end map age
 * buckets to string resources and build the summary text of the languages and genres rows.
 */
package app.selvivia.androidtv.ui.screens.settings

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.AgeBucket
import app.selvivia.androidtv.domain.model.Language
import app.selvivia.androidtv.domain.model.Languages
import app.selvivia.androidtv.domain.model.displayBucket
import app.selvivia.androidtv.network.isGenreOn
import app.selvivia.androidtv.ui.components.PinDialogMode
import app.selvivia.androidtv.ui.components.PinEntryDialog
import app.selvivia.androidtv.ui.shell.LocalShouldAutoFocus
import app.selvivia.androidtv.utils.genreLabelRes

// Amber accent used for the inline save-error banner.
val ERROR_AMBER = Color(0xFFFFC107)

// Content-filters settings pane. A PIN gate is shown while [pinRequired]; otherwise the filters are
// listed as rows, and the age, language and genre rows open a detail pane that replaces the list.
@Composable
fun ContentFiltersSettingsPane(
    pinRequired: Boolean,
    onPinVerified: () -> Unit,
    onDismiss: () -> Unit = {},
    modifier: Modifier = Modifier,
    focusIndex: Int = 0,
    focusKey: String? = null,
    onFilterChanged: (String) -> Unit = {},
    onLanguageChanged: (Boolean) -> Unit = {},
) {
    val context: Context = LocalContext.current
    // The application object must be a SelviViaApplication, otherwise the cast throws
    // ClassCastException.
    val appContainer = (context.applicationContext as SelviViaApplication).container
    // Localized "not authenticated" message used by the view model for its Failed state.
    val notAuthenticated = stringResource(R.string.collection_error_not_authenticated)
    // The factory lambda runs only when no view model of this type exists yet in the current
    // ViewModelStoreOwner, so the notAuthenticated string captured here is the one resolved at
    // first creation.
    val viewModel: ContentFiltersViewModel = viewModel {
        ContentFiltersViewModel(
            appContainer.backendHttpClient, appContainer.userSettingsRepository, appContainer.syncService, notAuthenticated,
        )
    }
    // Collection runs only while the lifecycle is at least STARTED, so state updates made in the
    // background show up on return.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val shouldAutoFocus = LocalShouldAutoFocus.current
    // load() runs once each time the pane enters composition, and the Failed row's retry calls it
    // again. This effect and the ones below sit before the early returns, so they stay active
    // while a detail section is open.
    LaunchedEffect(Unit) { viewModel.load() }
    // release() is paired with the load above and runs when the whole pane leaves composition, not
    // when a detail section replaces the list.
    DisposableEffect(Unit) { onDispose { viewModel.release() } }

    // Focus restoration: a row key to focus and a trigger that arms the restore effect below.
    var pendingFocusKey by remember { mutableStateOf<String?>(null) }
    // Zero means no restore is pending. Each increment changes a key of the restore effect and so
    // relaunches it.
    var focusRestoreTrigger by remember { mutableIntStateOf(0) }
    val settingFocusRequester = remember { FocusRequester() }
    val firstItemFocusRequester = remember { FocusRequester() }
    // The open detail section ("age", "languages", "genres"), or null for the list.
    var resolvedFocusKey by remember { mutableStateOf<String?>(null) }
    // Seeded with the first focusIndex so that the first value does not start a restore. Only a
    // later, different index does: for example, starting at 0 and then receiving 1 arms a restore
    // onto focusKey.
    var handledFocusIndex by remember { mutableIntStateOf(focusIndex) }
    val listState = rememberLazyListState()

    // PIN gate.
    var showPin by remember { mutableStateOf(false) }
    var pinError by remember { mutableStateOf(false) }
    var pinErrorMessage by remember { mutableStateOf<String?>(null) }
    val incorrectPinMessage = stringResource(R.string.pin_incorrect)

    // Non-null only in the Loaded state. The three detail sections below test it, and none opens
    // while loading or after a failure.
    val loadedState = state as? ContentFiltersViewModel.State.Loaded
    // The PIN gate row can take focus whatever the load state, while the rest of the list can only
    // take focus once loading has ended. The restore effect waits on this flag, so a restore armed
    // during Loading runs as soon as the state changes.
    val focusableContent = pinRequired || state !is ContentFiltersViewModel.State.Loading

    // A new focus request from the host arms a restore onto [focusKey].
    LaunchedEffect(focusIndex, shouldAutoFocus) {
        // The check on shouldAutoFocus keeps an index received while auto-focus is off unhandled,
        // so the effect acts on it once auto-focus comes back on.
        if (shouldAutoFocus && focusIndex != handledFocusIndex) {
            handledFocusIndex = focusIndex
            pendingFocusKey = focusKey
            focusRestoreTrigger++
        }
    }

    // Restarts when any key changes. Besides a new trigger, this covers loading finishing and the
    // PIN gate being lifted, either of which may need the armed restore to run now.
    LaunchedEffect(focusRestoreTrigger, shouldAutoFocus, focusableContent, pinRequired) {
        if (!shouldAutoFocus) return@LaunchedEffect
        // Resetting the trigger to 0 at the end relaunches this effect, and this guard makes that
        // run a no-op.
        if (focusRestoreTrigger <= 0 || !focusableContent) return@LaunchedEffect
        // Two frames so the focus targets are attached before requesting focus.
        repeat(2) { withFrameNanos { } }
        try {
            if (pendingFocusKey != null) {
                // requesterFor attaches settingFocusRequester only to the row whose key matches
                // pendingFocusKey. If that row is not shown, for example the include-unrated row
                // at Unrestricted, this throws IllegalStateException and the catch falls back.
                settingFocusRequester.requestFocus()
            } else {
                firstItemFocusRequester.requestFocus()
            }
        } catch (e: IllegalStateException) {
            // Fallback to the first row. If that row is not attached either (read-only filters
            // show no rows), the second failure is swallowed and focus stays where it was.
            try {
                firstItemFocusRequester.requestFocus()
            } catch (e1: IllegalStateException) {
            }
        }
        // Both values are cleared whether or not a request succeeded, so a failed restore is not
        // retried until the host or a section close arms a new one.
        pendingFocusKey = null
        focusRestoreTrigger = 0
    }

    if (showPin) {
        PinEntryDialog(
            mode = PinDialogMode.VERIFY,
            onConfirm = { pin ->
                viewModel.verifyPin(pin) { valid, _ ->
                    if (valid) {
                        // On success the dialog closes and its error is reset before onPinVerified
                        // lets the host react.
                        showPin = false
                        pinError = false
                        pinErrorMessage = null
                        onPinVerified()
                        // With pendingFocusKey normally null here, the relaunched restore targets
                        // firstItemFocusRequester, which after the gate is the age row.
                        focusRestoreTrigger++
                    } else {
                        // A wrong PIN keeps the dialog open with the incorrect-PIN message, and
                        // the user can try again.
                        pinError = true
                        pinErrorMessage = incorrectPinMessage
                    }
                }
            },
            onDismiss = {
                showPin = false
                pinErrorMessage = null
            },
            showError = pinError,
            errorMessage = pinErrorMessage,
        )
    }

    // Closes the open detail section and restores focus onto the row identified by [key].
    val closeSection: (String) -> Unit = { key ->
        resolvedFocusKey = null
        onLanguageChanged(false)
        pendingFocusKey = key
        focusRestoreTrigger++
    }

    // The age picker replaces the list body while open.
    val doneRoot = loadedState
    // Besides being in the Loaded state, the PIN gate must be lifted. If pinRequired turns true
    // again while the age section is open, the gate list is shown instead.
    if (doneRoot != null && !pinRequired && resolvedFocusKey == "age") {
        val title = stringResource(R.string.content_filters_age)
        // One option per AgeBucket entry in enum order. The id is the enum name, so valueOf in
        // onSelect maps it back to the same bucket.
        val options = AgeBucket.entries.map { bucket ->
            PickerOption(
                id = bucket.name,
                label = stringResource(ageBucketLabelRes(bucket)),
                description = ageBucketDescriptionRes(bucket)?.let { res -> stringResource(res) },
            )
        }
        // The highlighted option follows displayBucket, the same value the age row shows as its
        // summary.
        val currently = doneRoot.filters.ageFilter.displayBucket.name
        // Both choosing a bucket and going back close the section through closeSection("age"), so
        // focus returns to the age row.
        OptionPickerPane(
            title = title,
            options = options,
            selectedId = currently,
            onSelect = { v ->
                viewModel.patchAgeBucket(AgeBucket.valueOf(v))
                closeSection("age")
            },
            onBack = { closeSection("age") },
            modifier = modifier,
        )
        // Returning here drops the list from composition. listState and the focus requesters were
        // remembered above the return, so they survive until the list comes back.
        return
    }

    // The multi-language picker replaces the list body while open.
    val langsRoot = loadedState
    if (langsRoot != null && !pinRequired && resolvedFocusKey == "languages") {
        // Sorting reruns only when the offered language list changes, not on every toggle of a
        // selection.
        val tiers = remember(langsRoot.options.languages) {
            contentFilterLanguageOptions(langsRoot.options.languages)
        }
        val title = stringResource(R.string.content_filters_languages)
        val hint = stringResource(R.string.content_filters_languages_desc)
        val all = stringResource(R.string.content_filters_any_language)
        // A set for the membership tests made by each row of MultiPickPane.
        val selected = langsRoot.filters.languages.toSet()
        // Each toggle goes straight to the view model and the section stays open. Only the escape
        // path, onReturnToBrowse, closes it and restores focus.
        MultiPickPane(
            category = title,
            escapeLabel = all,
            options = tiers,
            selected = selected,
            onToggle = { code, on -> viewModel.setLanguage(code, on) },
            onClear = viewModel::clearLanguages,
            onReturnToBrowse = { closeSection("languages") },
            modifier = modifier,
            hint = hint,
        )
        // The same early return as for the age section, so the list and its effects are not
        // composed while languages are open.
        return
    }

    // The genres checklist replaces the list body while open.
    val genresRoot = loadedState
    // GenresPane gets the genres in catalogue order and the excluded list as stored, and works out
    // each row's checked state itself.
    if (genresRoot != null && !pinRequired && resolvedFocusKey == "genres") {
        // Toggles go to the view model one genre at a time as a one-element list. onReset is the
        // section's only exit.
        GenresPane(
            genres = genresRoot.options.genres,
            excluded = genresRoot.filters.excludedGenres,
            onToggle = viewModel::setGenre,
            onReset = { closeSection("genres") },
            modifier = modifier,
        )
        return
    }

    // The row that should take focus when a restore targets [key].
    fun requesterFor(key: String, first: Boolean = false): FocusRequester? = when {
        pendingFocusKey == key -> settingFocusRequester
        first -> firstItemFocusRequester
        else -> null
    }

    // The list uses listState, remembered above the section returns, so its scroll position is
    // kept while a section is open.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(32.dp),
    ) {
        item {
            Column {
                Text(
                    text = stringResource(R.string.filters_nav_header),
                    style = MaterialTheme.typography.headlineSmall,
                    color = Color.White,
                )
                Text(
                    text = stringResource(R.string.filters_intro),
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.White.copy(alpha = 0.5f),
                )
            }
        }
        // While the gate is up it is the only row, and it carries firstItemFocusRequester, so a
        // restore always lands on it.
        if (pinRequired) {
            item {
                SettingRow(
                    title = stringResource(R.string.filters_pin_gate_title),
                    value = stringResource(R.string.filters_pin_gate_open),
                    onClick = { showPin = true },
                    requester = firstItemFocusRequester,
                    onMoveLeft = onDismiss,
                )
            }
        } else
            when (val current = state) {
                is ContentFiltersViewModel.State.Loading -> item {
                    Text(
                        text = stringResource(R.string.filters_loading),
                        style = MaterialTheme.typography.bodySmall,
                        color = Color.White.copy(alpha = 0.5f),
                    )
                }
                is ContentFiltersViewModel.State.Failed -> item {
                    // The failure message becomes the row title, and clicking the row retries the
                    // load.
                    SettingRow(
                        title = current.message,
                        value = stringResource(R.string.retry),
                        onClick = { viewModel.load() },
                        requester = firstItemFocusRequester,
                        onMoveLeft = onDismiss,
                    )
                }
                is ContentFiltersViewModel.State.Loaded -> {
                    val filters = current.filters
                    // Read-only filters show only explanatory text and no focusable rows, so a
                    // restore here reaches the swallowed fallback.
                    if (!filters.canEdit) {
                        item {
                            Column {
                                Text(
                                    text = stringResource(R.string.filters_readonly_title),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = Color.White,
                                )
                                Text(
                                    text = stringResource(R.string.filters_readonly_body),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = Color.White.copy(alpha = 0.5f),
                                )
                            }
                        }
                    } else {
                        val genres = current.options.genres
                        val saveError = current.error
                        // A save error from the view model is shown above the rows while it
                        // remains in the Loaded state.
                        if (saveError != null) {
                            item(key = "error") {
                                Text(
                                    text = saveError,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = ERROR_AMBER,
                                )
                            }
                        }
                        // Item keys are the same strings used for requesterFor, onFilterChanged
                        // and closeSection, which lets a restore find the row again after
                        // recomposition.
                        item(key = "age") {
                            SettingRow(
                                title = stringResource(R.string.content_filters_age),
                                value = stringResource(ageBucketLabelRes(filters.ageFilter.displayBucket)),
                                onClick = {
                                    resolvedFocusKey = "age"
                                    onLanguageChanged(true)
                                },
                                requester = requesterFor("age", first = true),
                                onMoveLeft = onDismiss,
                                onFocused = { onFilterChanged("age") },
                            )
                        }
                        // Hidden at Unrestricted unless unrated titles are excluded there.
                        if (
                            filters.ageFilter.displayBucket != AgeBucket.Unrestricted ||
                            !filters.ageFilter.includeUnrated
                        ) {
                            // Shown unless the bucket is Unrestricted with unrated titles
                            // included. Teenagers shows it whatever the flag; Unrestricted with
                            // includeUnrated false shows it so that it can be switched back on;
                            // Unrestricted with true hides it.
                            item(key = "include_unrated") {
                                SettingToggleRow(
                                    title = stringResource(R.string.content_filters_include_unrated),
                                    checked = filters.ageFilter.includeUnrated,
                                    onCheckedChange = viewModel::setIncludeUnrated,
                                    focusRequester = requesterFor("include_unrated"),
                                    onArrowKey = onDismiss,
                                    onFocusRequest = { onFilterChanged("include_unrated") },
                                )
                            }
                        }
                        // Toggle rows pass the new checked value straight to the view model, with
                        // no PIN or confirmation step.
                        item(key = "hide_erotic") {
                            SettingToggleRow(
                                title = stringResource(R.string.content_filters_hide_erotic),
                                checked = filters.hideErotic,
                                onCheckedChange = viewModel::setHideErotic,
                                subtitle = stringResource(R.string.content_filters_hide_erotic_desc),
                                focusRequester = requesterFor("hide_erotic"),
                                onArrowKey = onDismiss,
                                onFocusRequest = { onFilterChanged("hide_erotic") },
                            )
                        }
                        item(key = "digital_only") {
                            SettingToggleRow(
                                title = stringResource(R.string.content_filters_digital_only),
                                checked = filters.digitalOnly,
                                onCheckedChange = viewModel::setDigitalOnly,
                                subtitle = stringResource(R.string.content_filters_digital_only_desc),
                                focusRequester = requesterFor("digital_only"),
                                onArrowKey = onDismiss,
                                onFocusRequest = { onFilterChanged("digital_only") },
                            )
                        }
                        // The summary is built from the selected codes by
                        // contentFilterLanguagesValue.
                        item(key = "languages") {
                            SettingRow(
                                title = stringResource(R.string.content_filters_languages),
                                value = contentFilterLanguagesValue(filters.languages, current.options.languages),
                                onClick = {
                                    resolvedFocusKey = "languages"
                                    onLanguageChanged(true)
                                },
                                requester = requesterFor("languages"),
                                onMoveLeft = onDismiss,
                                onFocused = { onFilterChanged("languages") },
                            )
                        }
                        // No genres row when the catalogue offers none.
                        if (genres.isNotEmpty()) {
                            // Opening this row, like age and languages, calls
                            // onLanguageChanged(true), so the host hears about any detail section,
                            // not only languages.
                            item(key = "genres") {
                                SettingRow(
                                    title = stringResource(R.string.content_filters_genres),
                                    value = contentFilterGenresValue(genres, filters.excludedGenres),
                                    onClick = {
                                        resolvedFocusKey = "genres"
                                        onLanguageChanged(true)
                                    },
                                    requester = requesterFor("genres"),
                                    onMoveLeft = onDismiss,
                                    onFocused = { onFilterChanged("genres") },
                                )
                            }
                        }
                        // The footer is keyed, so its notes stay last, below the optional genres
                        // row.
                        item(key = "footer") {
                            Column {
                                Text(
                                    text = stringResource(R.string.filters_language_beta),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = Color.White.copy(alpha = 0.5f),
                                )
                                Text(
                                    text = stringResource(R.string.filters_legal),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = Color.White.copy(alpha = 0.5f),
                                )
                            }
                        }
                    }
                }
            }
    }
}

// A checklist over [options]: the escape row on top stands for "none picked" and clears the
// picks; each option row toggles its id in [selected].
@Composable
fun MultiPickPane(
    category: String,
    escapeLabel: String,
    options: List<PickerOption>,
    selected: Set<String>,
    onToggle: (String, Boolean) -> Unit,
    onClear: () -> Unit,
    onReturnToBrowse: () -> Unit,
    modifier: Modifier,
    hint: String? = null,
) {
    // System back leaves the section the same way as the arrow-key exit of each row.
    BackHandler(onBack = onReturnToBrowse)
    val firstFocus = remember { FocusRequester() }
    // Focus is asked for once on entry, and only the escape row carries firstFocus.
    LaunchedEffect(Unit) { requestLanguageFocus(firstFocus) }
    LazyColumn(modifier = modifier.fillMaxSize(), contentPadding = PaddingValues(32.dp)) {
        item {
            Column {
                Text(text = category, color = Color.White, style = MaterialTheme.typography.headlineMedium)
                if (hint != null) {
                    Text(text = hint, color = Color.White.copy(alpha = 0.5f), style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        item {
            // The escape row is checked exactly when nothing is picked. Checking it clears the
            // picks, and unchecking it does nothing. With {"en"} picked it reads off, and pressing
            // it calls onClear, which empties the set.
            SettingToggleRow(
                title = escapeLabel,
                checked = selected.isEmpty(),
                onCheckedChange = { if (it) onClear() },
                focusRequester = firstFocus,
                onArrowKey = onReturnToBrowse,
            )
        }
        // Rows are addressed by index with no keys, in the order given by options. Checked means
        // the id is in selected.
        items(options.size) { index ->
            val option = options[index]
            SettingToggleRow(
                title = option.label,
                checked = option.id in selected,
                onCheckedChange = { on -> onToggle(option.id, on) },
                focusRequester = null,
                onArrowKey = onReturnToBrowse,
            )
        }
    }
}

// The genres checklist: a checked genre is shown; unchecking it hides the genre's ids.
@Composable
fun GenresPane(
    genres: List<String>,
    excluded: List<String>,
    onToggle: (List<String>, Boolean) -> Unit,
    onReset: () -> Unit,
    modifier: Modifier,
) {
    // Back and each row's arrow-key exit both call onReset, the only way out of this section.
    BackHandler(onBack = onReset)
    val firstFocus = remember { FocusRequester() }
    // The first row is attached once the list is laid out, a frame on.
    LaunchedEffect(Unit) { requestLanguageFocus(firstFocus) }
    Column(
        modifier = modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val title = stringResource(R.string.content_filters_genres)
        Text(text = title, color = Color.White, style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(6.dp))
        val hint = stringResource(R.string.content_filters_genres_desc)
        Text(
            text = hint,
            color = Color.White.copy(alpha = 0.5f),
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(16.dp))
        LazyColumn(contentPadding = PaddingValues(vertical = 12.dp)) {
            // Only the row at index 0 takes firstFocus. A genre without a label resource shows its
            // raw id.
            itemsIndexed(genres) { index, genre ->
                SettingToggleRow(
                    title = genreLabelRes(genre)?.let { stringResource(it) } ?: genre,
                    checked = isGenreOn(listOf(genre), excluded),
                    onCheckedChange = { on -> onToggle(listOf(genre), on) },
                    focusRequester = if (index == 0) firstFocus else null,
                    onArrowKey = onReset,
                )
            }
        }
    }
}

/**
 * Unrestricted has no description, so its picker option has none. As a when expression over the
 * enum with no else branch, a new bucket must be added here before the code compiles.
 */
fun ageBucketDescriptionRes(bucket: AgeBucket): Int? = when (bucket) {
    AgeBucket.YoungKids -> R.string.content_filters_age_young_kids_desc
    AgeBucket.OlderKids -> R.string.content_filters_age_older_kids_desc
    AgeBucket.Teenagers -> R.string.content_filters_age_teenagers_desc
    AgeBucket.Unrestricted -> null
}

/**
 * Gives the label for every bucket. It is used for the picker options and for the age row's
 * summary of displayBucket.
 */
fun ageBucketLabelRes(bucket: AgeBucket): Int = when (bucket) {
    AgeBucket.YoungKids -> R.string.content_filters_age_young_kids
    AgeBucket.OlderKids -> R.string.content_filters_age_older_kids
    AgeBucket.Teenagers -> R.string.content_filters_age_teenagers
    AgeBucket.Unrestricted -> R.string.content_filters_age_unrestricted
}

// The genres row value: "All" when nothing is hidden, else the hidden genre names (two at most,
// then "X, Y, +N").
@Composable
fun contentFilterGenresValue(genres: List<String>, excluded: List<String>): String {
    // Only catalogue genres are counted, in catalogue order, so excluded ids absent from genres
    // never appear in the summary.
    val hidden =
        genres
            .filter { !isGenreOn(listOf(it), excluded) }
            .map { genre -> genreLabelRes(genre)?.let { stringResource(it) } ?: genre }
    // For hidden [A, B, C, D], the first two are joined as "A, B" and formatted with 2 through the
    // languages-more string, then wrapped in the genres-hidden string. One or two hidden genres go
    // through genres-hidden alone.
    return when {
        hidden.isEmpty() -> stringResource(R.string.content_filters_genres_all)
        hidden.size <= 2 ->
            stringResource(R.string.content_filters_genres_hidden, hidden.joinToString(", "))
        else ->
            stringResource(
                R.string.content_filters_genres_hidden,
                stringResource(
                    R.string.content_filters_languages_more,
                    hidden.take(2).joinToString(", "),
                    hidden.size - 2,
                ),
            )
    }
}

// Picker options for the offered languages, ordered like the app's language list.
fun contentFilterLanguageOptions(languages: List<String>): List<PickerOption> {
    // indexOf gives -1 for a code missing from Languages, so such codes sort ahead of all known
    // ones, and the stable sort keeps their given order.
    val order = Languages.entries.map { it.tag }
    return languages
        .map { code -> PickerOption(id = code, label = Language(code).localizedDisplayName() ?: code) }
        .sortedBy { order.indexOf(it.id) }
}

// The languages row value: "Any" when none is picked, the joined names for up to two, else
// "X, Y, +N". A code without a display name falls back to itself.
@Composable
fun contentFilterLanguagesValue(selected: List<String>, options: List<String>): String {
    // Names keep the order of selected, not the sorted picker order.
    val names =
        selected.map { code ->
            Language(code).localizedDisplayName() ?: code
        }
    return when {
        names.isEmpty() -> stringResource(R.string.content_filters_any_language)
        // Up to two names are joined as they are. For three codes, for example, the first two are
        // joined and 1 is passed as the remaining count to the languages-more string.
        names.size <= 2 -> names.joinToString(", ")
        else ->
            stringResource(
                R.string.content_filters_languages_more,
                names.take(2).joinToString(", "),
                names.size - 2,
            )
    }
}
