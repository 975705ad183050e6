/*
 * Renders the content-filters step of the profile wizard: a loading text, a retry row when loading
 * failed, or a list of rows, with focus steered by requesters. The list is either the main list of
 * filter rows or one of three sub-lists, chosen by the caller-held pick and changed only through
 * onPickChange. Rows read the draft filters from the ui state and send each edit to the wizard,
 * whose new state recomposes the rows. Opening a sub-list records it in popTarget first; on return
 * to the main list the launched effect moves focus back to that row. Continue calls the wizard's
 * answer with false.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import kotlinx.coroutines.delay
import androidx.compose.runtime.withFrameNanos

import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.components.GlassActionRow
import app.selvivia.androidtv.ui.components.GlassConfirmButton
import app.selvivia.androidtv.ui.components.GlassSectionHeader
import app.selvivia.androidtv.ui.components.GlassSelectRow
import app.selvivia.androidtv.ui.components.GlassToggleRow
import app.selvivia.androidtv.ui.profilewizard.ProfileWizard
import app.selvivia.androidtv.ui.profilewizard.ProfileWizardUiState
import app.selvivia.androidtv.ui.screens.settings.ageBucketDescriptionRes
import app.selvivia.androidtv.ui.screens.settings.ageBucketLabelRes
import app.selvivia.androidtv.ui.screens.settings.contentFilterGenresValue
import app.selvivia.androidtv.ui.screens.settings.contentFilterLanguageOptions
import app.selvivia.androidtv.ui.screens.settings.contentFilterLanguagesValue
import app.selvivia.androidtv.ui.takeover.TakeoverCardFill
import app.selvivia.androidtv.ui.theme.GlassTokens
import app.selvivia.androidtv.domain.model.AgeBucket
import app.selvivia.androidtv.domain.model.displayBucket
import app.selvivia.androidtv.network.ContentFilterOptions
import app.selvivia.androidtv.network.ContentFiltersState
import app.selvivia.androidtv.utils.genreLabelRes
import app.selvivia.androidtv.network.isGenreOn

/**
 * Width of the retry row and of the visible list; the list itself is made wider by GlowRoom on
 * each side.
 */
internal val FiltersWidth = 512.dp
/**
 * Margin for the focus glow: the list's horizontal content padding, and half of its vertical
 * padding.
 */
internal val GlowRoom = 12.dp

/**
 * firstFocus goes to whichever row should take focus when a list appears: the retry row, Continue
 * on the main list, the shown age bucket, the Any row, or the first genre. Only one branch
 * composes at a time, so one requester serves them all.
 */
@Composable
internal fun ContentFiltersStep(
    state: ProfileWizardUiState,
    wizard: ProfileWizard,
    pick: FilterPick?,
    onPickChange: (FilterPick?) -> Unit,
) {
    val draft = state.draft
    val filters = draft.filters
    val options = state.filterOptions
    // Together filters and error pick the view: both null means loading, null filters with an
    // error means failure, and once filters are present the error is ignored.
    val error = state.filtersError
    val firstFocus = remember { FocusRequester() }
    // One focus requester per sub-list row, so focus can return to the row
    // a sub-list was opened from.
    val needles = remember { FilterPick.entries.associateWith { FocusRequester() } }
    // Sub-list last opened from the main list; its row gets focus back on return.
    val popTarget = remember { mutableStateOf<FilterPick?>(null) }

    // When the pick changes or the filters load or fail, focus the entry row
    // (back on the main list: the row of the sub-list just left). Focus is
    // requested after two frames and tried once more after a short delay.
    LaunchedEffect(pick, filters != null, error != null) {
        // The keys are booleans, so edits to the filters do not rerun this; it reruns when the
        // pick changes or loading ends. While loading no row holds the requesters yet, so nothing
        // is focused.
        if (filters == null && error == null) return@LaunchedEffect
        // Waiting two frames lets the list compose and lay out the target row, so its requester is
        // attached before focus is asked for.
        repeat(2) { withFrameNanos { } }
        // On the main list, popTarget picks the row to refocus; for example, after leaving the
        // language list, needles[Languages] gets focus. Before any sub-list was opened it is
        // Continue, and in a sub-list or the retry view it is firstFocus.
        val target = if (filters != null && pick == null) {
            popTarget.value?.let { needles.getValue(it) } ?: firstFocus
        } else {
            firstFocus
        }
        // A request on a requester that is not attached yet may throw; runCatching turns that into
        // false, and one more try follows.
        val repaired = runCatching {
            target.requestFocus()
            true
        }.getOrDefault(false)
        if (repaired) return@LaunchedEffect
        delay(50)
        // A second failure is swallowed and focus stays where it was.
        try {
            target.requestFocus()
        } catch (_: Throwable) {
        }
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The order of the branches matters: the loading case must be tested before the bare
        // filters == null case, which would otherwise catch it too.
        when {
            filters == null && error == null -> Text(
                stringResource(R.string.loading),
                color = GlassTokens.BodyText,
                style = MaterialTheme.typography.bodyMedium,
            )

            filters == null -> {
                // The retry row takes firstFocus, so the effect, rerun when error becomes
                // non-null, focuses it; the description shows the error text.
                GlassActionRow(
                    label = stringResource(R.string.content_filters_load_failed),
                    onClick = wizard::retryFilters,
                    modifier = Modifier.width(FiltersWidth),
                    focusRequester = firstFocus,
                    description = error,
                    containerColor = TakeoverCardFill,
                )
            }

            else -> {
                // Keyed on the offered languages, so the option list is rebuilt only when those
                // change, not on each toggle.
                val languageOptions = remember(options.languages) {
                    contentFilterLanguageOptions(options.languages)
                }

                // key(pick): each pick gets a freshly composed list.
                key(pick) {
                // Widened and shifted by GlowRoom on each side so the focus glow
                // of the rows is not clipped.
                LazyColumn(
                    modifier = Modifier
                        .offset(x = -GlowRoom)
                        .width(FiltersWidth + GlowRoom * 2)
                        .fillMaxHeight(),
                    contentPadding = PaddingValues(GlowRoom, GlowRoom * 2),
                    verticalArrangement = Arrangement.spacedBy(GlassTokens.RowGap),
                ) {
                    // Item keys such as "header" repeat across branches; that is allowed because
                    // key(pick) gives each branch its own list.
                    when (pick) {
                        null -> {
                            // popTarget is set before the pick changes, so when the pick later
                            // returns to null the effect knows which row to refocus.
                            val open: (FilterPick) -> Unit = { target ->
                                popTarget.value = target
                                onPickChange(target)
                            }
                            item(key = "age") {
                                AgeFilterRow(
                                    filters = filters,
                                    focusRequester = needles.getValue(FilterPick.Age),
                                    onPick = { open(FilterPick.Age) },
                                )
                            }
                            // Hidden while Unrestricted and already including unrated titles.
                            if (filters.ageFilter.displayBucket != AgeBucket.Unrestricted ||
                                !filters.ageFilter.includeUnrated
                            ) {
                                // Shown when either condition fails; for example, Unrestricted
                                // with includeUnrated false still shows the toggle so unrated
                                // titles can be turned back on.
                                item(key = "unrated") {
                                    GlassToggleRow(
                                        label = stringResource(R.string.content_filters_include_unrated),
                                        checked = filters.ageFilter.includeUnrated,
                                        onToggle = wizard::setIncludeUnrated,
                                        containerColor = TakeoverCardFill,
                                    )
                                }
                            }
                            item(key = "erotic") {
                                GlassToggleRow(
                                    label = stringResource(R.string.content_filters_hide_erotic),
                                    checked = filters.hideErotic,
                                    onToggle = wizard::setHideErotic,
                                    description = stringResource(R.string.content_filters_hide_erotic_desc),
                                    containerColor = TakeoverCardFill,
                                )
                            }
                            item(key = "digital") {
                                GlassToggleRow(
                                    label = stringResource(R.string.content_filters_digital_only),
                                    checked = filters.digitalOnly,
                                    onToggle = wizard::setDigitalOnly,
                                    description = stringResource(R.string.content_filters_digital_only_desc),
                                    containerColor = TakeoverCardFill,
                                )
                            }
                            item(key = "languages") {
                                LanguagesRow(
                                    filters = filters,
                                    options = options,
                                    needles = needles,
                                    onPick = { open(FilterPick.Languages) },
                                )
                            }
                            // With no offered genres the row is left out, so the genre list cannot
                            // be opened from here.
                            if (options.genres.isNotEmpty()) {
                                item(key = "genres") {
                                    GenresRow(
                                        genres = options.genres,
                                        filters = filters,
                                        needles = needles,
                                        onPick = { open(FilterPick.Genres) },
                                    )
                                }
                            }
                            // Continue is last and holds firstFocus, so it is the default focus on
                            // the main list.
                            item(key = "continue") {
                                ContinueRow(wizard = wizard, requester = firstFocus)
                            }
                        }
                        FilterPick.Age -> {
                            // The display bucket both marks the selected row and decides which row
                            // takes firstFocus.
                            val shown = filters.ageFilter.displayBucket
                            item(key = "header") {
                                HeaderRow(stringResource(R.string.content_filters_age))
                            }
                            // Keyed by the enum name, which is stable and unique.
                            items(AgeBucket.entries, key = { it.name }) { bucket ->
                                val label = stringResource(ageBucketLabelRes(bucket))
                                val description = ageBucketDescriptionRes(bucket)?.let { stringResource(it) }
                                // Any click closes the list; picking the bucket already shown
                                // skips setAgeBucket and only returns to the main list.
                                GlassSelectRow(
                                    label = label,
                                    selected = bucket == shown,
                                    onClick = {
                                        if (bucket != shown) wizard.setAgeBucket(bucket)
                                        onPickChange(null)
                                    },
                                    focusRequester = if (bucket == shown) firstFocus else null,
                                    containerColor = TakeoverCardFill,
                                    description = description,
                                )
                            }
                        }
                        FilterPick.Languages -> {
                            item(key = "header") {
                                HeaderRow(stringResource(R.string.profile_setup_languages))
                            }
                            item(key = "any") {
                                // The Any row holds firstFocus, so focus starts at the top of the
                                // language list.
                                AnyLanguageRow(
                                    filters = filters,
                                    wizard = wizard,
                                    focusRequester = firstFocus,
                                )
                            }
                            // Languages can be picked several at a time: a click toggles one id
                            // and the list stays open. contains is read at composition, and the
                            // new state recomposes the row.
                            items(languageOptions, key = { it.id }) { option ->
                                val contains = option.id in filters.languages
                                GlassSelectRow(
                                    label = option.label,
                                    selected = contains,
                                    onClick = { wizard.toggleLanguage(option.id, !contains) },
                                    containerColor = TakeoverCardFill,
                                )
                            }
                        }
                        FilterPick.Genres -> {
                            item(key = "header") {
                                HeaderRow(stringResource(R.string.profile_setup_genres))
                            }
                            item(key = "description") {
                                GenresDescription()
                            }
                            // Each genre string is its own key, so offered genres must be
                            // distinct; lazy lists reject duplicate keys.
                            itemsIndexed(options.genres, key = { _, g -> g }) { index, genre ->
                                val label = genreLabelRes(genre)?.let { stringResource(it) } ?: genre
                                GlassToggleRow(
                                    label = label,
                                    checked = isGenreOn(listOf(genre), filters.excludedGenres),
                                    onToggle = { wizard.toggleGenre(genre) },
                                    focusRequester = if (index == 0) firstFocus else null,
                                    containerColor = TakeoverCardFill,
                                )
                            }
                        }
                    }
                }
                }
            }
        }
    }
}

/** The editor's sub-lists, each opened from its row of the main list. */
internal enum class FilterPick { Age, Languages, Genres }

/** Main-list row of the age rating: its bucket below the label; opens the bucket list. */
@Composable
internal fun AgeFilterRow(filters: ContentFiltersState, focusRequester: FocusRequester, onPick: () -> Unit) {
    // The requester passed in is needles[Age], which the step focuses again on return from the
    // bucket list.
    GlassActionRow(
        label = stringResource(R.string.content_filters_age),
        onClick = onPick,
        focusRequester = focusRequester,
        description = stringResource(ageBucketLabelRes(filters.ageFilter.displayBucket)),
        trailingArrow = true,
        containerColor = TakeoverCardFill,
    )
}

/** Main-list row of the languages, valued as the settings pane values it; opens the language list. */
@Composable
internal fun LanguagesRow(
    filters: ContentFiltersState,
    options: ContentFilterOptions,
    needles: Map<FilterPick, FocusRequester>,
    onPick: () -> Unit,
) {
    // The value shown is built from the chosen language ids and the offered languages; the
    // requester lets focus return here from the language list.
    GlassActionRow(
        label = stringResource(R.string.content_filters_languages),
        onClick = onPick,
        focusRequester = needles.getValue(FilterPick.Languages),
        description = contentFilterLanguagesValue(filters.languages, options.languages),
        trailingArrow = true,
        containerColor = TakeoverCardFill,
    )
}

/** Main-list row of the genres, valued as the settings pane values it; opens the genre list. */
@Composable
internal fun GenresRow(
    genres: List<String>,
    filters: ContentFiltersState,
    needles: Map<FilterPick, FocusRequester>,
    onPick: () -> Unit,
) {
    // The value shown is built from the offered genres and the excluded ones; the requester lets
    // focus return here from the genre list.
    GlassActionRow(
        label = stringResource(R.string.content_filters_genres),
        onClick = onPick,
        focusRequester = needles.getValue(FilterPick.Genres),
        description = contentFilterGenresValue(genres, filters.excludedGenres),
        trailingArrow = true,
        containerColor = TakeoverCardFill,
    )
}

/** Title of a sub-list. */
@Composable
internal fun HeaderRow(text: String) = GlassSectionHeader(text)

/** First row of the language list: selected while no language is picked; picks none. */
@Composable
internal fun AnyLanguageRow(filters: ContentFiltersState, wizard: ProfileWizard, focusRequester: FocusRequester) {
    // Selected exactly while the language set is empty; clicking clears the set and leaves the
    // list open.
    GlassSelectRow(
        label = stringResource(R.string.content_filters_any_language),
        selected = filters.languages.isEmpty(),
        onClick = wizard::clearLanguages,
        focusRequester = focusRequester,
        containerColor = TakeoverCardFill,
    )
}

/** Last row of the main list: goes on to the PIN question with the filters as edited. */
@Composable
internal fun ContinueRow(wizard: ProfileWizard, requester: FocusRequester) {
    // The requester is the step's firstFocus, so this button is where focus lands on the main list
    // when no sub-list was opened.
    GlassConfirmButton(
        stringResource(R.string.profile_wizard_continue),
        { wizard.answer(false) },
        Modifier.fillMaxWidth(),
        requester,
    )
}

/** What the genre list's switches do. */
@Composable
internal fun GenresDescription() {
    // Plain text with no requester, shown between the header and the first genre switch.
    Text(
        stringResource(R.string.content_filters_genres_desc),
        modifier = Modifier.padding(horizontal = GlassTokens.RowHorizontalPadding),
        color = GlassTokens.SubtitleText,
        style = MaterialTheme.typography.bodySmall,
    )
}
