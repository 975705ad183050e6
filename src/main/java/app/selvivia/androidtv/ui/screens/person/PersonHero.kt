/*
 * Draws the top of a person page and the modal that shows the whole biography.
 * PersonHeroContentBlock measures whether the four-line biography is cut off, and only then shows
 * a Read more button wired to the caller's focus requesters. It reports that button's visibility
 * back, so the caller can route Up from its own controls to the button. FullBioModal is driven by
 * the caller's visibility flag. It puts focus on the biography text and hands that text's key
 * events, together with its scroll state, to FullBioModalKeyHandler.
 */
package app.selvivia.androidtv.ui.screens.person

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.PersonDetails
import app.selvivia.androidtv.ui.components.FullBioModalKeyHandler
import app.selvivia.androidtv.ui.components.GlassCenteredModal
import app.selvivia.androidtv.ui.components.GlassPillButton
import app.selvivia.androidtv.ui.components.StremioImage
import app.selvivia.androidtv.ui.theme.GlassTokens

// The person page's hero (photo, name, department, clipped biography) and its full-biography modal,
// written at source level from the compiled renderings (ui/components/PersonHeroContentBlockLambda,
// FullBioModalLambda).

/**
 * The person's photo beside their name, known-for department and biography, clipped to four lines.
 * When the biography overflows, a Read more button (focus [readMoreFocus], Down to [downFocus])
 * opens the full text through [onReadMore]; [onReadMoreVisible] tells whether it is shown.
 */
@Composable
fun PersonHeroContentBlock(
    person: PersonDetails,
    modifier: Modifier,
    offsetX: Dp,
    height: Dp,
    onReadMore: () -> Unit,
    downFocus: FocusRequester,
    readMoreFocus: FocusRequester,
    onReadMoreVisible: (Boolean) -> Unit,
    onFocused: () -> Unit,
) {
    // The overflow flag resets to false whenever person changes, so a new person's text is
    // measured before the button can appear.
    var overflows by remember(person) { mutableStateOf(false) }
    // heightIn caps the row at height, the same height given to the photo.
    Row(modifier.offset(x = offsetX).heightIn(max = height), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
        // With no profilePath the URL is null, and StremioImage decides what to show. The photo is
        // height tall and two thirds as wide: 220 dp gives about 146.7 dp.
        StremioImage(
            person.profilePath?.let { "https://image.tmdb.org/t/p/h632$it" },
            person.name,
            Modifier.height(height).aspectRatio(2f / 3f).clip(MaterialTheme.shapes.medium),
        )
        Column(Modifier.widthIn(max = 640.dp)) {
            // A missing name shows as empty text rather than failing.
            Text(person.name.orEmpty(), color = Color.White, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.SemiBold)
            // A null or blank department is skipped, so no empty line is drawn.
            person.knownFor?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = GlassTokens.SubtitleText, style = MaterialTheme.typography.bodyMedium)
            }
            Spacer(Modifier.height(12.dp))
            Text(
                person.biography.orEmpty(),
                color = GlassTokens.BodyText,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 4,
                overflow = TextOverflow.Ellipsis,
                onTextLayout = { layout ->
                    if (layout.hasVisualOverflow != overflows) {
                        // State is written and reported only when the overflow changes. Repeated
                        // layouts of the same text therefore neither rewrite state nor call
                        // onReadMoreVisible again. The state write recomposes the block to add or
                        // remove the button.
                        overflows = layout.hasVisualOverflow
                        onReadMoreVisible(overflows)
                    }
                },
            )
            // The button is composed only while the text is cut off, so readMoreFocus has no
            // target otherwise. Down from the button goes to downFocus, and gaining focus calls
            // onFocused.
            if (overflows) {
                Spacer(Modifier.height(8.dp))
                GlassPillButton(
                    stringResource(R.string.person_read_more),
                    onReadMore,
                    Modifier
                        .focusProperties { down = downFocus }
                        .onFocusChanged { if (it.isFocused) onFocused() },
                    readMoreFocus,
                )
            }
        }
    }
}

/** The whole biography of [name] in a centred modal that scrolls with Up and Down; Back closes it. */
@Composable
fun FullBioModal(isVisible: Boolean, name: String, bio: String, onDismiss: () -> Unit) {
    // Returning early while hidden drops the scroll state, scope and requester from composition,
    // so each opening starts at the top of the text.
    if (!isVisible) return
    val scrollState = rememberScrollState()
    val scope = rememberCoroutineScope()
    val textFocus = remember { FocusRequester() }
    // The modal is given the text's own requester as its initial focus, so keys reach the scroll
    // handler without an extra press.
    GlassCenteredModal(onDismiss = onDismiss, initialFocus = textFocus, modifier = Modifier.widthIn(max = 640.dp)) {
        Column(Modifier.fillMaxWidth()) {
            Text(name, color = Color.White, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(16.dp))
            // The requester and key handler sit ahead of focusable so they attach to that focus
            // target. The 360 dp height cap comes before verticalScroll, so longer text scrolls
            // inside the cap.
            Text(
                bio,
                color = Color.White.copy(alpha = 0.9f),
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier
                    .heightIn(max = 360.dp)
                    .focusRequester(textFocus)
                    .onPreviewKeyEvent(FullBioModalKeyHandler(scrollState, scope))
                    .focusable()
                    .verticalScroll(scrollState),
            )
            // The arrow shows only while more text lies below. Otherwise a 28 dp spacer takes its
            // place, so the modal keeps its height when the end is reached.
            if (scrollState.canScrollForward) {
                Icon(
                    Icons.Filled.KeyboardArrowDown,
                    stringResource(R.string.person_scroll_for_more),
                    Modifier.size(28.dp).padding(top = 4.dp),
                    tint = GlassTokens.SectionText,
                )
            } else {
                Spacer(Modifier.height(28.dp))
            }
        }
    }
}
