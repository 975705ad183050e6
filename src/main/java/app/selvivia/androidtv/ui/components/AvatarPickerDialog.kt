package app.selvivia.androidtv.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.data.AvatarAssetsKt.AVATAR_COLORS
import app.selvivia.androidtv.data.AvatarSet
import app.selvivia.androidtv.data.AvatarAssetsKt.avatarPickerRows
import app.selvivia.androidtv.ui.focus.DpadRepeatGate
import app.selvivia.androidtv.ui.focus.GlideDirection
import app.selvivia.androidtv.ui.focus.dropGatedHorizontalRepeat
import app.selvivia.androidtv.ui.focus.dropGatedVerticalRepeat
import app.selvivia.androidtv.ui.focus.verticalGlideLimit
import app.selvivia.androidtv.ui.focus.LocalColumnGlideActive
import app.selvivia.androidtv.ui.focus.LocalRowGlideActive
import app.selvivia.androidtv.ui.focus.rememberHorizontalGlide
import app.selvivia.androidtv.ui.focus.rememberSelectPress
import app.selvivia.androidtv.ui.focus.rememberVerticalGlide
import kotlin.random.Random
import kotlinx.coroutines.launch

// Ease-out curve for the focus scale animation.
val FocusScaleEasing = CubicBezierEasing(0f, 0f, 0.2f, 1f)

/** Gap between color cells in the 5-across colour grid. */
val AvatarColorGap = 8.dp

/** Left inset of every avatar row and its header. */
val AvatarRowStart = 8.dp

/** Gap between face tiles inside a row. */
val AvatarTileGap = 12.dp

/**
 * The shared colour picker — one swatch per [AVATAR_COLORS] entry. The swatches wrap five to a
 * row ([chunked] rows), spaced by [AvatarColorGap]. In [style] `"initial"` each swatch is an
 * [InitialAvatarGridItem]; every other style uses an [AvatarGridItem]. The [selectedColor] (or the
 * first colour when there is none) takes focus when the grid opens.
 */
@Composable
fun AvatarColorGrid(
    profileName: String,
    style: String,
    selectedColor: Long?,
    swatchSize: Dp,
    onChoose: (Long) -> Unit,
    modifier: Modifier = Modifier,
    highlighted: Boolean = true,
    onFocus: (Long) -> Unit = {},
) {
    // Null swatches: the current choice, or the first when there is no valid choice yet.
    val selected = selectedColor?.takeIf { it in AVATAR_COLORS } ?: AVATAR_COLORS.first()
    val initialFocus = remember { FocusRequester() }
    // Runs once per grid. The requester sits on the selected swatch, or on the first one when no
    // valid colour was passed.
    LaunchedEffect(Unit) { initialFocus.requestFocus() }
    Column(
        verticalArrangement = Arrangement.spacedBy(AvatarColorGap),
    ) {
        // Five swatches per row, with the remainder in the last row. For example, 12 colours give
        // rows of 5, 5 and 2.
        AVATAR_COLORS.chunked(5).forEach { colorRow ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(AvatarColorGap),
            ) {
                colorRow.forEach { colorValue ->
                    val tileModifier = if (colorValue == selected) {
                        Modifier.focusRequester(initialFocus)
                    } else {
                        Modifier
                    }.onFocusChanged { if (it.isFocused) onFocus(colorValue) }
                    // The picked swatch is only marked when the grid highlights at all and a
                    // colour was actually passed in.
                    val isSelected = highlighted && selectedColor != null && colorValue == selectedColor
                    // Only the exact string "initial" picks the initials tile; every other value
                    // goes to AvatarGridItem.
                    if (style == "initial") {
                        InitialAvatarGridItem(
                            profileName = profileName, color = colorValue,
                            selected = isSelected, onClick = { onChoose(colorValue) },
                            modifier = tileModifier, size = swatchSize,
                        )
                    } else {
                        AvatarGridItem(
                            style = style, color = colorValue,
                            selected = isSelected, onClick = { onChoose(colorValue) },
                            modifier = tileModifier, size = swatchSize,
                        )
                    }
                }
            }
        }
    }
}

/** A round colour tile showing the [style] avatar tinted with [color], ringed on focus or selection. */
@Composable
fun AvatarGridItem(
    style: String,
    color: Long,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
    size: Dp,
    focusColor: Color = Color.White,
) {
    var focused by remember { mutableStateOf(false) }
    // Focus outranks selection, so a focused swatch shows focusColor even when it is also the
    // selected one.
    val ringColor = if (focused) focusColor else if (selected) Color(0xFF4F8CFF) else Color.Transparent
    Surface(
        onClick = onClick,
        modifier = modifier.size(size).onFocusChanged { focused = it.isFocused },
        shape = ClickableSurfaceDefaults.shape(
            shape = CircleShape,
            focusedShape = CircleShape,
            pressedShape = CircleShape,
        ),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color.Transparent,
            focusedContainerColor = Color.Transparent,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.1f),
        border = ClickableSurfaceDefaults.border(border = Border.None),
    ) {
        AvatarPickerDialogAvatarContent(style, ringColor, color, size)
    }
}

/**
 * "Pick an avatar": first a face picker over randomly rolled rows, then a colour picker for the
 * chosen face. [onSelect] receives the face and the colour.
 */
@Composable
fun AvatarPickerDialog(
    profileName: String,
    onSelect: (String, Long) -> Unit,
    onDismiss: () -> Unit,
    returnToFaces: Boolean,
) {
    // The face picked in the first step; null while the faces are on show.
    val pickedFace = remember { mutableStateOf<String?>(null) }
    // Rows are rolled once per dialog and kept across recompositions, including trips back from
    // the colour page.
    val rows = remember { avatarPickerRows(Random, null) }
    BackHandler {
        if (returnToFaces && pickedFace.value != null) pickedFace.value = null else onDismiss()
    }

    // Back presses inside the dialog window arrive here, not at the BackHandler, so both apply the
    // same rule. They step back to the faces when returnToFaces is set and a face is picked;
    // otherwise they close.
    Dialog(
        onDismissRequest = {
            if (returnToFaces && pickedFace.value != null) pickedFace.value = null else onDismiss()
        },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Read into a local so the colour callbacks below work with a non-null face.
        val face = pickedFace.value
        if (face == null) {
            FacePickerContent(
                profileName = profileName,
                rows = rows,
                onChoose = { pickedFace.value = it },
                onDismiss = onDismiss,
            )
        } else {
            ColorPickerContent(
                profileName = profileName,
                style = face,
                onChoose = { color -> onSelect(face, color) },
                onDismiss = {
                    if (returnToFaces) pickedFace.value = null else onDismiss()
                },
            )
        }
    }
}

/**
 * One face in an avatar row. It scales up and wears a [focusColor] ring while focused, but only
 * once neither the row nor the column is gliding.
 */
@Composable
internal fun AvatarRowTile(
    profileName: String,
    name: String,
    selected: Boolean,
    size: Dp,
    focusColor: Color,
    onFocused: () -> Unit,
    modifier: Modifier,
) {
    var focused by remember { mutableStateOf(false) }
    // Focus visuals stay off while the row or the column glide is running, so tiles sliding past
    // neither scale nor ring.
    val showFocus = focused && !LocalRowGlideActive.current && !LocalColumnGlideActive.current.value
    val scale = animateFloatAsState(
        targetValue = if (showFocus) 1.1f else 1f,
        animationSpec = tween(durationMillis = if (showFocus) 300 else 500, easing = FocusScaleEasing),
        label = "avatarTileFocusScale",
    )
    // Same priority as the colour tiles: focus ring first, then the selection blue, else nothing.
    val ringColor = if (showFocus) focusColor else if (selected) Color(0xFF4F8CFF) else Color.Transparent
    Box(
        modifier = modifier
            .size(size)
            .onFocusChanged {
                focused = it.isFocused
                if (it.isFocused) onFocused()
            }
            .focusable()
            .graphicsLayer {
                scaleX = scale.value
                scaleY = scale.value
            }
            .border(3.dp, ringColor, CircleShape),
    ) {
        // Every face is shown in the same grey; the colour is picked on the next page.
        Avatar(profileName, 0, size, avatarId = name, color = 0xFF6B7280)
    }
}

/**
 * One face family as a header plus a horizontally gliding row of faces. D-pad presses run through
 * the row's glide and the shared select press, which chooses the face under focus.
 */
@Composable
internal fun AvatarSetRow(
    set: AvatarSet,
    index: Int,
    book: AvatarRowsBook,
    horizontalGate: DpadRepeatGate,
    profileName: String,
    selected: String?,
    size: Dp,
    onChoose: (String) -> Unit,
    highlighted: Boolean,
    selectionColor: Color,
    onFocus: (String) -> Unit,
) {
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val scope = rememberCoroutineScope()
    // Each row's list state and requesters are taken from book by index, which lets AvatarSetRows
    // reach them to place the first focus.
    val state = book.states[index]
    val rowRequesters = book.requesters[index]

    val padding = AvatarRowStart
    val gap = AvatarTileGap
    val step = padding + size + gap
    val density = LocalDensity.current
    // Pixel distance of one tile step, measured from the row's start inset.
    val stepPx = with(density) { step.roundToPx() - padding.roundToPx() }
    // (size + gap) * 10 is ten tile pitches, 920dp at 80dp tiles.
    val glide = rememberHorizontalGlide(
        state,
        isRtl,
        rowRequesters,
        set.keys.size,
        null,
        ((size + gap) * 10).value,
        stepPx,
    )
    // The select press receives the row's first visible index, not the focused tile's position, so
    // the face it chooses is the one scrolled to the row start. The lambda reads
    // book.states[index] at call time rather than holding a captured state.
    val currentPosition = remember(book, index) { { book.states[index].firstVisibleItemIndex } }
    // Rebuilt when the set or the callback changes, so a press never resolves against an old key
    // list.
    val choosePosition = remember(set, onChoose) { { position: Int -> onChoose(set.keys[position]) } }
    val selectPress = rememberSelectPress(scope, currentPosition, choosePosition, {})

    Column(
        modifier = Modifier
            .focusGroup()
            .onPreviewKeyEvent { event ->
                dropGatedHorizontalRepeat(event, horizontalGate) || glide.onKeyEvent(event) || selectPress.onKeyEvent(event)
            },
    ) {
        GlassSectionHeader(
            text = stringResource(set.title),
            modifier = Modifier.padding(start = padding),
        )
        // Tiles in this row read glide.active to hold back their focus scale and ring.
        CompositionLocalProvider(LocalRowGlideActive provides glide.active) {
            LazyRow(
                state = state,
                contentPadding = PaddingValues(start = padding, end = step),
                horizontalArrangement = Arrangement.spacedBy(gap),
            ) {
                // One tile per face, keyed by its key; a focused tile is reported through onFocus.
                AvatarSetRowItems(set, profileName, highlighted, selected, size, selectionColor, book, index, onFocus)(this)
            }
        }
    }
}

/**
 * The categorized face picker: one [AvatarSetRow] per face family, stacked in a vertically
 * gliding column. Focus starts on [selected] when a row holds it, otherwise on the first face.
 */
@Composable
fun AvatarSetRows(
    rows: List<AvatarSet>,
    profileName: String,
    selected: String?,
    size: Dp,
    onChoose: (String) -> Unit,
    modifier: Modifier,
    highlighted: Boolean = true,
    selectionColor: Color = Color.White,
    onFocus: (String) -> Unit = {},
) {
    // An empty rows list, or an empty first row, throws here. A selected key found in no row falls
    // back to the first face of the first row.
    val initialKey = selected?.takeIf { key -> rows.any { key in it.keys } } ?: rows.first().keys.first()
    // Keyed on rows only, so a later change of selected neither rebuilds the book nor moves the
    // start position.
    val book = remember(rows) { AvatarRowsBook(rows, initialKey) }
    // The column opens scrolled to the row holding the starting face. The index is only read when
    // the state is first created.
    val columnState = rememberLazyListState(book.row)
    val scope = rememberCoroutineScope()
    // One horizontal gate is shared by every row, so key-repeat state carries over when focus
    // moves to another row. The column uses its own gate.
    val horizontalNavigationGate = remember { DpadRepeatGate() }
    val verticalNavigationGate = remember { DpadRepeatGate() }
    LaunchedEffect(Unit) {
        // Land on the starting face once the rows exist.
        book.requesters[book.row].getOrNull(book.states[book.row].firstVisibleItemIndex)?.requestFocus()
    }

    val verticalGlide = rememberVerticalGlide(
        columnState,
        rows.size,
        { row: Int -> scope.launch { columnState.animateScrollToItem(row) } },
        { direction: GlideDirection -> verticalGlideLimit(direction, columnState.canScrollForward, columnState.canScrollBackward, null) },
        null,
        850f,
    )
    // Tiles read this state's value to hold back focus visuals while the column glides.
    CompositionLocalProvider(LocalColumnGlideActive provides rememberUpdatedState(verticalGlide.active)) {
        LazyColumn(
            modifier = modifier.onPreviewKeyEvent { event ->
                dropGatedVerticalRepeat(event, verticalNavigationGate) || verticalGlide.onKeyEvent(event)
            },
            state = columnState,
        ) {
            AvatarRowsColumnContent(rows, book, horizontalNavigationGate, profileName, selected, size, onChoose, highlighted, selectionColor, onFocus)(this)
        }
    }
}

/** Color page: a heading above the 48dp swatch grid for the picked face. */
@Composable
private fun ColorPickerContent(
    profileName: String,
    style: String,
    onChoose: (Long) -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(end = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.avatar_choose_color),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium,
            )
        }
        Spacer(Modifier.height(16.dp))
        // No colour is preselected, so focus starts on the first swatch and no swatch is ringed.
        AvatarColorGrid(
            profileName = profileName,
            style = style,
            selectedColor = null,
            swatchSize = 48.dp,
            onChoose = onChoose,
        )
    }
}

/** Face page: a heading above the face rows at 80dp. */
@Composable
private fun FacePickerContent(
    profileName: String,
    rows: List<AvatarSet>,
    onChoose: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.avatar_choose_avatar),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium,
            )
        }
        Spacer(Modifier.height(16.dp))
        // No face is preselected, so focus starts on the first face of the first row and nothing
        // is highlighted.
        AvatarSetRows(
            rows = rows, profileName = profileName, selected = null,
            size = 80.dp, onChoose = onChoose,
            modifier = Modifier.fillMaxSize(),
        )
    }
}

/** A round colour tile showing the profile's initials avatar tinted with [color]. */
@Composable
fun InitialAvatarGridItem(
    profileName: String,
    color: Long,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
    size: Dp,
    focusColor: Color = Color.White,
) {
    var focused by remember { mutableStateOf(false) }
    val ringColor = if (focused) focusColor else if (selected) Color(0xFF4F8CFF) else Color.Transparent
    Surface(
        onClick = onClick,
        modifier = modifier.size(size).onFocusChanged { focused = it.isFocused },
        shape = ClickableSurfaceDefaults.shape(
            shape = CircleShape,
            focusedShape = CircleShape,
            pressedShape = CircleShape,
        ),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color.Transparent,
            focusedContainerColor = Color.Transparent,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.1f),
        border = ClickableSurfaceDefaults.border(border = Border.None),
    ) {
        AvatarPickerDialogInitialContent(profileName, ringColor, color, size)
    }
}
