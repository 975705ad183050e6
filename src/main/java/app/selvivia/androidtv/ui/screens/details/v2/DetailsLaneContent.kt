/*
 * Lays out the details lane inside a BoxWithConstraints: a logo area sized from whatever height is
 * left, the lane card below it, and a chevron drawn over the card once content has loaded. Key
 * events reach the card first through handleLanePreviewKey and then, if no child consumed them,
 * through handleLaneKey. Those handlers and LaneCardBody receive the same MutableState handles
 * (laneIndex, cardFocused, laneLatched) and the same expandAnim. As a result, a write made by key
 * handling is what the body reads on its next recomposition. The chevron's layer is driven by
 * expandAnim through applyLaneChevronLayer.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.SeriesPlaybackState
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.LibraryActions
import app.selvivia.androidtv.ui.WatchlistActions
import app.selvivia.androidtv.ui.components.ACTION_BUTTON_HEIGHT
import app.selvivia.androidtv.ui.components.DetailHeroLogo
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.theme.LocalPlayerWhite
import kotlinx.coroutines.CoroutineScope

/**
 * Every input is a constructor field, so the whole lane can be handed over as one
 * BoxWithConstraintsScope composable; the plain values are fixed per instance, while the
 * MutableState fields are read live.
 */
class DetailsLaneContent(
    val preview: MetaPreview?,
    val holdStartTime: Long,
    val focusManager: FocusManager,
    val selectedIndex: Int,
    val onBack: () -> Unit,
    val repeatDelay: Long,
    val itemCount: Int,
    val isSeries: Boolean,
    val model: DetailsViewModel,
    val type: String,
    val id: String,
    val coroutineScope: CoroutineScope,
    val expandAnim: Animatable<Float, AnimationVector1D>,
    val uiState: MutableState<DetailsUiState>,
    val cardFocused: MutableState<Boolean>,
    val laneIndex: MutableState<Int>,
    val laneLatched: MutableState<Boolean>,
    val libraryItem: LibraryItem?,
    val inLibrary: Boolean,
    val inWatchlist: Boolean,
    val videos: List<Video>,
    val selectedVideoId: String?,
    val seasons: ArrayList<Int>,
    val progressByVideo: Map<String, Float>,
    val onOpenStream: (String, String) -> Unit,
    val libraryActions: LibraryActions,
    val playbackState: SeriesPlaybackState?,
    val resumeVideo: Video?,
    val onSelect: (Video) -> Unit,
    val nextVideo: Video?,
    val playRequester: FocusRequester,
    val hasStreams: Boolean,
    val showTrailer: Boolean,
    val trailerId: String?,
    val watchlistActions: WatchlistActions,
    val libraryRequester: FocusRequester,
    val watchlistRequester: FocusRequester,
    val selectedSeason: MutableState<Int>,
    val profile: Profile?,
    val seasonsRequester: FocusRequester,
    val episodesRequester: FocusRequester,
    val castRequester: FocusRequester,
    val expandedTab: MutableState<DetailsTab?>,
    val rowActive: MutableState<Boolean>,
    val moreRequester: FocusRequester,
    val backRequester: FocusRequester,
    val onTrailer: () -> Unit,
    val tabsRequester: FocusRequester,
    val relatedRequester: FocusRequester,
    val detailsRequester: FocusRequester,
    val ratingsRequester: FocusRequester,
    val requesterFor: (Int) -> FocusRequester?,
    val firstRowRequester: FocusRequester,
    val lastRowRequester: FocusRequester,
    val currentRowIndex: MutableState<Int>,
    val currentRowColumn: MutableState<Int>,
) : @Composable (BoxWithConstraintsScope.() -> Unit) {

    // Runs with the box scope as receiver so maxWidth and maxHeight give the available size;
    // children are emitted logo, card, chevron, so the chevron is drawn on top of the card.
    @Composable
    override fun invoke(boxScope: BoxWithConstraintsScope) = with(boxScope) {
        // Space left above the pane card, used for the logo area.
        val logoAreaHeight =
            (maxHeight - PANE_CARD_BOTTOM_GAP - PANE_CARD_HEIGHT - LANE_CARD_PADDING).coerceAtLeast(0.dp)
        // Worked example: with maxHeight 540dp and the gap, card height and padding adding up to
        // 600dp, the difference is -60dp and is clamped to 0dp, so this box takes no height and
        // the card starts at the very top.
        Box(
            modifier = Modifier.align(Alignment.TopCenter).height(logoAreaHeight),
            contentAlignment = Alignment.Center,
        ) {
            // DetailHeroLogo gets null while uiState reports loading, so no logo appears until
            // loading ends, even if preview is already set.
            DetailHeroLogo(
                if (!uiState.value.isLoading) preview else null,
                Modifier,
                210.dp,
                LANE_LOGO_HEIGHT,
            )
        }
        // Null whenever preview is null; it is passed to LaneCard unchanged.
        val background = preview?.background
        // Padding the card down by logoAreaHeight makes it start exactly where the logo box ends.
        // The preview handler sees each key before the card's children do, and returning true
        // stops the event there.
        val cardModifier = Modifier
            .align(Alignment.TopCenter)
            .padding(top = logoAreaHeight)
            .width(LANE_CARD_WIDTH)
            .onPreviewKeyEvent { handleLanePreviewKey(it, cardFocused) }
            .onKeyEvent {
                // Reached only for keys no focused child consumed. holdStartTime and repeatDelay
                // are passed for timing, and the Boolean result decides whether the event keeps
                // bubbling to ancestors.
                handleLaneKey(
                    it,
                    holdStartTime,
                    focusManager,
                    selectedIndex,
                    onBack,
                    repeatDelay,
                    itemCount,
                    laneIndex,
                    preview,
                    isSeries,
                    model,
                    type,
                    id,
                    coroutineScope,
                    cardFocused,
                    laneLatched,
                    expandAnim,
                )
            }
        // LaneCardBody is given the same laneIndex, cardFocused, laneLatched, expandAnim and
        // coroutineScope as handleLaneKey, so navigation done by the key handler and what the body
        // shows stay in step.
        LaneCard(background, cardModifier) {
            LaneCardBody(
                preview,
                type,
                libraryItem,
                inLibrary,
                inWatchlist,
                videos,
                selectedVideoId,
                id,
                seasons,
                progressByVideo,
                onOpenStream,
                libraryActions,
                playbackState,
                resumeVideo,
                onSelect,
                nextVideo,
                uiState,
                isSeries,
                model,
                playRequester,
                hasStreams,
                showTrailer,
                trailerId,
                watchlistActions,
                libraryRequester,
                watchlistRequester,
                selectedSeason,
                laneIndex,
                profile,
                seasonsRequester,
                episodesRequester,
                castRequester,
                expandedTab,
                rowActive,
                repeatDelay,
                coroutineScope,
                expandAnim,
                moreRequester,
                backRequester,
                onTrailer,
                tabsRequester,
                relatedRequester,
                detailsRequester,
                ratingsRequester,
                requesterFor,
                firstRowRequester,
                lastRowRequester,
                currentRowIndex,
                currentRowColumn,
                cardFocused,
                laneLatched,
            )
        }
        // Same readiness test the logo uses, plus a non-null preview, so the chevron never shows
        // over an empty card.
        if (!uiState.value.isLoading && preview != null) {
            // Chevron centred between the stack and the lane axis, level with the action buttons.
            val stackCenter = (maxWidth + STACK_WIDTH) / 2
            // Worked example: with maxWidth 960dp and STACK_WIDTH 400dp, stackCenter is (960 +
            // 400) / 2 = 680dp. With LANE_AXIS_BIAS 60dp, laneAxis is 900dp.
            val laneAxis = maxWidth - LANE_AXIS_BIAS
            // Vertical distance from the box top down to the icon row: the logo area, the card
            // padding, the button group's offset, one action button height and the gap below it.
            val iconsTop =
                logoAreaHeight + LANE_CARD_PADDING + BUTTON_GROUP_TOP_OFFSET + ACTION_BUTTON_HEIGHT + ICONS_TO_PLAY_GAP
            // The theme's player white at 35% alpha, so the chevron stays faint.
            val chevronTint = LocalPlayerWhite.current.copy(alpha = 0.35f)
            // Worked example of the offsets: with stackCenter 680dp, laneAxis 900dp and a 24dp
            // chevron, x = (900 - 680 - 24) / 2 + 680 = 778dp. The icon spans 778–802dp, centred
            // on 790dp. y adds half of (button height minus chevron size) to iconsTop.
            // applyLaneChevronLayer runs inside the graphicsLayer block, so anything it reads from
            // expandAnim is read when the layer updates.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier
                    .offset(
                        x = (laneAxis - stackCenter - LANE_CHEVRON_SIZE) / 2 + stackCenter,
                        y = (ACTION_BUTTON_HEIGHT - LANE_CHEVRON_SIZE) / 2 + iconsTop,
                    )
                    .size(LANE_CHEVRON_SIZE)
                    .graphicsLayer { applyLaneChevronLayer(expandAnim) },
                tint = chevronTint,
            )
        }
    }
}
