/*
 * Lays out the episodes as a full-width horizontal lazy row, run by the composer as a
 * (GapComposer, Int) function. It spaces the items by spacing dp, derives the row's padding from
 * basePadding, and gives LazyRow a content lambda that is kept in the composer's remembered slot.
 * That lambda is an EpisodeRowsLambda8 built from this object's fields. It is reused across
 * recompositions until one of the checked inputs reports a change, and then a fresh one replaces
 * it. The selection state is not read here; it is passed through to the item content.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.composer.gapbuffer.changelist.ChangeList
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import app.selvivia.androidtv.domain.stremio.Video

class EpisodeRowsLambda6(
    private val spacing: Float,
    private val basePadding: Float,
    private val listState: LazyListState,
    private val episodes: List<*>,
    private val video: Video,
    private val firstFocusRequester: FocusRequester,
    private val index: Int,
    private val focusRequester: FocusRequester,
    private val onEpisodeClick: (Any?) -> Unit,
    private val title: String,
    private val lastFocusRequester: FocusRequester,
    private val onEpisodeFocus: (Any?) -> Unit,
    private val onSeasonClick: (Any?) -> Unit,
    private val onSeasonFocus: (Any?) -> Unit,
    private val isWatched: Boolean,
    private val subtitle: String,
    private val selectedState: MutableState<Any?>
) : (GapComposer, Int) -> Unit {
    override fun invoke(composer: GapComposer, changed: Int) {
        // The body runs unless the low two bits of changed equal 2 and the composer allows
        // skipping. For example, changed = 2 gives false for the second argument, which lets the
        // group be skipped, while changed = 0 or 1 forces a run.
        if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
            val horizontalArrangement = Arrangement.spacedBy(spacing.dp)
            // The start padding sits 20 dp beyond basePadding. With basePadding 24 the first item
            // begins 44 dp in, with 10 dp above and below and a fixed 40 dp after the last item.
            val horizontalPadding = basePadding + 20
            val verticalPadding = 10f
            val contentPadding = PaddingValuesImpl(
                horizontalPadding.dp,
                verticalPadding.dp,
                40.dp,
                verticalPadding.dp
            )
            val modifier = Modifier.fillMaxWidth(fraction = 1.0f)
            // The row content is rebuilt only when one of its inputs changed
            val invalid = composer.changed(episodes) or
                composer.changed(video) or
                composer.changed(firstFocusRequester) or
                composer.changed(index) or
                composer.changed(focusRequester) or
                composer.changed(onEpisodeClick) or
                composer.changed(title) or
                composer.changed(lastFocusRequester) or
                composer.changed(null) or
                composer.changed(onEpisodeFocus) or
                composer.changed(onSeasonClick) or
                composer.changed(onSeasonFocus) or
                composer.changed(isWatched) or
                composer.changed(subtitle)
            var content = composer.rememberedValue()
            // Composer.Empty marks a slot that has never been written. This way the first
            // composition builds the lambda even when no input reports a change.
            if (invalid || content === Composer.Empty) {
                val lambda = EpisodeRowsLambda8(
                    episodes = episodes,
                    video = video,
                    firstFocusRequester = firstFocusRequester,
                    index = index,
                    focusRequester = focusRequester,
                    onEpisodeClick = onEpisodeClick,
                    title = title,
                    lastFocusRequester = lastFocusRequester,
                    onEpisodeFocus = onEpisodeFocus,
                    onSeasonClick = onSeasonClick,
                    onSeasonFocus = onSeasonFocus,
                    isWatched = isWatched,
                    subtitle = subtitle,
                    selectedState = selectedState
                )
                // Storing the lambda lets a later recomposition with unchanged inputs give LazyRow
                // the same instance, so the row content is not rebuilt.
                composer.updateRememberedValue(lambda)
                content = lambda
            }
            // The value read from the remembered slot is cast back to the item-builder type that
            // LazyRow expects. In this code that slot is written only with an EpisodeRowsLambda8.
            @Suppress("UNCHECKED_CAST")
            ChangeList.LazyRow(
                modifier,
                listState,
                contentPadding,
                horizontalArrangement,
                null,
                null,
                false,
                null,
                content as (LazyListIntervalContent) -> Unit,
                composer,
                24582,
                488
            )
        } else {
            // Skipping leaves the row's earlier output in place and evaluates none of the padding,
            // change checks or content above.
            composer.skipToGroupEnd()
        }
    }
}
