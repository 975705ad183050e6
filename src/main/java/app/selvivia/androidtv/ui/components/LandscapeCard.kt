/*
 * Draws a fixed-width 16:9 focusable card whose image (or a flat fill) is overlaid in one draw
 * pass by a gradient text band, up to two corner badges and a progress bar, all taken from a
 * pre-measured LandscapeChrome. Card width comes from the profile's landscape size, and
 * rememberLandscapeChromeMeasurer derives its text widths from that same width, so chrome built
 * with that measurer fits the card it is drawn on. LandscapeCard only tracks focus and image
 * failure; drawLandscapeChrome reads the chrome's layouts and the shared dp constants and converts
 * them to pixels at draw time.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import app.selvivia.androidtv.ui.LocalProfileSettings
import app.selvivia.androidtv.ui.focus.LocalColumnGlideActive
import app.selvivia.androidtv.ui.focus.LocalRowGlideActive
import coil.compose.AsyncImage

/**
 * Generic landscape (16:9) card — single image, focus hooks, plus a metadata chrome
 * (bottom band, optional corner badges, watch-progress bar) drawn from a pre-measured
 * [LandscapeChrome] snapshot. Art only loads when [imageUrl] is non-blank; a flat fill
 * stands in otherwise or when loading fails.
 *
 * The card does NOT measure text. Callers resolve per-card content and pass a
 * [LandscapeChrome], so measurement happens outside the per-card composition tree.
 */
@Composable
fun LandscapeCard(
    imageUrl: String?,
    contentDescription: String?,
    onFocused: () -> Unit,
    chrome: LandscapeChrome,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    restoreTag: FocusRequester? = null,
    autoFocus: Boolean = false,
) {
    // Drives the border; set by onFocusChanged below rather than read from the focus system during
    // composition.
    var isFocused by remember { mutableStateOf(false) }
    // The secondary-colour border shows only when the card holds focus and neither the row glide
    // nor the column glide flag is set; in every other state it is transparent.
    val rowIdle = isFocused && !LocalRowGlideActive.current
    val glideActive = rowIdle && !LocalColumnGlideActive.current.value

    // Keyed on autoFocus, so the request is made once per change to true, and only when a
    // requester was supplied.
    LaunchedEffect(autoFocus) {
        if (autoFocus) focusRequester?.requestFocus()
    }

    val shape = RoundedCornerShape(12.dp)
    // The same width lookup runs in rememberLandscapeChromeMeasurer; both must read the same
    // setting or band text would be measured for a different card width.
    val cardWidthDp = LandscapeSize.fromId(LocalProfileSettings.current.landscapeSize).widthDp.dp
    Box(
        modifier = modifier
            .width(cardWidthDp)
            .aspectRatio(16f / 9f)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .then(if (restoreTag != null) Modifier.focusRequester(restoreTag) else Modifier)
            .then(Modifier)
            .onFocusChanged { focusState ->
                isFocused = focusState.isFocused
                // Fires only when focus is gained, not on loss.
                if (focusState.isFocused) onFocused()
            }
            .focusable()
            .border(2.dp, if (glideActive) MaterialTheme.colorScheme.secondary else Color.Transparent, shape)
            .clip(shape)
            .cardHairline(shape)
            .drawWithContent { drawLandscapeChrome(chrome) },
        contentAlignment = Alignment.TopStart,
    ) {
        // Keyed on imageUrl so a new URL clears an earlier load failure and gets a fresh attempt.
        var imgError by remember(imageUrl) { mutableStateOf(false) }
        if (imageUrl.isNullOrBlank() || imgError) {
            // Fallback fill for a null or blank URL and for a failed load.
            Box(Modifier.fillMaxSize().background(Color(0xFF1B1B1F), RectangleShape))
        } else {
            AsyncImage(
                model = imageUrl,
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                onError = { imgError = true },
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/** One pass of the chrome paint: gradient band, corner badges, progress bar. */
private fun ContentDrawScope.drawLandscapeChrome(chrome: LandscapeChrome) {
    // Image content is drawn first so that the band, badges and bar paint over it.
    drawContent()
    val w = size.width
    val h = size.height

    // An empty line list skips the band entirely, gradient included.
    if (chrome.bandLines.isNotEmpty()) {
        val topPadPx = BandTopPad.toPx()
        // Band spans top pad, summed line heights and bottom pad, anchored to the card bottom;
        // e.g. at density 2 with two 20px lines and an 8dp bottom pad, 32 + 40 + 16 = 88px, so on
        // a 200px-tall card the band starts at y = 112.
        val bandHeight = topPadPx + chrome.bandLinesHeight + chrome.bandBottomPad.toPx()
        val bandTop = h - bandHeight
        drawRect(brush = bandGradient, topLeft = Offset(0f, bandTop), size = Size(w, bandHeight))
        var cursorY = bandTop + topPadPx
        for (line in chrome.bandLines) {
            drawText(textLayoutResult = line, topLeft = Offset(BandSidePad.toPx(), cursorY))
            // Lines stack by their own measured heights, matching the sum cached in
            // bandLinesHeight so the text fills the band exactly.
            cursorY += line.size.height
        }
    }

    // Badges are drawn after the band, so they stay on top where the two overlap.
    chrome.badgeStart?.let { drawBadge(it, alignEnd = false) }
    chrome.badgeEnd?.let { drawBadge(it, alignEnd = true) }

    // A progress of zero or less draws no bar; values above 1 are clamped below.
    if (chrome.progress > 0f) {
        val barSidePadPx = BarSidePad.toPx()
        val barHeightPx = BarHeight.toPx()
        val barTop = h - BarBottomPad.toPx() - barHeightPx
        // With a 320px-wide card and 16px side pads the track is 288px; a progress of 0.25 then
        // fills 72px from the left.
        val trackWidth = w - 2 * barSidePadPx
        val corner = CornerRadius(BarCorner.toPx(), BarCorner.toPx())
        drawRoundRect(
            color = BarTrack,
            topLeft = Offset(barSidePadPx, barTop),
            size = Size(trackWidth, barHeightPx),
            cornerRadius = corner,
        )
        drawRoundRect(
            color = chrome.progressColor,
            topLeft = Offset(barSidePadPx, barTop),
            size = Size(trackWidth * chrome.progress.coerceIn(0f, 1f), barHeightPx),
            cornerRadius = corner,
        )
    }
}

/** Draws a badge pill in the top-start or top-end corner. */
private fun ContentDrawScope.drawBadge(layout: TextLayoutResult, alignEnd: Boolean) {
    // The pill sits insetPx from the top, and the text is offset inside it by the horizontal and
    // vertical padding.
    val insetPx = BadgeInset.toPx()
    val padXPx = BadgePadX.toPx()
    val padYPx = BadgePadY.toPx()
    val left = badgeLeft(layout, alignEnd, insetPx, padXPx)
    drawRoundRect(
        color = BadgeFill,
        topLeft = Offset(left, insetPx),
        size = badgeSize(layout, padXPx, padYPx),
        cornerRadius = CornerRadius(BadgeCorner.toPx(), BadgeCorner.toPx()),
    )
    drawText(textLayoutResult = layout, topLeft = Offset(left + padXPx, insetPx + padYPx))
}

/** Left edge of a badge pill: [insetPx] from the start, or from the end when [alignEnd]. */
fun ContentDrawScope.badgeLeft(layout: TextLayoutResult, alignEnd: Boolean, insetPx: Float, padXPx: Float): Float {
    if (alignEnd) {
        // Right-aligned pill: card width minus inset minus full pill width; e.g. 320 − 16 − (2·6 +
        // 40) = 252.
        return size.width - insetPx - (2 * padXPx + layout.size.width)
    }
    return insetPx
}

/** Pill size: the text plus horizontal and vertical padding on both sides. */
fun badgeSize(layout: TextLayoutResult, padXPx: Float, padYPx: Float): Size =
    Size(padXPx * 2 + layout.size.width, 2 * padYPx + layout.size.height)

val BandTopPad = 16.dp
val BandSidePad = 10.dp
val BadgeInset = 8.dp
val BadgePadX = 3.dp
val BadgePadY = 2.dp
val BadgeCorner = 4.dp
/**
 * Tied to BadgeInset so the bar's side edges line up with the badge insets.
 */
val BarSidePad = BadgeInset
val BarBottomPad = 6.dp
val BarHeight = 4.dp
val BarCorner = 2.dp
val BadgeFill: Color = Color.Black.copy(alpha = 0.5f)
val BarTrack: Color = Color.White.copy(alpha = 0.3f)

/**
 * Built once on first use; with no explicit start and end it spans the rectangle it fills, so it
 * fades from transparent at the band top to black at its bottom.
 */
val bandGradient: Brush by lazy {
    Brush.verticalGradient(listOf(Color.Transparent, Color.Black))
}

/**
 * Builds the [LandscapeChromeMeasurer] for the current composition and rebuilds it only
 * when the text measurer, typography, density or the profile's landscape size changes.
 */
@Composable
fun rememberLandscapeChromeMeasurer(): LandscapeChromeMeasurer {
    val fontFamilyResolver = LocalFontFamilyResolver.current
    val layoutDensity = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    // The TextMeasurer is rebuilt only when the font resolver, density or layout direction
    // changes.
    val measurer = remember(fontFamilyResolver, layoutDensity, layoutDirection) {
        TextMeasurer(fontFamilyResolver, layoutDensity, layoutDirection)
    }
    val typography = MaterialTheme.typography
    val density = LocalDensity.current
    val cardWidthDp = LandscapeSize.fromId(LocalProfileSettings.current.landscapeSize).widthDp.dp
    // Band width leaves BandSidePad on each side, matching the text x offset in
    // drawLandscapeChrome; badge width leaves BadgeInset on each side, e.g. a 320dp card gives
    // 300dp and 304dp.
    return remember(measurer, typography, density, cardWidthDp) {
        LandscapeChromeMeasurer(
            measurer = measurer,
            typography = typography,
            bandWidthPx = with(density) { (cardWidthDp - BandSidePad * 2).roundToPx() },
            badgeMaxWidthPx = with(density) { (cardWidthDp - BadgeInset * 2).roundToPx() },
        )
    }
}
