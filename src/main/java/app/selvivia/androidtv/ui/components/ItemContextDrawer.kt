/*
 * Shows a multi-level TV drawer for one item, with item actions, a watchlist picker, a choice of
 * new-list type, and a quick-settings menu with a per-setting editor. Navigation is a stack of
 * DrawerLevel values held in state: opening a level appends it, back drops the last one, and the
 * top level picks the title, subtitle, first focus target and body. Picking a new-list type stores
 * a pending target in moveTarget, and a LaunchedEffect moves it into moveCreateNew. moveCreateNew
 * renders CreateListFlow outside the visible check, so the flow stays up after the drawer is
 * dismissed.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.MaterialTheme
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.domain.model.badgeProviders
import app.selvivia.androidtv.domain.model.isReadOnly
import app.selvivia.androidtv.domain.model.isTraktRecommendation
import app.selvivia.androidtv.ui.LocalWatchlistActions
import app.selvivia.androidtv.ui.LocalWatchlists
import app.selvivia.androidtv.ui.screens.details.v2.LevelNote
import app.selvivia.androidtv.ui.theme.GlassTokens

// Space above each quick-settings section header after the first.
val SectionGap = 12.dp

/**
 * The drawer body renders only while visible is true and there is at least one action or
 * isSingleList is set; isSingleList starts the stack at the list picker instead of the actions.
 * Adding to a list, choosing a list type, and any action that does not open the picker all call
 * onDismiss.
 */
@Composable
fun ItemContextDrawer(
    visible: Boolean,
    onDismiss: () -> Unit,
    actions: List<DrawerAction>,
    modifier: Modifier = Modifier,
    title: String? = null,
    subtitle: String? = null,
    listItem: ListPickerItem? = null,
    providerSyncSettings: ProviderSyncSettings = ProviderSyncSettings(null, null, null),
    isSingleList: Boolean = false,
    quickSettings: RowQuickSettings? = null,
) {
    // Resolves every title, subtitle and row label string; lists and watchlistActions come from
    // composition locals provided further up the tree.
    val context = LocalContext.current
    val lists = LocalWatchlists.current
    val watchlistActions = LocalWatchlistActions.current

    // Both pending values are remembered outside the visible branch, so they survive the caller
    // hiding the drawer from onDismiss.
    var moveTarget by remember { mutableStateOf<Pair<NewListTarget, ListPickerItem>?>(null) }
    var moveCreateNew by remember { mutableStateOf<Pair<NewListTarget, ListPickerItem>?>(null) }

    // A chosen list type is handed over to the create-list flow.
    LaunchedEffect(moveTarget) {
        // A null value means nothing is pending; clearing moveTarget below restarts this effect
        // with null, which then returns here at once.
        val target = moveTarget ?: return@LaunchedEffect
        moveTarget = null
        moveCreateNew = target
    }

    // Everything remembered inside this branch is dropped when it leaves composition, so the level
    // stack and focus state start over each time the drawer reopens.
    if (visible && (actions.isNotEmpty() || isSingleList)) {
        var levels by remember {
            // The stack always holds at least this root level, since back is only offered above
            // one entry.
            mutableStateOf(listOf(if (isSingleList) DrawerLevel.ListPicker else DrawerLevel.Actions))
        }
        // The top of the stack drives the rest of the drawer.
        val level = levels.last()

        val firstRowFocus = remember { FocusRequester() }
        val listPickerFocusRequester = remember { FocusRequester() }
        val createFirstFocus = remember { FocusRequester() }
        val quickFirstFocus = remember { FocusRequester() }
        // Set when quick settings open from the Actions level; focus then returns to that row on back.
        var focusActionsOnNextOpen by remember { mutableStateOf(false) }
        // Quick-settings rows flattened across sections, one FocusRequester each.
        val allQuickRows: List<QuickSettingRow> = quickSettings?.sections
            ?.flatMap { it.rows } ?: emptyList()
        // Keyed on the row count, so a new set of requesters is made when the count changes; entry
        // i belongs to the i-th flattened row, counted the same way as rowIndex in the Settings
        // level.
        val quickRequesters = remember(allQuickRows.size) { List(allQuickRows.size) { FocusRequester() } }
        // Index of the quick-settings row opened last; it starts at 0 so entering Settings focuses
        // the first row, and after backing out of a SettingItem focus returns to the row that was
        // opened.
        val activeFocus = remember { mutableIntStateOf(0) }
        // Key of the quick-settings row whose options are showing.
        var expandedQuickRowKey by remember { mutableStateOf<String?>(null) }
        // Null when no row is expanded or the stored key matches no current row; the SettingItem
        // level then shows nothing.
        val expandedQuickRow = allQuickRows.firstOrNull { it.key == expandedQuickRowKey }
        val pickerFirstFocus = remember { FocusRequester() }

        // The Settings and SettingItem titles can be null when quickSettings or the expanded row
        // is missing.
        val currentTitle = when (level) {
            DrawerLevel.Actions -> title
            DrawerLevel.ListPicker -> context.getString(R.string.details_add_to_watchlist)
            DrawerLevel.ListTypeChoice -> context.getString(R.string.create_list_type_title)
            DrawerLevel.Settings -> quickSettings?.title
            DrawerLevel.SettingItem -> expandedQuickRow?.label
        }
        // Only the Actions level gets a larger 18sp body style; the other levels pass null.
        val currentTitleStyle =
            if (level == DrawerLevel.Actions) MaterialTheme.typography.bodyLarge.copy(fontSize = 18.sp) else null
        // The else branch covers ListPicker and ListTypeChoice, which show the item's name unless
        // it is null or blank.
        val currentSubtitle = when (level) {
            DrawerLevel.Actions -> subtitle
            DrawerLevel.Settings -> context.getString(R.string.details_quick_settings)
            DrawerLevel.SettingItem -> quickSettings?.title
            else -> listItem?.name?.takeIf { it.isNotBlank() }
        }
        // The close control is disabled only on the list picker.
        val currentCloseEnabled = level != DrawerLevel.ListPicker
        // Back pops one level, for example from Actions, Settings, SettingItem to Actions,
        // Settings; at the root onBack is null.
        val back: (() -> Unit)? = if (levels.size > 1) ({ levels = levels.dropLast(1) }) else null

        // After returning from Settings to Actions, focus lands on the Quick settings row instead
        // of the first action. The Settings entry is null when there are no quick-setting rows.
        val firstFocus = when (level) {
            DrawerLevel.Actions -> if (focusActionsOnNextOpen) quickFirstFocus else firstRowFocus
            DrawerLevel.ListPicker -> listPickerFocusRequester
            DrawerLevel.ListTypeChoice -> createFirstFocus
            DrawerLevel.Settings -> quickRequesters.getOrNull(activeFocus.intValue)
            DrawerLevel.SettingItem -> pickerFirstFocus
        }

        GlassDrawer(
            title = currentTitle,
            titleStyle = currentTitleStyle,
            subtitle = currentSubtitle,
            onDismiss = onDismiss,
            closeEnabled = currentCloseEnabled,
            onBack = back,
            initialFocusRequester = firstFocus,
            modifier = modifier,
        ) {
            when (level) {
                DrawerLevel.Actions -> {
                    // Only the first action row is bound to firstRowFocus.
                    actions.forEachIndexed { index, action ->
                        val sectionTitle = action.sectionTitle
                        if (sectionTitle != null) {
                            // Unlike the Settings level, every titled section gets a gap here,
                            // including the first one.
                            Spacer(Modifier.height(12.dp))
                            GlassSectionHeader(sectionTitle)
                        }
                        GlassActionRow(
                            label = action.label,
                            onClick = {
                                if (action.opensListPicker) {
                                    // Cleared so that coming back from the picker focuses the
                                    // first action rather than the Quick settings row.
                                    focusActionsOnNextOpen = false
                                    levels = levels + DrawerLevel.ListPicker
                                } else {
                                    // The drawer is dismissed before the action's own handler
                                    // runs.
                                    onDismiss()
                                    action.onClick()
                                }
                            },
                            focusRequester = if (index == 0) firstRowFocus else null,
                            icon = action.icon,
                        )
                    }
                    // The Quick settings entry always comes after all actions, set apart by a
                    // rule.
                    if (quickSettings != null) {
                        Spacer(Modifier.height(12.dp))
                        GlassRule()
                        Spacer(Modifier.height(14.dp))
                        GlassActionRow(
                            label = context.getString(R.string.details_quick_settings),
                            onClick = {
                                focusActionsOnNextOpen = true
                                levels = levels + DrawerLevel.Settings
                            },
                            focusRequester = quickFirstFocus,
                            icon = Icons.Filled.Settings,
                            trailingArrow = true,
                        )
                    }
                }
                DrawerLevel.ListPicker -> {
                    // Read-only lists and Trakt recommendations are left out. The list added to
                    // most recently comes first, then names compared
                    // case-insensitively. The id breaks any remaining ties so the order stays
                    // stable.
                    val sorted = lists
                        .filter { !isTraktRecommendation(it) }
                        .filter { !isReadOnly(it) }
                        .sortedWith(
                            compareByDescending<Watchlist> { it.lastAddedAt }
                                .thenBy { it.name.lowercase() }
                                .thenBy { it.id }
                        )
                    // The create row takes first focus only when there is no list to pick.
                    GlassActionRow(
                        label = context.getString(R.string.watchlist_picker_create_new),
                        onClick = {
                            if (providerListTargets(providerSyncSettings).isEmpty()) {
                                // With no provider targets, the list type step is skipped and a
                                // SELVIVIA list is created directly. With a null listItem the
                                // drawer is only dismissed.
                                listItem?.let { moveTarget = NewListTarget.SELVIVIA to it }
                                onDismiss()
                            } else {
                                levels = levels + DrawerLevel.ListTypeChoice
                            }
                        },
                        focusRequester = if (sorted.isEmpty()) listPickerFocusRequester else null,
                        accent = true,
                    )
                    // Subtracts FocusRingRoom because the LazyColumn adds it back as top padding.
                    // The visible gap stays at RowVerticalPadding, and the first row's focus ring
                    // still has room.
                    Spacer(Modifier.height(GlassTokens.RowVerticalPadding - GlassTokens.FocusRingRoom))
                    // A non-filling weight lets the list shrink to its content but never grow past
                    // the space that is left, where it scrolls instead.
                    LazyColumn(
                        modifier = Modifier.weight(1f, fill = false),
                        contentPadding = PaddingValues(top = GlassTokens.FocusRingRoom),
                    ) {
                        itemsIndexed(sorted) { index, watchlist ->
                            GlassSelectRow(
                                label = watchlist.name,
                                selected = false,
                                onClick = {
                                    listItem?.let {
                                        // Adds the drawer's item to the chosen list; with a null
                                        // listItem the click only dismisses.
                                        watchlistActions.addToWatchlist(
                                            it.id, watchlist.id, it.type, it.name, it.poster, it.derivedAge
                                        )
                                    }
                                    onDismiss()
                                },
                                focusRequester = if (index == 0) listPickerFocusRequester else null,
                                badgeProviders = badgeProviders(watchlist, providerSyncSettings),
                            )
                        }
                    }
                }
                // Provider targets come first and SELVIVIA is always last; if providerListTargets
                // returned only TRAKT, the rows would be Trakt then Selvivia, with Trakt focused.
                DrawerLevel.ListTypeChoice -> {
                    (providerListTargets(providerSyncSettings) + NewListTarget.SELVIVIA).forEachIndexed { index, target ->
                        val (titleRes, descriptionRes) = when (target) {
                            NewListTarget.TRAKT ->
                                R.string.create_list_type_trakt to R.string.create_list_type_trakt_desc
                            NewListTarget.MDBLIST ->
                                R.string.create_list_type_mdblist to R.string.create_list_type_mdblist_desc
                            NewListTarget.SELVIVIA ->
                                R.string.create_list_type_selvivia to R.string.create_list_type_selvivia_desc
                        }
                        GlassActionRow(
                            label = context.getString(titleRes),
                            onClick = {
                                listItem?.let { moveTarget = target to it }
                                onDismiss()
                            },
                            focusRequester = if (index == 0) createFirstFocus else null,
                            description = context.getString(descriptionRes),
                        )
                    }
                }
                DrawerLevel.Settings -> {
                    if (quickSettings != null) {
                        // Scrolls when the sections are taller than the drawer's remaining space.
                        Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
                            // Counts rows across all sections, so each row's index matches its
                            // position in allQuickRows and quickRequesters.
                            var rowIndex = 0
                            quickSettings.sections.forEachIndexed { sectionIndex, section ->
                                val sectionTitle = section.title
                                if (sectionTitle != null) {
                                    // The first section gets no gap above its header even when it
                                    // has a title.
                                    if (sectionIndex > 0) Spacer(Modifier.height(SectionGap))
                                    GlassSectionHeader(sectionTitle)
                                }
                                for (row in section.rows) {
                                    // Captured in a val so each click handler keeps its own row's
                                    // index rather than the counter's final value.
                                    val index = rowIndex++
                                    GlassActionRow(
                                        label = row.label,
                                        onClick = {
                                            activeFocus.intValue = index
                                            expandedQuickRowKey = row.key
                                            levels = levels + DrawerLevel.SettingItem
                                        },
                                        focusRequester = quickRequesters[index],
                                        trailingArrow = true,
                                    )
                                }
                            }
                        }
                    }
                }
                // Nothing but the optional note renders when the expanded row cannot be found.
                DrawerLevel.SettingItem -> {
                    val row = expandedQuickRow
                    if (row != null) {
                        when (row) {
                            is QuickSettingRow.Toggle -> GlassToggleRow(
                                row.label,
                                row.checked,
                                row.onToggle,
                                focusRequester = pickerFirstFocus,
                            )
                            is QuickSettingRow.Pick -> {
                                // Focus lands on the selected option, or the first when none matches.
                                val selectedIndex = row.options
                                    .indexOfFirst { it.id == row.selectedId }
                                    .coerceAtLeast(0)
                                // Choosing an option applies it and pops back to Settings, where
                                // activeFocus restores focus to this row; the toggle and stepper
                                // editors stay open after changes.
                                row.options.forEachIndexed { index, option ->
                                    GlassSelectRow(
                                        label = option.label,
                                        selected = option.id == row.selectedId,
                                        onClick = {
                                            row.onSelect(option.id)
                                            levels = levels.dropLast(1)
                                        },
                                        focusRequester = if (index == selectedIndex) pickerFirstFocus else null,
                                    )
                                }
                            }
                            is QuickSettingRow.Stepper -> GlassSliderRow(
                                row.label,
                                row.value,
                                row.onChange,
                                row.range,
                                step = 1,
                                valueLabel = row.valueLabel,
                                focusRequester = pickerFirstFocus,
                            )
                        }
                    }
                    // The row's description, if any, shows beneath whichever editor is displayed.
                    row?.description?.let { LevelNote(it) }
                }
            }
        }
    }

    // Copied into a local so the delegated state can be null-checked and smart-cast.
    val createRequest = moveCreateNew
    if (createRequest != null) {
        val item = createRequest.second
        // The completion callback clears moveCreateNew, which removes the flow from composition.
        CreateListFlow(
            createRequest.first,
            item.id,
            item.type,
            item.name,
            item.poster,
            item.derivedAge,
        ) { moveCreateNew = null }
    }
}
