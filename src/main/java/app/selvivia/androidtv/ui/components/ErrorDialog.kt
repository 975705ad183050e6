/*
 * Renders add-on error states for the TV UI in two forms, a centered modal dialog and a banner
 * anchored to the bottom of the screen, and maps AddOnError values to localized strings.
 * ErrorDialog builds its content inside GlassCenteredModal, passing one FocusRequester both as the
 * modal's initial focus and to the Retry button. GlassErrorBanner places a GlassSurface at the
 * bottom centre, delegates the row layout to the private GlassSurfaceContent, and then requests
 * focus on Retry from a one-shot effect. In both forms the detail text appears only when it is not
 * blank, and the second button appears only when a secondary callback is given.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.runtime.remember
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.AddOnError
import app.selvivia.androidtv.ui.theme.GlassTokens

/** Sizes of the error glyph block at the top of the dialog. */
private val ERROR_GLYPH_CIRCLE = 64.dp
/**
 * The 34dp icon sits centered in the 64dp circle, which leaves (64 - 34) / 2 = 15dp of fill on
 * each side.
 */
private val ERROR_GLYPH_ICON = 34.dp
private val ERROR_GLYPH_GAP = 14.dp

/**
 * Error dialog shown in a centered glass modal.
 *
 * Actions:
 *  - [onPrimaryAction] fires when the **Retry** button is activated.
 *  - [onSecondaryAction] is the optional dismiss button.
 *  - [dismissOnBack] is handed to the modal as its dismiss handler; it falls back to
 *    [onSecondaryAction], then to [onPrimaryAction].
 */
@Composable
fun ErrorDialog(
    message: String?,
    detail: String?,
    onPrimaryAction: () -> Unit,
    onSecondaryAction: (() -> Unit)? = null,
    dismissOnBack: (() -> Unit) = onSecondaryAction ?: onPrimaryAction,
) {
    // Only a null message triggers the fallback string; an empty or blank message is shown as it
    // is.
    val title = message ?: stringResource(R.string.error_unable_to_load)
    val retryLabel = stringResource(R.string.error_retry)
    val dismissLabel = stringResource(R.string.error_dismiss)
    // The remembered requester survives recomposition, so the modal and the Retry button refer to
    // the same focus target.
    val primaryFocus = remember { FocusRequester() }

    // With the default dismissOnBack and no onSecondaryAction, Back runs onPrimaryAction. That
    // means Back retries rather than closing the dialog.
    GlassCenteredModal(onDismiss = dismissOnBack, initialFocus = primaryFocus) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(GlassTokens.CardPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(ERROR_GLYPH_CIRCLE)
                    .clip(CircleShape)
                    .background(GlassTokens.BannerIconFill),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Outlined.ErrorOutline,
                    contentDescription = null,
                    modifier = Modifier.size(ERROR_GLYPH_ICON),
                    tint = GlassTokens.BannerDetailText,
                )
            }
            Spacer(Modifier.height(ERROR_GLYPH_GAP))
            Text(
                text = title,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge,
            )
            // isNullOrBlank hides both the spacer and the text for null, "" or "  ", so no empty
            // gap is left. It also smart-casts detail to String for the Text below.
            if (!detail.isNullOrBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = detail,
                    color = GlassTokens.BannerDetailText,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Fixed gap between the text block and the button row.
            Spacer(Modifier.height(20.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Weight 1f lets Retry fill the row when it is alone. With Dismiss present, each
                // button gets half of the row width minus the 10dp gap.
                GlassConfirmButton(
                    label = retryLabel,
                    onClick = onPrimaryAction,
                    modifier = Modifier.weight(1f),
                    focusRequester = primaryFocus,
                )
                // Dismiss is composed only when a callback exists, so the row holds either one
                // button or two.
                if (onSecondaryAction != null) {
                    GlassConfirmButton(
                        label = dismissLabel,
                        onClick = onSecondaryAction,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

/**
 * An error banner on a glass surface at the bottom centre: [title], optional [message], Retry
 * (focused when the banner appears) and, when [onDismiss] is given, Dismiss.
 */
@Composable
fun GlassErrorBanner(
    title: String,
    message: String?,
    onRetry: () -> Unit,
    onDismiss: (() -> Unit)? = null,
) {
    // Remembered so the LaunchedEffect below and the Retry button share one requester across
    // recompositions.
    val retryFocus = remember { FocusRequester() }
    // The full-size box exists only to pin the fixed-width banner to the bottom centre of whatever
    // space the caller gives it.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        GlassSurface(
            tier = rememberGlassTier(),
            modifier = Modifier.padding(bottom = GlassTokens.BannerBottomMargin).width(GlassTokens.BannerWidth),
            shape = RoundedCornerShape(GlassTokens.BannerRadius),
            frostedColor = GlassTokens.BannerFrostedFill,
        ) {
            // This Box supplies the BoxScope receiver that GlassSurfaceContent is declared on.
            Box {
                // Arguments are positional, so their order must match GlassSurfaceContent's
                // parameters. Here message becomes detail, and onDismiss becomes secondaryAction
                // with the Dismiss label after it.
                GlassSurfaceContent(
                    title, message, stringResource(R.string.error_retry), onRetry, retryFocus,
                    onDismiss, stringResource(R.string.error_dismiss),
                )
            }
        }
    }
    // Keyed on Unit, the effect runs once when the banner enters composition, after the requester
    // is attached to Retry, and it does not re-run on recomposition to pull focus back. Any
    // exception from requestFocus is swallowed so a failed focus request does not crash the
    // banner.
    LaunchedEffect(Unit) { runCatching { retryFocus.requestFocus() } }
}

/**
 * Banner-style error content for a glass surface: icon, title and optional detail, followed
 * by a primary pill button and an optional secondary one.
 */
@Composable
private fun BoxScope.GlassSurfaceContent(
    title: String,
    detail: String?,
    primaryLabel: String,
    onPrimaryAction: () -> Unit,
    primaryFocus: FocusRequester,
    secondaryAction: (() -> Unit)?,
    secondaryLabel: String,
) {
    // Icon, text column and buttons sit in one vertically centered row separated by the banner
    // item gap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = GlassTokens.BannerHorizontalPadding, vertical = GlassTokens.BannerVerticalPadding),
        horizontalArrangement = Arrangement.spacedBy(GlassTokens.BannerItemGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        GlassBannerIcon()

        // Weight 1f gives the text column whatever width the icon and buttons leave. Long titles
        // therefore wrap instead of pushing the buttons out of the banner.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            // Same blank check as in the dialog: null or whitespace-only detail leaves just the
            // title line.
            if (!detail.isNullOrBlank()) {
                Text(
                    text = detail,
                    color = GlassTokens.BannerDetailText,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        // The buttons are top-aligned within their own row and take their natural width, not a
        // weighted share.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Primary action
            GlassPillButton(
                label = primaryLabel,
                onClick = onPrimaryAction,
                focusRequester = primaryFocus,
            )

            // Optional secondary action
            if (secondaryAction != null) {
                // No focus requester is passed here, so the initial focus request lands on the
                // primary button rather than on this one.
                GlassPillButton(
                    label = secondaryLabel,
                    onClick = secondaryAction,
                )
            }
        }
    }
}

/** Maps an [AddOnError] to a localized user message. */
@Composable
fun AddOnError.localizedMessage(): String = when (this) {
    is AddOnError.HttpError -> stringResource(R.string.error_unable_to_load)
    is AddOnError.NetworkError -> stringResource(R.string.error_connection_failed)
    is AddOnError.AppError -> stringResource(messageRes)
}
