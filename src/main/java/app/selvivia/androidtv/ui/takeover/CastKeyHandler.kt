/*
 * Decides, for each D-pad key-down, whether to move focus itself or leave the event unconsumed,
 * across three regions: SCOPES, TABS and CARDS. It reads the current region, tab index, card index
 * and column count from book. Moves it makes itself go through coroutine helpers launched on
 * scope: focusSettingsScope, edgeFocusStep and focusCard. Vertical steps inside the card grid
 * first pass through gridGate. The return value is true when the event is consumed.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

import app.selvivia.androidtv.ui.focus.DpadRepeatGate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * startEdgeKey and endEdgeKey are matched before DirectionUp and DirectionDown in the when below,
 * so if either equals a vertical key, the edge branch wins.
 */
private class CastKeyHandler(
    private val book: CastFocusBook,
    private val startEdgeKey: Key,
    private val hasScopes: Boolean,
    private val scope: CoroutineScope,
    private val endEdgeKey: Key,
    private val cards: List<CastMemberDto>,
    private val gridGate: DpadRepeatGate,
    private val selectedScopeIndex: Int,
    private val scopeCount: Int,
    private val scopeListState: LazyListState,
    private val scopeRequesters: List<FocusRequester>,
    private val gridState: LazyGridState,
    private val tabDelegate: MutableState<CreditsTab>,
    private val tabRequesters: List<FocusRequester>,
    private val cardRequesters: List<FocusRequester>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val native = event.nativeKeyEvent
        // Key-up and every other event type return false and pass through unhandled.
        if (event.type != KeyEventType.KeyDown) return false
        // book.columns must be positive, since the % and / below throw on zero. itemIndex is read
        // once, so every branch works from the same index.
        val columns = book.columns
        val itemIndex = book.entryIndex
        return when (Key(native.keyCode)) {
            startEdgeKey -> when (book.region) {
                CastRegion.SCOPES -> true
                CastRegion.TABS -> {
                    // Off the first tab, or with no scopes to enter, the event is consumed only on
                    // tab 0. On later tabs it is left unconsumed.
                    if (book.tabIndex != 0 || !hasScopes) {
                        book.tabIndex == 0
                    } else {
                        // Tabs pass side = 1 and the grid's first column passes side = 2 to
                        // ScopeEntryIntent.
                        scope.launch {
                            focusSettingsScope(
                                selectedIndex = selectedScopeIndex,
                                intent = ScopeEntryIntent(side = 1),
                                scopeCount = scopeCount,
                                listState = scopeListState,
                                requesters = scopeRequesters,
                            )
                        }
                        true
                    }
                }
                CastRegion.CARDS -> {
                    // Only the first column is handled here. With 4 columns, index 8 gives 8 % 4 =
                    // 0 and is handled, while index 9 gives 1 and is left unconsumed.
                    if (itemIndex % columns != 0) {
                        false
                    } else {
                        if (hasScopes) {
                            scope.launch {
                                focusSettingsScope(
                                    selectedIndex = selectedScopeIndex,
                                    intent = ScopeEntryIntent(side = 2),
                                    scopeCount = scopeCount,
                                    listState = scopeListState,
                                    requesters = scopeRequesters,
                                )
                            }
                        }
                        // Consumed even when hasScopes is false, so the key never passes on from
                        // the first column.
                        true
                    }
                }
            }

            endEdgeKey -> when (book.region) {
                CastRegion.SCOPES -> {
                    // The event is consumed whatever edgeFocusStep later does with direction 0.
                    scope.launch {
                        edgeFocusStep(
                            book = book,
                            cards = cards,
                            gridState = gridState,
                            tabDelegate = tabDelegate,
                            tabRequesters = tabRequesters,
                            cardRequesters = cardRequesters,
                            direction = 0,
                        )
                    }
                    true
                }
                // Consumed only on the last CreditsTab entry, so the end edge stops there.
                CastRegion.TABS -> book.tabIndex == CreditsTab.entries.lastIndex
                CastRegion.CARDS -> {
                    // With 4 columns, index 7 (7 % 4 = 3) is consumed, and so is index 5 in a
                    // 6-card list as the last card. Other cards are left unconsumed.
                    itemIndex % columns == columns - 1 || itemIndex == cards.lastIndex
                }
            }

            Key.DirectionUp -> {
                when (book.region) {
                    CastRegion.CARDS -> {
                        // From the first row, focus goes to the tab matching tabDelegate's current
                        // value. runCatching swallows any requestFocus failure, and the key still
                        // counts as consumed.
                        if (itemIndex < columns) {
                            val tab = tabDelegate.value
                            runCatching { tabRequesters[tab.ordinal].requestFocus() }
                        } else if (!gridGate.drop(event, 112L)) {
                            scope.launch {
                                focusCard(
                                    members = cards,
                                    gridState = gridState,
                                    tabDelegate = tabDelegate,
                                    tabRequesters = tabRequesters,
                                    requesters = cardRequesters,
                                    index = itemIndex - columns,
                                )
                            }
                        }
                        true
                    }

                    else -> false
                }
            }

            Key.DirectionDown -> {
                when (book.region) {
                    CastRegion.TABS -> {
                        scope.launch {
                            // Tabs hand off downward through edgeFocusStep with direction 2, and
                            // the key is consumed.
                            edgeFocusStep(
                                book = book,
                                cards = cards,
                                gridState = gridState,
                                tabDelegate = tabDelegate,
                                tabRequesters = tabRequesters,
                                cardRequesters = cardRequesters,
                                direction = 2,
                            )
                        }
                        true
                    }
                    CastRegion.CARDS -> {
                        // A card sits directly below in the same column.
                        if (itemIndex + columns <= cards.lastIndex) {
                            if (!gridGate.drop(event, 112L)) {
                                scope.launch {
                                    focusCard(
                                        members = cards,
                                        gridState = gridState,
                                        tabDelegate = tabDelegate,
                                        tabRequesters = tabRequesters,
                                        requesters = cardRequesters,
                                        index = itemIndex + columns,
                                    )
                                }
                            }
                        } else if (itemIndex / columns < cards.lastIndex / columns) {
                            // Partial last row: jump to the final card.
                            scope.launch {
                                // With 10 cards in 4 columns, index 6 gives 6 + 4 = 10 > 9. Its
                                // row, 6 / 4 = 1, is before the last row, 9 / 4 = 2, so focus
                                // jumps to 9. From index 9 nothing moves. This jump does not
                                // consult gridGate.
                                focusCard(
                                    members = cards,
                                    gridState = gridState,
                                    tabDelegate = tabDelegate,
                                    tabRequesters = tabRequesters,
                                    requesters = cardRequesters,
                                    index = cards.lastIndex,
                                )
                            }
                        }
                        // Always consumed, so Down never carries focus out of the grid.
                        true
                    }
                    CastRegion.SCOPES -> false
                }
            }

            else -> false
        }
    }
}
