/*
 * Shows a "similar titles" takeover: a heading, then a poster row or a loading, error or empty
 * state, then a hero with a logo and a content block for the given preview. Focus goes to the
 * row's first poster through one shared FocusRequester. That happens when content first appears,
 * and again whenever the container calls focus.request, which is set only while this composable is
 * in the composition. Each poster focus stores its index in focusBook, and the key handler reads
 * that index to keep focus inside the row.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.components.DetailHeroContentBlock
import app.selvivia.androidtv.ui.components.DetailHeroLogo
import app.selvivia.androidtv.ui.components.PosterRow
import app.selvivia.androidtv.ui.shell.LocalNavRailPadding
import app.selvivia.androidtv.ui.shell.LocalShouldAutoFocus

import app.selvivia.androidtv.ui.components.decodeHtmlEntities
import app.selvivia.androidtv.ui.components.hasHeroGateFields

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun SimilarTakeoverContent(
    title: String?,
    items: List<MetaPreview>,
    isLoading: Boolean,
    isError: Boolean,
    nextPageKey: String?,
    preview: MetaPreview?,
    settings: ProviderSyncSettings?,
    focus: TakeoverEntryFocus,
    onItemFocused: (MetaPreview) -> Unit,
    onItemClick: (MetaPreview) -> Unit,
    modifier: Modifier = Modifier,
    selectedId: String? = null,
) {
    val scope = rememberCoroutineScope()
    val focusBook = remember { SimilarFocusBook() }
    val initialIndex = remember(items, selectedId) {
        // A null selectedId, or one that matches no item (indexOfFirst gives -1), falls back to 0.
        // For example, ids [a, b, c] with selectedId "c" give 2, and "z" gives 0. The value is
        // recomputed only when items or selectedId change.
        selectedId?.let { items.indexOfFirst { i -> i.id == it } }?.takeIf { it >= 0 } ?: 0
    }
    // This same requester is handed to PosterRow as contentFocusRequester and is the target of
    // every focusRow call below.
    val firstPosterFocus = remember { FocusRequester() }

    val layoutDirection = LocalLayoutDirection.current
    // In right-to-left layouts the start edge is on the right, so the key trapped at the first
    // poster is DirectionRight.
    val leftKey = if (layoutDirection == LayoutDirection.Rtl) Key.DirectionRight else Key.DirectionLeft

    // A null, empty or whitespace-only title becomes null, which selects the generic heading
    // instead of the "similar to" one.
    val cleanTitle = title.orEmpty().decodeHtmlEntities().takeIf { it.isNotBlank() }
    val heading = if (cleanTitle != null) stringResource(R.string.details_similar_to, cleanTitle)
    else stringResource(R.string.details_similar_titles)

    // A pending nextPageKey counts as content even with no items, so the row is still shown and
    // can ask for more.
    val hasContent = items.isNotEmpty() || nextPageKey != null

    // Keyed on hasContent, so this runs on first composition and again whenever hasContent flips,
    // but only requests focus when it is true.
    LaunchedEffect(hasContent) {
        if (hasContent) focusRow(firstPosterFocus)
    }
    // Keyed on Unit, so the request lambda is installed once. It captures only remembered values,
    // scope and firstPosterFocus.
    DisposableEffect(Unit) {
        // El contenedor del takeover pide el foco de entrada sobre la fila.
        focus.request = { scope.launch { focusRow(firstPosterFocus) } }
        onDispose { focus.request = null }
    }

    // Only KeyDown is consumed; the matching KeyUp still passes through. Returning true stops the
    // event from reaching children and focus search.
    Column(
        modifier = modifier.fillMaxSize()
            .padding(top = CONTENT_INSET_TOP.dp)
            .onPreviewKeyEvent { event ->
                // Flecha hacia el borde inicial sobre la primera cara: se consume para no salir de la fila.
                event.type == KeyEventType.KeyDown && event.key == leftKey && focusBook.index <= 0
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Título "Títulos similares a <título>" en negrita (titleLarge), en una sola línea.
        Text(
            text = heading,
            modifier = Modifier.padding(
                start = CONTENT_INSET_START.dp,
                end = CONTENT_INSET_END.dp,
                bottom = HEADING_BOTTOM_GAP.dp,
            ),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = Color.White,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )

        // ROW_INTERNAL_LEAD is subtracted from CONTENT_INSET_START, so the row's own lead plus
        // this padding adds up to the same start inset used by the heading and the hero.
        CompositionLocalProvider(
            // Inset inicial de la fila, compensando su margen interno.
            LocalNavRailPadding provides (CONTENT_INSET_START.dp - ROW_INTERNAL_LEAD.dp),
            LocalShouldAutoFocus provides false, // sin auto-foco
        ) {
            // Branch order decides precedence. Loading hides everything else, and content beats an
            // error, so isError with non-empty items still shows the row.
            when {
                // This placeholder row is not given firstPosterFocus. A focusRow call made in this
                // state can fail, and focusRow catches that failure.
                isLoading -> PosterRow(
                    items = emptyList(),
                    onItemFocused = { _, _ -> },
                    onItemClick = {},
                    isLoading = true,
                )
                // The index is written to focusBook before the callback is forwarded, so the
                // edge-key check sees the current position. FocusRequester.Cancel is passed for
                // the up direction.
                hasContent -> PosterRow(
                    items = items,
                    onItemClick = onItemClick,
                    onItemFocused = { previewItem, idx ->
                        focusBook.index = idx
                        onItemFocused(previewItem)
                    },
                    providerSyncSettings = settings,
                    contentFocusRequester = firstPosterFocus,
                    activeIndex = initialIndex,
                    upFocusRequester = FocusRequester.Cancel,
                    hasMoreItems = nextPageKey != null,
                )
                isError -> Text(
                    text = stringResource(R.string.details_similar_error),
                    color = Color.White.copy(alpha = 0.7f),
                    modifier = Modifier.padding(
                        start = CONTENT_INSET_START.dp,
                        top = 20.dp,
                    ),
                )
                else -> Text(
                    text = stringResource(R.string.details_similar_empty),
                    color = Color.White.copy(alpha = 0.7f),
                    modifier = Modifier.padding(
                        start = CONTENT_INSET_START.dp,
                        top = 20.dp,
                    ),
                )
            }
        }

        Spacer(Modifier.height(ROW_TO_HERO_GAP.dp))

        // Hero final: logo + bloque de contenido del elemento.
        val heroPreview = preview?.takeIf { it.enriched || hasHeroGateFields(it) }
        // The logo and the content block both get heroPreview, which is null unless the preview is
        // enriched or passes hasHeroGateFields.
        Row(
            modifier = Modifier.padding(
                start = CONTENT_INSET_START.dp,
                end = CONTENT_INSET_END.dp,
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The fixed-size box reserves the full logo area even when no logo is drawn, which
            // keeps the content block at a steady horizontal position.
            Box(
                modifier = Modifier.size(HERO_LOGO_WIDTH.dp, HERO_LOGO_HEIGHT.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                DetailHeroLogo(
                    preview = heroPreview,
                    logoWidth = HERO_LOGO_WIDTH.dp,
                    logoHeight = HERO_LOGO_HEIGHT.dp,
                )
            }
            Spacer(Modifier.width(COLUMN_GAP.dp))
            DetailHeroContentBlock(
                preview = heroPreview,
                modifier = Modifier.padding(top = HERO_BLOCK_TOP_OFFSET.dp),
                descriptionLines = 6,
                maxWidth = HERO_CONTENT_WIDTH.dp,
            )
        }
    }
}

/**
 * These values are plain floats turned into dp where they are used.
 */
val HERO_LOGO_WIDTH = 260f
val HERO_LOGO_HEIGHT = 150f
val HERO_BLOCK_TOP_OFFSET = 32f  // 32dp bajo el borde superior del logo
val ROW_TO_HERO_GAP = 24f
// Margen interno de la fila de pósters.
val ROW_INTERNAL_LEAD = 20f
// Ancho de la columna de texto del hero.
val HERO_CONTENT_WIDTH = 560f

/**
 * Espera un frame y pide el foco; si falla, reintenta una vez tras 50 ms.
 */
private suspend fun focusRow(requester: FocusRequester) {
    // Suspends until the next frame, so the focus target composed in this pass can be attached
    // before focus is requested.
    withFrameNanos { }
    // A failure on the second attempt is swallowed, and no further retries follow.
    runCatching { requester.requestFocus() }.onFailure {
        delay(50L)
        runCatching { requester.requestFocus() }
    }
}
