/*
 * Stores the arguments for one of four composable calls and replays them when invoked, with
 * classId, set by the chosen constructor, deciding which call runs. Each constructor fills only
 * its own fields, and invoke force-unwraps just those. The file-level suppression lets this code
 * reference Compose foundation declarations that are not public, such as LazyGrid and
 * GridSlotCache, which are used by the second grid form.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.OverscrollEffect
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridSlotCache
import androidx.compose.foundation.lazy.grid.LazyGrid
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.HubTileShape
import app.selvivia.androidtv.ui.screens.details.CastRowCard
import app.selvivia.androidtv.ui.screens.details.CastRowItem

/**
 * Merged lambda: classId 0 is HubCard, 1 is LazyVerticalGrid, 2 is LazyGrid, 3 is CastRowCard.
 */
class HubCardLambda2 private constructor(
    private val classId: Int,
    private val modifier: Modifier,
    private val item: HubItem? = null,
    private val displayName: String? = null,
    private val onClick: (() -> Unit)? = null,
    private val onLongPress: (() -> Unit)? = null,
    private val focusRequester: FocusRequester? = null,
    private val nextFocusRequester: FocusRequester? = null,
    private val requestFocus: Boolean = false,
    private val sizing: HubCardSizing? = null,
    private val tileShape: HubTileShape? = null,
    private val columns: GridCells.Fixed? = null,
    private val state: LazyGridState? = null,
    private val slots: GridSlotCache? = null,
    private val contentPadding: PaddingValues? = null,
    private val verticalArrangement: Arrangement.Vertical? = null,
    private val horizontalArrangement: Arrangement.Horizontal? = null,
    private val flingBehavior: FlingBehavior? = null,
    private val userScrollEnabled: Boolean = false,
    private val overscrollEffect: OverscrollEffect? = null,
    private val gridContent: (LazyGridScope.() -> Unit)? = null,
    private val castItem: CastRowItem? = null,
    private val index: Int = 0,
    private val onCastClick: (() -> Unit)? = null,
    private val onCastBack: (() -> Unit)? = null,
    private val onCastFocused: (() -> Unit)? = null,
    private val castExitFocusRequester: FocusRequester? = null,
    private val onCastExit: (() -> Unit)? = null,
) {
    /**
     * Kotlin picks among the four constructors by parameter types and order. Here GridCells.Fixed
     * comes first, while the next constructor starts with Modifier and takes a GridSlotCache, so
     * reordering arguments can select a different constructor or fail to compile.
     */
    constructor(
        columns: GridCells.Fixed,
        modifier: Modifier,
        state: LazyGridState,
        contentPadding: PaddingValues,
        verticalArrangement: Arrangement.Vertical,
        horizontalArrangement: Arrangement.Horizontal,
        flingBehavior: FlingBehavior,
        userScrollEnabled: Boolean,
        overscrollEffect: OverscrollEffect?,
        content: LazyGridScope.() -> Unit,
    ) : this(
        classId = 1,
        modifier = modifier,
        columns = columns,
        state = state,
        contentPadding = contentPadding,
        verticalArrangement = verticalArrangement,
        horizontalArrangement = horizontalArrangement,
        flingBehavior = flingBehavior,
        userScrollEnabled = userScrollEnabled,
        overscrollEffect = overscrollEffect,
        gridContent = content,
    )

    /**
     * This form takes slots instead of columns, so the cell layout comes from the GridSlotCache
     * rather than from a GridCells value.
     */
    constructor(
        modifier: Modifier,
        state: LazyGridState,
        slots: GridSlotCache,
        contentPadding: PaddingValues,
        flingBehavior: FlingBehavior,
        userScrollEnabled: Boolean,
        overscrollEffect: OverscrollEffect?,
        verticalArrangement: Arrangement.Vertical,
        horizontalArrangement: Arrangement.Horizontal,
        content: LazyGridScope.() -> Unit,
    ) : this(
        classId = 2,
        modifier = modifier,
        state = state,
        slots = slots,
        contentPadding = contentPadding,
        flingBehavior = flingBehavior,
        userScrollEnabled = userScrollEnabled,
        overscrollEffect = overscrollEffect,
        verticalArrangement = verticalArrangement,
        horizontalArrangement = horizontalArrangement,
        gridContent = content,
    )

    /**
     * Card form. focusRequester and nextFocusRequester may be null and are passed on unchanged, as
     * is requestFocus.
     */
    constructor(
        item: HubItem,
        displayName: String?,
        onClick: () -> Unit,
        onLongPress: () -> Unit,
        modifier: Modifier,
        focusRequester: FocusRequester?,
        nextFocusRequester: FocusRequester?,
        requestFocus: Boolean,
        sizing: HubCardSizing,
        tileShape: HubTileShape,
    ) : this(
        classId = 0,
        modifier = modifier,
        item = item,
        displayName = displayName,
        onClick = onClick,
        onLongPress = onLongPress,
        focusRequester = focusRequester,
        nextFocusRequester = nextFocusRequester,
        requestFocus = requestFocus,
        sizing = sizing,
        tileShape = tileShape,
    )

    /**
     * Cast form. It alone fills the cast callbacks and index. Its Modifier comes fourth, unlike in
     * the other forms, which keeps its signature distinct.
     */
    constructor(
        castItem: CastRowItem,
        index: Int,
        onCastClick: () -> Unit,
        modifier: Modifier,
        focusRequester: FocusRequester?,
        nextFocusRequester: FocusRequester?,
        requestFocus: Boolean,
        onCastBack: () -> Unit,
        onCastFocused: () -> Unit,
        castExitFocusRequester: FocusRequester?,
        onCastExit: () -> Unit,
    ) : this(
        classId = 3,
        modifier = modifier,
        castItem = castItem,
        index = index,
        onCastClick = onCastClick,
        focusRequester = focusRequester,
        nextFocusRequester = nextFocusRequester,
        requestFocus = requestFocus,
        onCastBack = onCastBack,
        onCastFocused = onCastFocused,
        castExitFocusRequester = castExitFocusRequester,
        onCastExit = onCastExit,
    )

    /**
     * Arguments are forwarded positionally in the same order they were captured, so the parameter
     * order of HubCard and CastRowCard must match these calls.
     */
    @Composable
    operator fun invoke() {
        // Any classId other than 0, 1 or 2 falls through to CastRowCard, and only the cast
        // constructor sets 3.
        when (classId) {
            0 -> {
                HubCard(
                    item!!,
                    displayName,
                    onClick!!,
                    onLongPress!!,
                    modifier,
                    focusRequester,
                    nextFocusRequester,
                    requestFocus,
                    sizing!!,
                    tileShape!!,
                )
            }
            1 -> {
                // userScrollEnabled is a plain Boolean that every grid constructor sets;
                // overscrollEffect stays nullable and is passed through as is.
                LazyVerticalGrid(
                    columns = columns!!,
                    modifier = modifier,
                    state = state!!,
                    contentPadding = contentPadding!!,
                    verticalArrangement = verticalArrangement!!,
                    horizontalArrangement = horizontalArrangement!!,
                    flingBehavior = flingBehavior!!,
                    userScrollEnabled = userScrollEnabled,
                    overscrollEffect = overscrollEffect,
                    content = gridContent!!,
                )
            }
            // isVertical is fixed to true, and columns is unused in this branch because slots
            // already describes the cells.
            2 -> {
                // Compose's internal grid layout, laid out vertically.
                LazyGrid(
                    modifier = modifier,
                    state = state!!,
                    slots = slots!!,
                    contentPadding = contentPadding!!,
                    isVertical = true,
                    flingBehavior = flingBehavior!!,
                    userScrollEnabled = userScrollEnabled,
                    overscrollEffect = overscrollEffect,
                    verticalArrangement = verticalArrangement!!,
                    horizontalArrangement = horizontalArrangement!!,
                    content = gridContent!!,
                )
            }
            else -> {
                // index is the position the caller captured, passed through untouched;
                // castExitFocusRequester may be null.
                CastRowCard(
                    castItem!!,
                    index,
                    onCastClick!!,
                    modifier,
                    focusRequester,
                    nextFocusRequester,
                    requestFocus,
                    onCastBack!!,
                    onCastFocused!!,
                    castExitFocusRequester,
                    onCastExit!!,
                )
            }
        }
    }
}
