/*
 * Builds a collapsible side rail for a TV screen: an optional title, an optional trailing slot and
 * a focusable list of labels filling the remaining height. The outer Box sets the visible width
 * and refuses focus while hidden() returns true. The inner Column keeps a fixed contentWidth and
 * fades through alpha(). List state, focus requesters, indices and key handling pass straight to
 * FocusableTextList.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

/**
 * Title text colour: white at half opacity.
 */
val SECTION_RAIL_TITLE_TINT = Color.White.copy(alpha = 0.5f)

@Composable
fun SectionRail(
    title: String,
    labels: List<String>,
    listState: LazyListState,
    requesters: List<FocusRequester>,
    hidden: () -> Boolean,
    railWidth: Dp,
    contentWidth: Dp,
    alpha: () -> Float,
    selectedIndex: Int,
    firstItemFocusRequester: FocusRequester?,
    focusIndex: Int,
    focusEnabled: Boolean,
    onFocused: (Int) -> Unit,
    onKeyEvent: (KeyEvent) -> Boolean,
    modifier: Modifier,
    trailing: (@Composable () -> Unit)? = null
) {
    Box(
        modifier = modifier
            // The visible width is railWidth clamped to the incoming constraints; the
            // content keeps its own width and is clipped, so the rail can collapse.
            .layout { measurable, constraints ->
                val widthPx = railWidth.roundToPx().coerceIn(constraints.minWidth, constraints.maxWidth)
                // Width is forced to exactly widthPx while height constraints pass through
                // unchanged; a railWidth of 0.dp gives a zero-width rail whose content is fully
                // clipped.
                val placeable = measurable.measure(
                    constraints.copy(minWidth = widthPx, maxWidth = widthPx)
                )
                layout(widthPx, placeable.height) {
                    placeable.placeRelative(0, 0)
                }
            }
            .fillMaxHeight()
            .clipToBounds()
            .focusProperties { canFocus = !hidden() }
    ) {
        // Unbounded wrapContentWidth lets the Column keep contentWidth when the Box is narrower:
        // with a 40.dp rail and 200.dp content, the Column stays 200.dp, starts at the leading
        // edge, and the rest is clipped.
        Column(
            modifier = Modifier
                .wrapContentWidth(Alignment.Start, unbounded = true)
                .width(contentWidth)
                .fillMaxHeight()
                .padding(bottom = 16.dp)
                .graphicsLayer { this.alpha = alpha() }
        ) {
            SectionRailTitle(title = title)
            trailing?.invoke()
            // Arguments are positional, so their order must match FocusableTextList's parameters;
            // weight(1f) gives the list whatever height the title and trailing content leave.
            FocusableTextList(
                labels,
                listState,
                requesters,
                onFocused,
                onKeyEvent,
                Modifier
                    .fillMaxWidth()
                    .weight(1f),
                firstItemFocusRequester,
                focusIndex,
                focusEnabled,
                selectedIndex
            )
        }
    }
}

@Composable
fun SectionRailTitle(title: String) {
    // A blank title emits nothing, so its padding takes no space.
    if (title.isBlank()) return
    Text(
        text = title,
        color = SECTION_RAIL_TITLE_TINT,
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier.padding(start = 8.dp, bottom = 12.dp)
    )
}
