/*
 * Turns captured arguments into ready-made composable slot lambdas for image content,
 * placeholders, labels, overlays, a search hint and error cells, each typed to the receiver scope
 * its host expects (SubcomposeAsyncImageScope, BoxScope, RowScope, AnimatedVisibilityScope,
 * LazyItemScope). The image-content factories read painter.state on every recomposition and either
 * draw a text fallback or hand off to SubcomposeAsyncImageContent. The only shared state is
 * MovieIcon, which is built once and reused by every movie placeholder. The factories hold no
 * state of their own, so the same lambda can be called again with no setup.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon as TvIcon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text as TvText
import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.screens.settings.ERROR_AMBER
import app.selvivia.androidtv.ui.takeover.CARD_PADDING
import app.selvivia.androidtv.ui.takeover.DimText
import app.selvivia.androidtv.ui.takeover.RETRY_CELL_ICON
import app.selvivia.androidtv.ui.theme.LocalPlayerWhite
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope

/** Image content that falls back to [FallbackTitle] when loading fails. */
internal fun imageOrFallbackTitle(title: String): @Composable SubcomposeAsyncImageScope.() -> Unit = {
    if (painter.state is AsyncImagePainter.State.Error) {
        // Only the Error state switches to the fallback, while Empty, Loading and Success all take
        // the else branch, so no fallback shows while a request is still loading.
        FallbackTitle(title)
    } else {
        // SubcomposeAsyncImageContent draws the painter with the scope's own size, alignment and
        // content scale, so a successful load looks the same as the default image slot.
        SubcomposeAsyncImageContent()
    }
}

/** Image content that shows the title as headline text when loading fails. */
internal fun imageOrTitleText(title: String): @Composable SubcomposeAsyncImageScope.() -> Unit = {
    if (painter.state is AsyncImagePainter.State.Error) {
        // The text colour comes from LocalPlayerWhite, so it follows whatever that composition
        // local provides, and long titles stop after three lines with an ellipsis.
        TvText(
            title,
            color = LocalPlayerWhite.current,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
            style = MaterialTheme.typography.headlineMedium,
        )
    } else {
        SubcomposeAsyncImageContent()
    }
}

/**
 * The lazy delegate builds the vector once, on first read, and then reuses it in every
 * recomposition and placeholder instead of building a new one each time.
 */
private val MovieIcon: ImageVector by lazy {
    // The 24 by 24 viewport matches the 24 dp default size, so path units map one to one onto dp
    // when the icon is drawn unscaled; the placeholder scales it to 32 dp.
    ImageVector.Builder(
        name = "Filled.Movie",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).apply {
        // The black fill is only a base colour, because TvIcon applies its tint and the tint sets
        // the colour that is drawn.
        path(fill = SolidColor(Color.Black)) {
            moveTo(18f, 4f); lineToRelative(2f, 4f); horizontalLineToRelative(-3f); lineToRelative(-2f, -4f); horizontalLineToRelative(-2f); lineToRelative(2f, 4f); horizontalLineToRelative(-3f); lineToRelative(-2f, -4f); horizontalLineTo(8f); lineToRelative(2f, 4f); horizontalLineTo(7f); lineTo(5f, 4f); horizontalLineTo(4f); curveToRelative(-1.1f, 0f, -1.99f, 0.9f, -1.99f, 2f); lineTo(2f, 18f); curveToRelative(0f, 1.1f, 0.9f, 2f, 2f, 2f); horizontalLineToRelative(16f); curveToRelative(1.1f, 0f, 2f, -0.9f, 2f, -2f); verticalLineTo(4f); horizontalLineToRelative(-4f); close()
        }
    }.build()
}

/** Placeholder with a movie icon and a centered label. */
internal fun moviePlaceholderContent(label: String): @Composable BoxScope.() -> Unit = {
    Column(modifier = Modifier.fillMaxSize().padding(12.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally) {
        // A null contentDescription makes the icon decorative. The icon at 40% white and the label
        // at 60% white keep the placeholder dimmer than normal text.
        TvIcon(imageVector = MovieIcon, contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = Color.White.copy(alpha = 0.4f))
        Spacer(Modifier.height(8.dp))
        TvText(label, color = Color.White.copy(alpha = 0.6f),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall)
    }
}

/** Image content that shows the title in white when loading fails. */
internal fun imageOrWhiteTitle(title: String): @Composable SubcomposeAsyncImageScope.() -> Unit = {
    if (painter.state is AsyncImagePainter.State.Error) {
        // The layout matches imageOrTitleText, but the colour is fixed Color.White and does not
        // read LocalPlayerWhite.
        TvText(
            title,
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
            style = MaterialTheme.typography.headlineMedium,
        )
    } else {
        SubcomposeAsyncImageContent()
    }
}

/** Image content that shows a large centered title when loading fails, or nothing if there is no title. */
internal fun imageOrDisplayTitle(title: String?): @Composable SubcomposeAsyncImageScope.() -> Unit = {
    if (painter.state is AsyncImagePainter.State.Error) {
        // Null, empty and whitespace-only titles draw nothing, so a failed load leaves the slot
        // blank; for example, "  " passes the null check but fails isNotBlank.
        if (title != null && title.isNotBlank()) {
            TvText(
                title,
                color = LocalPlayerWhite.current,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.displayMedium,
            )
        }
    } else {
        SubcomposeAsyncImageContent()
    }
}

/**
 * The RowScope receiver lets this be passed straight to a row-based content slot, and because no
 * colour is given the text takes its colour from the style or the surrounding content colour.
 */
internal fun buttonLabel(label: String): @Composable RowScope.() -> Unit = {
    TvText(label, style = MaterialTheme.typography.bodyMedium)
}

/** Centered message on a translucent rounded background. */
internal fun overlayMessage(message: String?): @Composable AnimatedVisibilityScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // A null message becomes an empty string, so the pill still draws with only its padding.
        // Background comes before padding, so the translucent shape covers the text plus 20 dp
        // left and right and 10 dp top and bottom.
        TvText(
            message ?: "",
            modifier = Modifier
                .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
                .padding(horizontal = 20.dp, vertical = 10.dp),
            color = LocalPlayerWhite.current,
            style = MaterialTheme.typography.headlineSmall,
        )
    }
}

/**
 * The 24 dp horizontal and 12 dp vertical padding sets the size of the box around the label,
 * because the host passes no size of its own.
 */
internal fun chipLabel(label: String): @Composable BoxScope.() -> Unit = {
    TvText(
        label,
        modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
        color = Color.White,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/** Localized label for a known department, otherwise the department name itself. */
internal val departmentLabel: @Composable (String?) -> String? = { department ->
    if (department == null) {
        // A null department returns null instead of a label.
        null
    } else {
        // Matching is exact and case-sensitive: "Directing" maps to its resource, while
        // "directing" or any name not in the list falls through to else.
        val labelRes = when (department) {
            "Creator" -> R.string.person_department_creator
            "Writing" -> R.string.person_department_writing
            "Production" -> R.string.person_department_production
            "Self" -> R.string.person_department_self
            "Sound" -> R.string.person_department_sound
            "Directing" -> R.string.person_department_directing
            "Acting" -> R.string.person_department_acting
            "Camera" -> R.string.person_department_camera
            else -> null
        }
        // stringResource can be called here because the lambda type is @Composable, and an
        // unmatched department comes back as its raw name.
        labelRes?.let { stringResource(it) } ?: department
    }
}

/** Search field decoration that shows a hint while [query] is empty. */
internal fun searchDecorationBox(query: String): @Composable (innerTextField: @Composable () -> Unit) -> Unit =
    { innerTextField ->
        Box(modifier = Modifier,
            contentAlignment = Alignment.TopStart) {
            // The hint shows only while query is exactly empty, so a single space hides it. It is
            // drawn before innerTextField in the same TopStart box, so the typed text and cursor
            // sit on top of it.
            if (query.isEmpty()) {
                TvText(stringResource(R.string.nav_search),
                    color = Color(0xFF8A8A8A),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium)
            }
            // innerTextField is called on every path, which a decoration box needs for the
            // editable text to appear.
            innerTextField()
        }
    }

/**
 * The LazyItemScope receiver lets this be used directly as an item body, and the 12 dp spacer
 * separates the amber message from the next item.
 */
internal fun errorMessageItem(message: String): @Composable LazyItemScope.() -> Unit = {
    TvText(message, color = ERROR_AMBER, style = MaterialTheme.typography.bodyMedium)
    Spacer(Modifier.height(12.dp))
}

/** Error cell with an icon, the message and a retry hint. */
internal fun retryCellContent(errorMessage: String): @Composable (Boolean) -> Unit = { _ ->
    Column(modifier = Modifier.fillMaxSize().padding(CARD_PADDING),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally) {
        // The lambda throws away its Boolean argument, so the cell draws the same for either
        // value. The icon is decorative, with no content description, and is tinted DimText.
        TvIcon(imageVector = Icons.Filled.ErrorOutline,
            contentDescription = null,
            modifier = Modifier.size(RETRY_CELL_ICON),
            tint = DimText)
        Spacer(Modifier.height(8.dp))
        // The error text may wrap to three lines and then ends with an ellipsis, while the retry
        // label below is kept to a single line.
        TvText(text = errorMessage,
            color = Color.White,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
            style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(6.dp))
        TvText(text = stringResource(id = R.string.error_retry),
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge)
    }
}
