/*
 * Wraps five kinds of composable content behind one Function2<Composer, Int, Unit>. Each secondary
 * constructor stores its arguments in the untyped slot fields and fixes classId, and invoke casts
 * those slots back and calls the matching composable. Kinds 0, 3 and 4 forward straight to
 * SeasonsRow, SearchScreen and SubtitleTakeoverContent with a fixed changed-flags value. Kinds 1
 * and 2 first ask the composer whether to run, build remembered values such as click handlers,
 * seasons, episodes and the landing, and then emit SubtitleTakeoverContent or
 * EpisodesTakeoverContent. Slots are assigned only in the constructors, and each slot's meaning
 * depends on the classId set alongside it.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.text.`TextFieldCursorKt$$ExternalSyntheticLambda1`
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableLongState
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.repository.CatalogRepository
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Subtitle
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.LocalProfileSettings
import app.selvivia.androidtv.ui.SelviViaAppLambda9
import app.selvivia.androidtv.ui.LocalLibraryItems
import app.selvivia.androidtv.ui.player.SubtitlePlaybackState
import app.selvivia.androidtv.ui.player.SubtitleSettingsCallbacks
import app.selvivia.androidtv.ui.player.SubtitleSplit
import app.selvivia.androidtv.ui.player.SubtitleStyleCallbacks
import app.selvivia.androidtv.ui.screens.search.SearchScreen
import app.selvivia.androidtv.ui.takeover.EpisodesLanding
import app.selvivia.androidtv.ui.takeover.EpisodesTakeoverContent
import app.selvivia.androidtv.ui.takeover.SubtitleTakeoverContent
import app.selvivia.androidtv.ui.takeover.ScrimRowFills
import app.selvivia.androidtv.ui.takeover.TakeoverEntryFocus
import app.selvivia.androidtv.ui.takeover.resolveEpisodesLanding
import app.selvivia.androidtv.ui.util.buildAllEpisodes
import app.selvivia.androidtv.ui.util.computeSeasons
import okio.internal.EocdRecord

// Shared composable content lambda; classId selects which screen content is emitted.
class EpisodeRowsLambda1 private constructor(private val classId: Int) : Function2<Composer, Int, Unit> {
    /**
     * Untyped argument holders shared by every constructor. What a slot holds depends on classId:
     * for example, slot0 is the seasons list for kind 0 but the header subtitle for kinds 1 and 4.
     * Kind 0 passes the literal true for SeasonsRow's eighth argument instead of a stored value.
     */
    private var slot0: Any? = null
    private var slot1: Any? = null
    private var slot2: Any? = null
    private var slot3: Any? = null
    private var slot4: Any? = null
    private var slot5: Any? = null
    private var slot6: Any? = null
    private var slot8: Any? = null
    private var slot9: Any? = null
    private var slot10: Any? = null
    private var slot11: Any? = null

    /**
     * Kind 0 stores the SeasonsRow arguments. The flags argument is not stored, so invoke always
     * passes its own fixed changed value.
     */
    constructor(
        seasons: List<*>,
        selectedSeason: Int?,
        onSeasonChange: Function1<*, *>,
        onFocusChanged: Function1<*, *>,
        onFocusWithinChanged: Function1<*, *>,
        seasonsFocusRequester: FocusRequester,
        episodesFocusRequester: FocusRequester,
        episodes: List<*>,
        contentKey: String?,
        onBack: Function0<*>,
        rowFocusRequester: FocusRequester,
        flags: Int,
    ) : this(0) {
        // invoke reads slot0 to slot11 back in SeasonsRow parameter order, so the assignments here
        // must match that order.
        slot0 = seasons; slot1 = selectedSeason; slot2 = onSeasonChange; slot3 = onFocusChanged; slot4 = onFocusWithinChanged; slot5 = seasonsFocusRequester; slot6 = episodesFocusRequester; slot8 = episodes; slot9 = contentKey; slot10 = onBack; slot11 = rowFocusRequester
    }

    /**
     * Kind 1 builds the subtitle takeover from a SubtitleSplit and a SubtitlePlaybackState. The
     * embedded and external lists and the selected track are read from these objects on each
     * composition, not when the instance is constructed.
     */
    constructor(
        headerTitle: String?,
        headerSubtitle: String,
        split: SubtitleSplit,
        playbackState: SubtitlePlaybackState,
        styleCallbacks: SubtitleStyleCallbacks,
        settingsCallbacks: SubtitleSettingsCallbacks,
        onSelectTrack: Function1<*, *>,
        focusOwner: FocusOwner,
        onDismiss: Function1<*, *>,
        overlayState: MutableState<*>,
        interactionTime: ParcelableSnapshotMutableLongState,
    ) : this(1) {
        // The header title goes to slot9 and the subtitle to slot0, the same slots kind 4 uses, so
        // both kinds read the header alike.
        slot9 = headerTitle; slot0 = headerSubtitle; slot8 = split; slot1 = playbackState; slot4 = styleCallbacks; slot5 = settingsCallbacks; slot2 = onSelectTrack; slot6 = focusOwner; slot3 = onDismiss; slot11 = overlayState; slot10 = interactionTime
    }

    /**
     * Kind 2 builds the episodes takeover. invoke derives seasons, the flat episode list and the
     * landing from the raw videos list.
     */
    constructor(
        videos: List<*>,
        episodeId: String?,
        seriesId: String?,
        seriesTitle: String?,
        preview: MetaPreview?,
        libraryItemId: String?,
        entryFocus: TakeoverEntryFocus,
        focusOwner: FocusOwner,
        onEpisodeSelected: Function1<*, *>,
        overlayState: MutableState<*>,
        interactionTime: ParcelableSnapshotMutableLongState,
    ) : this(2) {
        // episodeId lands in slot9 and is only read after the seasons and episodes have been
        // remembered.
        slot0 = videos; slot9 = episodeId; slot8 = seriesId; slot1 = seriesTitle; slot3 = preview; slot4 = libraryItemId; slot5 = entryFocus; slot6 = focusOwner; slot2 = onEpisodeSelected; slot11 = overlayState; slot10 = interactionTime
    }

    /**
     * Kind 3 stores the SearchScreen arguments. The flags argument is not stored.
     */
    constructor(
        profile: Profile,
        addonRepository: AddonRepository,
        metaRepository: MetaRepository,
        catalogRepository: CatalogRepository,
        userSettingsRepository: UserSettingsRepositoryImpl,
        onItemClick: Function3<*, *, *, *>,
        onQueryChange: Function1<*, *>,
        query: String?,
        onBack: Function0<*>,
        modifier: Modifier,
        focusStateViewModel: FocusStateViewModel,
        flags: Int,
    ) : this(3) {
        slot0 = profile; slot8 = addonRepository; slot1 = metaRepository; slot3 = catalogRepository; slot4 = userSettingsRepository; slot5 = onItemClick; slot2 = onQueryChange; slot9 = query; slot10 = onBack; slot6 = modifier; slot11 = focusStateViewModel
    }

    /**
     * Kind 4 targets the same SubtitleTakeoverContent as kind 1, but the caller supplies
     * ready-made track lists, the selected track, the click handler, the modifier and the fills.
     * No remembering happens for this kind, and flags is not stored.
     */
    constructor(
        headerTitle: String?,
        headerSubtitle: String,
        embedded: ArrayList<*>,
        external: ArrayList<*>,
        selectedTrack: Subtitle?,
        styleCallbacks: SubtitleStyleCallbacks,
        settingsCallbacks: SubtitleSettingsCallbacks,
        onSelectTrack: Function1<*, *>,
        onDismiss: Function1<*, *>,
        modifier: Modifier?,
        fills: EocdRecord,
        flags: Int,
    ) : this(4) {
        slot9 = headerTitle; slot0 = headerSubtitle; slot8 = embedded; slot1 = external; slot4 = selectedTrack; slot5 = styleCallbacks; slot6 = settingsCallbacks; slot2 = onSelectTrack; slot3 = onDismiss; slot11 = modifier; slot10 = fills
    }

    /**
     * Dispatches on classId. Any value other than 0 to 3 falls into the last branch, so a new kind
     * needs its own case above else. Only kinds 1 and 2 look at the incoming changed bits.
     */
    override fun invoke(composerArg: Composer, changed: Int) {
        when (classId) {
            0 -> {
                // This cast assumes the runtime composer is a GapComposer; any other Composer
                // implementation would throw ClassCastException here.
                val composer = composerArg as GapComposer
                // The changed bits handed to SeasonsRow come from a constant, not from the
                // caller's changed value.
                val updateChangedFlags = Stack.updateChangedFlags(1769473)
                SeasonsRow(
                    slot0 as List<*>,
                    slot1 as Int?,
                    slot2 as Function1<*, *>,
                    slot3 as Function1<*, *>,
                    slot4 as Function1<*, *>,
                    slot5 as FocusRequester,
                    slot6 as FocusRequester,
                    true,
                    slot8 as List<*>,
                    slot9 as String?,
                    slot10 as Function0<*>,
                    slot11 as FocusRequester,
                    composer,
                    updateChangedFlags,
                )
            }
            1 -> {
                val headerSubtitle = slot0 as String
                val split = slot8 as SubtitleSplit
                val playbackState = slot1 as SubtitlePlaybackState
                val styleCallbacks = slot4 as SubtitleStyleCallbacks
                val settingsCallbacks = slot5 as SubtitleSettingsCallbacks
                val focusOwner = slot6 as FocusOwner
                val onDismiss = slot3 as Function1<*, *>
                val overlayState = slot11 as MutableState<*>
                val interactionTime = slot10 as ParcelableSnapshotMutableLongState
                val composer = composerArg as GapComposer
                // When shouldExecute is false, skipToGroupEnd runs and none of the remembering
                // below happens, so the earlier values stay in place. As an example, changed = 2
                // makes the second argument false, while changed = 3 makes it true.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val embedded = split.embedded
                    val external = split.external
                    val selectedTrack = playbackState.selectedTrack
                    val onSelectTrack = slot2 as Function1<*, *>
                    // The track click handler is rebuilt only when onSelectTrack, onDismiss or the
                    // focusOwner instance changes. overlayState and interactionTime are not
                    // compared, so swapping only those keeps the old handler.
                    val invalid = composer.changed(onSelectTrack) or composer.changedInstance(focusOwner) or
                        composer.changed(onDismiss)
                    var remembered = composer.rememberedValue()
                    // Composer.Empty marks a slot that has never been written, so the first
                    // composition always creates the handler.
                    if (invalid || remembered === Composer.Empty) {
                        // Captures all five values, so the content receives this wrapper as
                        // onTrackClick in place of the raw onSelectTrack.
                        val lambda = `TextFieldCursorKt$$ExternalSyntheticLambda1`(
                            onSelectTrack, focusOwner, onDismiss, overlayState, interactionTime, 3,
                        )
                        composer.updateRememberedValue(lambda)
                        remembered = lambda
                    }
                    val onTrackClick = remembered as Function1<*, *>
                    val record = ScrimRowFills
                    // The modifier is passed as null, and the changed value is 0.
                    SubtitleTakeoverContent(
                        slot9 as String?,
                        headerSubtitle,
                        embedded,
                        external,
                        selectedTrack,
                        styleCallbacks,
                        settingsCallbacks,
                        onTrackClick,
                        onDismiss,
                        null,
                        record,
                        composer,
                        0,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                // This is an unchecked cast. The elements are assumed to be Video, as
                // computeSeasons and buildAllEpisodes receive them.
                val videos = slot0 as List<Video>
                val seriesId = slot8 as String?
                val seriesTitle = slot1 as String?
                val preview = slot3 as MetaPreview?
                val libraryItemId = slot4 as String?
                val entryFocus = slot5 as TakeoverEntryFocus
                val focusOwner = slot6 as FocusOwner
                val overlayState = slot11 as MutableState<*>
                val interactionTime = slot10 as ParcelableSnapshotMutableLongState
                val composer = composerArg as GapComposer
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The sentinel is compared against every remembered slot below, so each value
                    // is computed on first composition.
                    val policy = Composer.Empty

                    // Remembered values are read in a fixed order: seasons, episodes, landing,
                    // click, focus handler, then long-click handler. Reordering them, or reading
                    // one only conditionally, would pair values with the wrong slots.
                    var seasonsValue = composer.rememberedValue()
                    // Seasons are recomputed only when the videos list changes.
                    if (composer.changed(videos) || seasonsValue === policy) {
                        seasonsValue = computeSeasons(videos)
                        composer.updateRememberedValue(seasonsValue)
                    }
                    val seasons = seasonsValue as List<*>

                    // The episode list is rebuilt when either videos or the remembered seasons
                    // list changes.
                    val episodesInvalid = composer.changed(videos) or composer.changed(seasons)
                    var episodesValue = composer.rememberedValue()
                    if (episodesInvalid || episodesValue === policy) {
                        episodesValue = buildAllEpisodes(videos, seasons)
                        composer.updateRememberedValue(episodesValue)
                    }
                    val allEpisodes = episodesValue as List<Video>

                    val episodeId = slot9 as String?
                    val landingInvalid = composer.changed(allEpisodes) or composer.changed(episodeId)
                    var landingValue = composer.rememberedValue()
                    // Stays null unless a libraryItemId is supplied and found in the library map.
                    var item: LibraryItem? = null
                    if (landingInvalid || landingValue === policy) {
                        // Picks the first episode whose id equals episodeId. It yields null when
                        // episodeId is null or not present, and resolveEpisodesLanding then gets
                        // null as the current episode.
                        val current = allEpisodes.find { it.id == episodeId }
                        landingValue = resolveEpisodesLanding(allEpisodes, current, null)
                        composer.updateRememberedValue(landingValue)
                    }
                    val entryInitialLanding = landingValue as EpisodesLanding
                    val backdrop = preview?.background

                    // Separate replace groups for the two cases keep the slot layout stable when
                    // libraryItemId switches between null and non-null.
                    if (libraryItemId == null) {
                        composer.startReplaceGroup(-2133861061)
                    } else {
                        composer.startReplaceGroup(-2133861060)
                        // LocalLibraryItems is read as a map keyed by id. An unknown id leaves
                        // item null rather than throwing.
                        item = (composer.consume(LocalLibraryItems) as Map<*, *>)[libraryItemId] as LibraryItem?
                    }
                    // Closes whichever of the two replace groups was started above.
                    composer.end(false)

                    // Read from the composition local on every run, so a profile change takes
                    // effect without rebuilding the remembered values.
                    val blurUnwatchedThumbnails =
                        (composer.consume(LocalProfileSettings) as ProfileSettings).blurUnwatchedThumbnails
                    val onEpisodeSelected = slot2 as Function1<*, *>
                    // Rebuilt only when the focusOwner instance or onEpisodeSelected changes.
                    // overlayState and interactionTime are captured but not compared.
                    val clickInvalid = composer.changedInstance(focusOwner) or composer.changed(onEpisodeSelected)
                    var clickValue = composer.rememberedValue()
                    if (clickInvalid || clickValue === policy) {
                        val lambda = PlayerControlsLambda26(onEpisodeSelected, focusOwner, overlayState, interactionTime, 0)
                        composer.updateRememberedValue(lambda)
                        clickValue = lambda
                    }
                    val onEpisodeClick = clickValue as Function1<*, *>

                    var focusHandlerValue = composer.rememberedValue()
                    // These two handlers depend on no argument, so they are created once and never
                    // invalidated.
                    if (focusHandlerValue === policy) {
                        focusHandlerValue = SelviViaAppLambda9(17)
                        composer.updateRememberedValue(focusHandlerValue)
                    }
                    val defaultFocusHandler = focusHandlerValue as Function1<*, *>

                    var longClickHandlerValue = composer.rememberedValue()
                    if (longClickHandlerValue === policy) {
                        longClickHandlerValue = SelviViaAppLambda9(18)
                        composer.updateRememberedValue(longClickHandlerValue)
                    }
                    val defaultLongClickHandler = longClickHandlerValue as Function1<*, *>

                    val record = ScrimRowFills
                    // The fills record contributes its entryCount and centralDirectoryOffset as
                    // two separate arguments. The trailing integers are passed to
                    // EpisodesTakeoverContent as they are.
                    EpisodesTakeoverContent(
                        seriesId,
                        seriesTitle,
                        backdrop,
                        seasons,
                        allEpisodes,
                        item,
                        blurUnwatchedThumbnails,
                        entryInitialLanding,
                        entryFocus,
                        onEpisodeClick,
                        defaultFocusHandler,
                        defaultLongClickHandler,
                        null,
                        null,
                        record.entryCount,
                        record.centralDirectoryOffset,
                        null,
                        composer,
                        134217728,
                        77824,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            3 -> {
                val composer = composerArg as GapComposer
                // A constant changed value again, so SearchScreen receives the same bits on every
                // call regardless of the caller's changed.
                val updateChangedFlags = Stack.updateChangedFlags(100663873)
                SearchScreen(
                    slot0 as Profile,
                    slot8 as AddonRepository,
                    slot1 as MetaRepository,
                    slot3 as CatalogRepository,
                    slot4 as UserSettingsRepositoryImpl,
                    slot5 as Function3<*, *, *, *>,
                    slot2 as Function1<*, *>,
                    slot9 as String?,
                    slot10 as Function0<*>,
                    slot6 as Modifier,
                    slot11 as FocusStateViewModel,
                    composer,
                    updateChangedFlags,
                )
            }
            else -> {
                // This branch serves kind 4 and any other classId, forwarding every slot unchanged
                // without any remembering.
                val composer = composerArg as GapComposer
                val updateChangedFlags = Stack.updateChangedFlags(1)
                SubtitleTakeoverContent(
                    slot9 as String?,
                    slot0 as String,
                    slot8 as ArrayList<*>,
                    slot1 as ArrayList<*>,
                    slot4 as Subtitle?,
                    slot5 as SubtitleStyleCallbacks,
                    slot6 as SubtitleSettingsCallbacks,
                    slot2 as Function1<*, *>,
                    slot3 as Function1<*, *>,
                    slot11 as Modifier?,
                    slot10 as EocdRecord,
                    composer,
                    updateChangedFlags,
                )
            }
        }
    }
}
