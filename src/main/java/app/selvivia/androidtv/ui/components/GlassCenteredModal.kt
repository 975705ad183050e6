/*
 * Builds the centered glass modal and the buttons placed on it. GlassCenteredModal shows its
 * content in a full-screen Dialog over a scrim. On the Frosted tier it captures a blurred snapshot
 * of the current view and passes it to GlassSurface with the root view size and the card's live
 * window position, then recycles the bitmap on dispose. GlassConfirmButton and GlassPillButton
 * both delegate to the private GlassButton and differ only in shape and label width.
 * GlassConfirmCard puts title, message and those buttons in the modal, and GlassBannerIcon draws
 * the round error glyph.
 */
package app.selvivia.androidtv.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

import app.selvivia.androidtv.ui.theme.GlassTokens

/**
 * A glass card centered over a scrim. Back calls [onDismiss]; [initialFocus] (or the card itself
 * when there is none) takes focus on entry; D-pad Up also calls [onScrollToTop].
 */
@Composable
fun GlassCenteredModal(
    onDismiss: () -> Unit,
    tier: GlassTier = rememberGlassTier(),
    initialFocus: FocusRequester? = null,
    onScrollToTop: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // The same host view serves both the snapshot and the host size handed to GlassSurface.
    val view = LocalView.current
    val cardFocus = remember { FocusRequester() }
    val backdrop = remember { mutableStateOf<Bitmap?>(null) }
    // Only the Frosted tier captures a snapshot, once when the modal enters composition. Until the
    // capture finishes, GlassSurface receives null.
    if (tier == GlassTier.Frosted) {
        LaunchedEffect(Unit) { backdrop.value = captureBlurredScreenSnapshot(view) }
    }
    // When the modal leaves composition, the bitmap is recycled and the state cleared so the
    // recycled bitmap is not handed out again.
    DisposableEffect(Unit) {
        onDispose {
            backdrop.value?.recycle()
            backdrop.value = null
        }
    }
    // Updated on every layout of the card and read through the offset lambdas, so GlassSurface
    // gets the current position each time it asks.
    val cardPosition = remember { mutableStateOf(Offset.Zero) }
    // With the platform default width off, the dialog content can fill the screen, letting the
    // scrim cover all of it. Back reaches onDismiss through onDismissRequest.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(if (tier == GlassTier.Frosted) GlassTokens.CardScrimFrosted else GlassTokens.CardScrimMinimal)
                .onPreviewKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp) onScrollToTop?.invoke()
                    // Up only notifies onScrollToTop on key down. Returning false lets the event
                    // go on and move focus as usual.
                    false
                },
            contentAlignment = Alignment.Center,
        ) {
            // The caller's modifier comes first. The card has a minimum width but no maximum, and
            // focusable lets the card itself hold focus when no initialFocus is given.
            GlassSurface(
                tier = tier,
                modifier = modifier
                    .widthIn(min = GlassTokens.CardWidth)
                    .onGloballyPositioned { cardPosition.value = it.positionInWindow() }
                    .focusRequester(cardFocus)
                    .focusable(),
                blurredBackdropBitmap = backdrop.value,
                hostSize = { Size(view.rootView.width.toFloat(), view.rootView.height.toFloat()) },
                surfaceOffsetX = { cardPosition.value.x },
                surfaceOffsetY = { cardPosition.value.y },
            ) {
                Box(Modifier.padding(GlassTokens.CardPadding), content = content)
            }
        }
        // Runs inside the Dialog so the request targets the dialog's content. runCatching swallows
        // a failure, such as a requester not attached to any node, and leaves focus where the
        // dialog placed it.
        LaunchedEffect(initialFocus) {
            runCatching { (initialFocus ?: cardFocus).requestFocus() }
        }
    }
}

/** Full-width ghost button of a glass card: a light border, white fill with dark text when focused. */
@Composable
fun GlassConfirmButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
) = GlassButton(label, onClick, modifier, focusRequester, RoundedCornerShape(GlassTokens.RowRadius), Modifier.fillMaxWidth())

/** Pill-shaped glass button sized to its label, used in banners. */
@Composable
fun GlassPillButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
) = GlassButton(label, onClick, modifier, focusRequester, CircleShape, Modifier)

/**
 * Surface colors and the label color both switch on focus. The label's explicit color overrides
 * the Surface content color, so it is derived from the same interaction source. focusedScale 1f
 * keeps the button from growing, and the hairline border is the same in every state.
 */
@Composable
private fun GlassButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier,
    focusRequester: FocusRequester?,
    shape: Shape,
    labelModifier: Modifier,
) {
    // Passing this source to the Surface makes focused track the Surface's own focus.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    Surface(
        onClick = onClick,
        modifier = if (focusRequester != null) modifier.focusRequester(focusRequester) else modifier,
        shape = ClickableSurfaceDefaults.shape(shape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color.Transparent,
            contentColor = GlassTokens.RowText,
            focusedContainerColor = Color.White,
            focusedContentColor = GlassTokens.OnAccent,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        border = ClickableSurfaceDefaults.border(
            border = Border(androidx.compose.foundation.BorderStroke(GlassTokens.HairlineWidth, GlassTokens.GhostBorder), shape = shape),
        ),
        interactionSource = interaction,
    ) {
        // For the confirm variant, labelModifier carries fillMaxWidth, so the centered text spans
        // the whole button. The pill variant sizes to its label.
        Text(
            text = label,
            modifier = labelModifier.padding(
                horizontal = GlassTokens.PillHorizontalPadding,
                vertical = GlassTokens.PillVerticalPadding,
            ),
            color = if (focused) GlassTokens.OnAccent else GlassTokens.RowText,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** The round error glyph at the start of a glass banner. */
@Composable
fun GlassBannerIcon() {
    // A fixed-size circle with fill and hairline border. The icon has no content description, so
    // it is decorative.
    Box(
        modifier = Modifier
            .size(GlassTokens.BannerIconSize)
            .background(GlassTokens.BannerIconFill, CircleShape)
            .border(GlassTokens.HairlineWidth, GlassTokens.BannerIconBorder, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Outlined.ErrorOutline,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White,
        )
    }
}

/**
 * A confirm dialog on a glass card, shown while [visible]: [title], [message], then the confirm
 * and cancel buttons. Cancel takes focus first, and Back cancels.
 */
@Composable
fun GlassConfirmCard(
    visible: Boolean,
    title: String,
    message: String,
    confirmText: String,
    cancelText: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    // Returning before any remember means nothing exists while hidden, including the modal. Each
    // show starts with a fresh requester.
    if (!visible) return
    val cancelFocus = remember { FocusRequester() }
    // Back and the dialog's dismiss request both run onCancel.
    GlassCenteredModal(onDismiss = onCancel, initialFocus = cancelFocus) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = title,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = message,
                color = GlassTokens.BodyText,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(20.dp))
            // Confirm sits above cancel, but cancel takes the initial focus, so a select press
            // right after opening cancels rather than confirms.
            Column(verticalArrangement = Arrangement.spacedBy(GlassTokens.RowGap)) {
                GlassConfirmButton(confirmText, onConfirm, Modifier.fillMaxWidth())
                GlassConfirmButton(cancelText, onCancel, Modifier.fillMaxWidth(), cancelFocus)
            }
        }
    }
}
