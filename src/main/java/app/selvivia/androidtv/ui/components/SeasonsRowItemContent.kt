/*
 * Renders one lazy-list item for one of four rows, chosen by kind: season chips, poster cards,
 * audio takeover rows or player-settings takeover rows. Each public constructor sets kind and puts
 * its arguments into the same ten shared fields, so a field holds a different type per kind and is
 * cast back in the matching branch of invoke. The list calls invoke with the item scope, the index
 * and the composer. invoke decides whether the item can be skipped, reads the element at that
 * index, builds remembered click and focus lambdas and passes them to a chip, card or row
 * composable.
 */
package app.selvivia.androidtv.ui.components

import androidx.activity.compose.BackHandlerKt
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.DpKt
import androidx.core.math.MathUtils

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.takeover.AudioFocusBook
import app.selvivia.androidtv.ui.takeover.`AudioTakeoverContentKt$AudioTakeoverContent$4$1$3$1$1$2$1$1`
import app.selvivia.androidtv.ui.takeover.`CastTakeoverContentKt$CastTakeoverContent$4$1$3$1$1$3$4$1`
import app.selvivia.androidtv.ui.takeover.PaneRequesters
import app.selvivia.androidtv.ui.takeover.PlayerSettingsFacet
import app.selvivia.androidtv.ui.takeover.`PlayerSettingsTakeoverContentKt$PlayerSettingsTakeoverContent$4$1$3$1$1$2$1$1`
import app.selvivia.androidtv.ui.takeover.TakeoverCommonKt

import com.caverock.androidsvg.`SVG$Unit$EnumUnboxingLocalUtility`

import java.util.ArrayList

import kotlin.enums.EnumEntries

import kotlinx.coroutines.CoroutineScope

import okhttp3.internal.http2.Http2Connection

import okio.internal.EocdRecord

/**
 * Shared lazy-list item content; [kind] selects the season chips, the poster cards,
 * the audio takeover rows or the player-settings takeover rows.
 */
class SeasonsRowItemContent private constructor(
    @JvmField val kind: Int,
    @JvmField val selectedSeason: Any?,               // Int? | ParcelableSnapshotMutableIntState | EocdRecord | ArrayList<String>
    @JvmField val libraryItem: Any?,                  // LibraryItem | Function2 | CoroutineScope | EnumEntries<PlayerSettingsFacet>
    @JvmField val items: List<*>,                     // seasons | MetaPreview | Pair<String, String> | FocusRequester
    @JvmField val selectedSeasonFocusRequester: Any?, // FocusRequester | FocusRequester | FocusRequester | EocdRecord
    @JvmField val downFocusRequester: Any?,           // FocusRequester | List<FocusRequester> | List | CoroutineScope
    @JvmField val onSelectSeason: Any?,               // (Int)->Unit | ((MetaPreview)->String?)? | LazyListState | LazyListState
    @JvmField val rowHasFocus: MutableState<*>,       // Boolean | Int | ParcelableSnapshotMutableIntState | PlayerSettingsFacet
    @JvmField val onSeasonFocused: Any?,              // (Int)->Unit | MutableState<FocusRequester?> | List | PaneRequesters
    @JvmField val videos: List<*>,                    // videos | List<MutableState<Boolean>> | List<FocusRequester> | List
    @JvmField val onSeasonLongPress: Any?,            // (Int)->Unit | Map | AudioFocusBook | List
) : Function4<LazyItemScopeImpl, Int, GapComposer, Int, Unit> {

    /**
     * Player-settings variant: labels, facets and rowFocusRequesters are all read at the same
     * index in invoke, so they must be at least as long as the item count, and focusedFacet must
     * hold a PlayerSettingsFacet or null.
     */
    constructor(
        labels: ArrayList<*>,
        facets: EnumEntries<*>,
        rowFocusRequesters: List<*>,
        rowSize: EocdRecord,
        scope: CoroutineScope,
        listState: LazyListState,
        focusedFacet: MutableState<*>,
        paneRequesters: PaneRequesters,
        secondaryList: List<*>,
        tertiaryList: List<*>,
    ) : this(
        kind = KIND_PLAYER_SETTINGS,
        selectedSeason = labels,
        libraryItem = facets,
        items = rowFocusRequesters,
        selectedSeasonFocusRequester = rowSize,
        downFocusRequester = scope,
        onSelectSeason = listState,
        rowHasFocus = focusedFacet,
        onSeasonFocused = paneRequesters,
        videos = secondaryList,
        onSeasonLongPress = tertiaryList,
    )

    /**
     * Season-chip variant: items must hold numbers (season 0 is the specials entry), and a null
     * selectedSeason leaves every chip unselected.
     */
    constructor(
        items: List<*>,
        selectedSeason: Int?,
        libraryItem: LibraryItem,
        videos: List<*>,
        selectedSeasonFocusRequester: FocusRequester,
        onSelectSeason: (Int) -> Unit,
        downFocusRequester: FocusRequester,
        onSeasonFocused: (Int) -> Unit,
        onSeasonLongPress: (Int) -> Unit,
        rowHasFocus: MutableState<*>,
    ) : this(
        kind = KIND_SEASONS,
        selectedSeason = selectedSeason,
        libraryItem = libraryItem,
        items = items,
        selectedSeasonFocusRequester = selectedSeasonFocusRequester,
        downFocusRequester = downFocusRequester,
        onSelectSeason = onSelectSeason,
        rowHasFocus = rowHasFocus,
        onSeasonFocused = onSeasonFocused,
        videos = videos,
        onSeasonLongPress = onSeasonLongPress,
    )

    /**
     * Poster variant: several arguments go into fields with unrelated names, for example
     * focusStates into videos, focusedIndex into rowHasFocus and the MutableState
     * downFocusRequester into onSeasonFocused, and the posters branch reads them back from those
     * fields.
     */
    constructor(
        items: List<*>,
        focusStates: List<*>,
        focusedIndex: MutableState<*>,
        indexState: ParcelableSnapshotMutableIntState,
        onItemClick: Function2<*, *, *>,
        upFocusRequesters: List<*>,
        downFocusRequester: MutableState<*>,
        focusRequester: FocusRequester,
        badgeResolver: Function1<*, *>?,
        metaOverrides: Map<*, *>,
    ) : this(
        kind = KIND_POSTERS,
        selectedSeason = indexState,
        libraryItem = onItemClick,
        items = items,
        selectedSeasonFocusRequester = focusRequester,
        downFocusRequester = upFocusRequesters,
        onSelectSeason = badgeResolver,
        rowHasFocus = focusedIndex,
        onSeasonFocused = downFocusRequester,
        videos = focusStates,
        onSeasonLongPress = metaOverrides,
    )

    /**
     * Audio variant: items must hold Pair<String, String> entries, and rowFocusRequesters (stored
     * in videos) is indexed without a bounds check, so it needs at least as many entries as items.
     */
    constructor(
        items: List<*>,
        rowFocusRequesters: List<*>,
        rowSize: EocdRecord,
        scope: CoroutineScope,
        secondaryList: List<*>,
        listState: LazyListState,
        tertiaryList: List<*>,
        book: AudioFocusBook,
        focusedIndex: ParcelableSnapshotMutableIntState,
        focusRequester: FocusRequester,
    ) : this(
        kind = KIND_AUDIO,
        selectedSeason = rowSize,
        libraryItem = scope,
        items = items,
        selectedSeasonFocusRequester = focusRequester,
        downFocusRequester = secondaryList,
        onSelectSeason = listState,
        rowHasFocus = focusedIndex,
        onSeasonFocused = tertiaryList,
        videos = rowFocusRequesters,
        onSeasonLongPress = book,
    )

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScopeImpl, index: Int, composer: GapComposer, changed: Int) {
        var dirty = changed
        // When the caller gave no information about scope, compare it here: 4 marks it changed, 2
        // marks it the same.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        // The same applies to index: 32 means changed, 16 means unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip the item when its inputs are unchanged
        if (!composer.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
            composer.skipToGroupEnd()
            return
        }
        // Each branch opens a replace group with its own key and closes it with end(false), so the
        // groups stay balanced whichever kind runs.
        when (kind) {
            KIND_SEASONS -> {
                val onSeasonLongPress = this.onSeasonLongPress as (Int) -> Unit
                val onSeasonFocused = this.onSeasonFocused as (Int) -> Unit
                val onSelectSeason = this.onSelectSeason as (Int) -> Unit
                val selectedSeason = this.selectedSeason as Int?
                val season = (items[index] as Number).toInt()
                composer.startReplaceGroup(1397071902)
                // Season 0 takes its label from the details_season_specials resource; any other
                // number is formatted into details_season_number, so items [0, 1, 2] become a
                // specials chip followed by two numbered chips.
                val label = if (season == 0) {
                    `SVG$Unit$EnumUnboxingLocalUtility`.`m$1`(
                        composer, 1707635905, R.string.details_season_specials, composer, false,
                    )
                } else {
                    composer.startReplaceGroup(1707637639)
                    val text = DpKt.stringResource(R.string.details_season_number, arrayOf<Any?>(season), composer)
                    composer.end(false)
                    text
                }
                // With selectedSeason 1 and items [0, 1, 2], only the chip at index 1 is selected,
                // and only that chip also gets selectedSeasonFocusRequester below.
                val selected = selectedSeason != null && selectedSeason == season
                val hasFocus = rowHasFocus.value as Boolean
                val watched = MathUtils.isSeasonFullyWatched(libraryItem as LibraryItem, season, videos)
                val trailingIcon: ImageVector? = if (watched) BackHandlerKt.getVisibility() else null
                // Only the selected chip gets the focus requester; the others get null, so a
                // requester is never attached to two chips.
                val focusRequester = if (selectedSeason != null && selectedSeason == season)
                    selectedSeasonFocusRequester as FocusRequester else null
                // Each lambda is rebuilt only when its callback or the season changes, and
                // otherwise comes from the composer slot. The three remember steps read slots by
                // position, so their order must stay the same on every recomposition.
                val onClickChanged = composer.changed(onSelectSeason) or composer.changed(season)
                var onClick = composer.rememberedValue()
                if (onClickChanged || onClick === Composer.Empty) {
                    onClick = { onSelectSeason(season) }
                    composer.updateRememberedValue(onClick)
                }
                val downFocusRequesters = downFocusRequester as FocusRequester
                val onFocusChanged = composer.changed(onSeasonFocused) or composer.changed(season)
                var onFocus = composer.rememberedValue()
                if (onFocusChanged || onFocus === Composer.Empty) {
                    onFocus = { onSeasonFocused(season) }
                    composer.updateRememberedValue(onFocus)
                }
                val onLongPressChanged = composer.changed(onSeasonLongPress) or composer.changed(season)
                var onLongPress = composer.rememberedValue()
                if (onLongPressChanged || onLongPress === Composer.Empty) {
                    onLongPress = { onSeasonLongPress(season) }
                    composer.updateRememberedValue(onLongPress)
                }
                // downFocusRequesters is the single requester passed to every chip.
                QrCodeKt.SeasonChip(
                    label,
                    selected,
                    onClick as Function0<*>,
                    null,
                    trailingIcon,
                    hasFocus,
                    focusRequester,
                    downFocusRequesters,
                    onFocus as Function0<*>,
                    onLongPress as Function0<*>,
                    composer,
                    0,
                )
                // Closes the season branch's replace group.
                composer.end(false)
            }

            KIND_POSTERS -> {
                val onItemClick = this.libraryItem as Function2<*, *, *>
                val indexState = this.selectedSeason as ParcelableSnapshotMutableIntState
                val preview = this.items[index] as MetaPreview
                composer.startReplaceGroup(649856765)
                // getOrNull lets focusStates be shorter than items; a missing entry counts as not
                // focused.
                val focusState = videos.getOrNull(index) as MutableState<*>?
                val isFocused = focusState != null && focusState.value as Boolean
                // A card is selected only when its own focus flag is true and the shared focused
                // index points at it. For example, index 2 with focusStates[2] true and
                // rowHasFocus holding 2 gives selected.
                val selected = isFocused && (rowHasFocus.value as Number).toInt() == index
                val resolvedMeta = QrCodeKt.`PosterRow_fRp682M$resolvedMeta`(
                    this.onSeasonLongPress as Map<*, *>,
                    preview,
                )
                // The index term asks the composer only when the caller's bits are undecided. Bits
                // 16 give 16 xor 48 = 32, not above 32, so the index counts as unchanged; bits 32
                // count as changed; bits 0 give 48, so composer.changed(index) decides.
                val onClickChanged = composer.changed(indexState) or
                    ((((dirty and 0x70) xor 0x30) > 32 && composer.changed(index)) || (dirty and 0x30) == 32) or
                    composer.changed(onItemClick)
                var onClick = composer.rememberedValue()
                if (onClickChanged || onClick === Composer.Empty) {
                    onClick = `PosterRowKt$PosterRow$9$2$1$1$1$3$1$1`(index, onItemClick, indexState, 0)
                    composer.updateRememberedValue(onClick)
                }
                // Up requesters are read per index with getOrNull, so a short list yields null.
                val upFocusRequester = (this.downFocusRequester as List<*>).getOrNull(index) as FocusRequester?
                val downFocusRequester = if (isFocused)
                    (this.onSeasonFocused as MutableState<*>).value as FocusRequester? else null
                // The down requester is taken from the shared state only for a focused card and is
                // null otherwise. The same focusRequester is passed to every card, and a missing
                // badge resolver gives a null badge.
                val focusRequester = this.selectedSeasonFocusRequester as FocusRequester
                val badgeResolver = this.onSelectSeason as Function1<Any?, Any?>?
                val badge = if (badgeResolver != null) badgeResolver.invoke(preview) as String? else null
                // The trailing integer arguments are passed through unchanged as fixed values.
                PosterCardKt.PosterCard(
                    resolvedMeta,
                    onClick as Function1<*, *>,
                    null,
                    upFocusRequester,
                    downFocusRequester,
                    selected,
                    focusRequester,
                    badge,
                    null,
                    null,
                    0.0f,
                    composer,
                    0,
                    0,
                    1796,
                )
                // Closes the poster branch's replace group.
                composer.end(false)
            }

            KIND_AUDIO -> {
                val focusedIndex = this.rowHasFocus as ParcelableSnapshotMutableIntState
                val book = this.onSeasonLongPress as AudioFocusBook
                val pair = this.items[index] as Pair<*, *>
                composer.startReplaceGroup(-147125848)
                val title = pair.first as String
                val subtitle = pair.second as String
                // The row is selected when the shared focused index equals this row's index.
                val selected = index == focusedIndex.intValue
                val focusRequester = this.videos[index] as FocusRequester
                // isFirst and isSecond mark indexes 0 and 1 only; every later row passes false for
                // both.
                val isFirst = index == 0
                val isSecond = index == 1
                val centralDirectoryOffset = (this.selectedSeason as EocdRecord).centralDirectoryOffset
                // The click lambda captures the scope, the two lists, the list state, the focus
                // book and the index, so it is rebuilt when any of them changes by the composer's
                // comparison.
                val onClickChanged =
                    ((((dirty and 0x70) xor 0x30) > 32 && composer.changed(index)) || (dirty and 0x30) == 32) or
                        composer.changedInstance(this.libraryItem as CoroutineScope) or
                        composer.changedInstance(this.downFocusRequester as List<*>) or
                        composer.changed(this.onSelectSeason as LazyListState) or
                        composer.changed(this.onSeasonFocused as List<*>) or
                        composer.changedInstance(book)
                var onClick = composer.rememberedValue()
                if (onClickChanged || onClick === Composer.Empty) {
                    onClick = `AudioTakeoverContentKt$AudioTakeoverContent$4$1$3$1$1$2$1$1`(
                        index,
                        this.libraryItem as CoroutineScope,
                        this.rowHasFocus as ParcelableSnapshotMutableIntState,
                        this.onSeasonLongPress as AudioFocusBook,
                        this.downFocusRequester as List<*>,
                        this.onSelectSeason as LazyListState,
                        this.onSeasonFocused as List<*>,
                        this.selectedSeasonFocusRequester as FocusRequester,
                    )
                    composer.updateRememberedValue(onClick)
                }
                var onSecondaryClick = composer.rememberedValue()
                // The secondary click has no keys: it is stored on the first composition and
                // reused after that.
                if (onSecondaryClick === Composer.Empty) {
                    onSecondaryClick = `CastTakeoverContentKt$CastTakeoverContent$4$1$3$1$1$3$4$1`.`INSTANCE$1`
                    composer.updateRememberedValue(onSecondaryClick)
                }
                // The focus lambda is keyed on the book and the index only; focusedIndex is
                // captured when the lambda is built but is not a key.
                val onFocusChanged = composer.changedInstance(book) or
                    ((((dirty and 0x70) xor 0x30) > 32 && composer.changed(index)) || (dirty and 0x30) == 32)
                var onFocus = composer.rememberedValue()
                if (onFocusChanged || onFocus === Composer.Empty) {
                    onFocus = `FilterChipRowKt$FilterChipRow$4$1$1$1$3$2$1`(book, index, focusedIndex, 2)
                    composer.updateRememberedValue(onFocus)
                }
                // The subtitle comes from the pair's second element; the trailing integers are
                // passed through unchanged.
                TakeoverCommonKt.SeasonRow_O_vA7pM(
                    title,
                    selected,
                    false,
                    subtitle,
                    focusRequester,
                    isFirst,
                    isSecond,
                    onClick as Function0<*>,
                    onSecondaryClick as Function0<*>,
                    onFocus as Function0<*>,
                    centralDirectoryOffset,
                    null,
                    composer,
                    100663680,
                    6144,
                )
                // Closes the audio branch's replace group.
                composer.end(false)
            }

            else -> {
                // This branch handles KIND_PLAYER_SETTINGS and any kind value not matched above.
                val settingsFacets = this.libraryItem as EnumEntries<*>
                // Labels, facet entries and row requesters are read at the same index, so all
                // three must line up one to one.
                val label = (this.selectedSeason as ArrayList<*>)[index] as String
                composer.startReplaceGroup(1688910964)
                val facet = settingsFacets[index] as PlayerSettingsFacet
                val focusState = this.rowHasFocus
                // A null facet in the focus state leaves every settings row unfocused.
                val focused = facet == focusState.value as PlayerSettingsFacet?
                val focusRequester = this.items[index] as FocusRequester
                val isFirst = index == 0
                // isLast is measured against the facet entries, so with four facets only index 3
                // passes true.
                val isLast = index == settingsFacets.lastIndex
                val centralDirectoryOffset = (this.selectedSeasonFocusRequester as EocdRecord).centralDirectoryOffset
                // The click lambda is keyed on the coroutine scope and the list state only; the
                // other captured values are read when it is built and then reused.
                val onClickChanged = composer.changedInstance(this.downFocusRequester as CoroutineScope) or
                    composer.changed(this.onSelectSeason as LazyListState)
                var onClick = composer.rememberedValue()
                if (onClickChanged || onClick === Composer.Empty) {
                    onClick = `PlayerSettingsTakeoverContentKt$PlayerSettingsTakeoverContent$4$1$3$1$1$2$1$1`(
                        this.downFocusRequester as CoroutineScope,
                        this.onSelectSeason as LazyListState,
                        this.onSeasonFocused as PaneRequesters,
                        this.videos,
                        this.onSeasonLongPress as List<*>,
                        focusState,
                    )
                    composer.updateRememberedValue(onClick)
                }
                var onSecondaryClick = composer.rememberedValue()
                if (onSecondaryClick === Composer.Empty) {
                    onSecondaryClick = `CastTakeoverContentKt$CastTakeoverContent$4$1$3$1$1$3$4$1`.`INSTANCE$2`
                    composer.updateRememberedValue(onSecondaryClick)
                }
                // The focus lambda is rebuilt when the facet's ordinal changes, which for a fixed
                // facet list follows the index.
                val onFocusChanged = composer.changed(facet.ordinal)
                var onFocus = composer.rememberedValue()
                if (onFocusChanged || onFocus === Composer.Empty) {
                    onFocus = Http2Connection.ReaderRunnable(facet, 6, focusState)
                    composer.updateRememberedValue(onFocus)
                }
                // Unlike the audio rows, no subtitle is passed, and the last-row flag replaces the
                // audio branch's second-row flag.
                TakeoverCommonKt.SeasonRow_O_vA7pM(
                    label,
                    focused,
                    false,
                    null,
                    focusRequester,
                    isFirst,
                    isLast,
                    onClick as Function0<*>,
                    onSecondaryClick as Function0<*>,
                    onFocus as Function0<*>,
                    centralDirectoryOffset,
                    null,
                    composer,
                    100666752,
                    6144,
                )
                // Closes the settings branch's replace group.
                composer.end(false)
            }
        }
    }

    /**
     * Kind codes chosen by the public constructors; invoke switches on them, and only the settings
     * branch is reached through else.
     */
    private companion object {
        const val KIND_SEASONS = 0
        const val KIND_POSTERS = 1
        const val KIND_AUDIO = 2
        const val KIND_PLAYER_SETTINGS = 3
    }
}
