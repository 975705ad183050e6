/*
 * Packs several unrelated callbacks into one function object that takes a single argument and
 * picks its behavior by classId: PIN-check results, placing the children of a box layout, D-pad
 * enter handling for a surface, adding items to a lazy grid, subtitle selection in the player and
 * a profile coroutine launch. The secondary constructors store their arguments in six shared slots
 * whose names do not describe what they hold, and invoke casts each slot back to the type its case
 * expects. The classId and the slot layout must agree, or a cast throws ClassCastException. The
 * D-pad case returns whether it consumed the key; every other case returns Unit.
 */
package app.selvivia.androidtv

import android.content.Context
import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.BoxMeasurePolicy
import androidx.compose.foundation.layout.placeInBox
import androidx.compose.foundation.lazy.grid.LazyGridInterval
import androidx.compose.foundation.lazy.grid.LazyGridIntervalContent
import androidx.compose.foundation.lazy.grid.LazyGridStateCompanionSaver1
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.ParcelableSnapshotMutableLongState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.RootMeasurePolicyMeasure4
import androidx.lifecycle.viewModelScope
import androidx.tv.material3.AcceptableKeys
import androidx.tv.material3.SurfaceKtHandleDPadEnter11
import androidx.tv.material3.SurfaceKtHandleDPadEnter121
import androidx.tv.material3.SurfaceKtHandleDPadEnter13
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.stremio.Subtitle
import app.selvivia.androidtv.ui.components.HubRowItemsIndexed
import app.selvivia.androidtv.ui.player.NextVideoPopupKt
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.ui.player.PlayerLibraryViewModel
import app.selvivia.androidtv.ui.player.PlayerLibraryViewModelSaveSubtitleTrack1
import app.selvivia.androidtv.ui.player.SubtitleSelectionSource
import app.selvivia.androidtv.ui.player.SubtitleViewModel
import app.selvivia.androidtv.ui.screens.ProfilesScreenLambda31
import coil.util._Bitmaps
import coil.util._FileSystems
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.internal.ContextScope
import kotlinx.coroutines.launch

/**
 * The six slots hold whatever the chosen case needs. The primary constructor is private, so
 * instances come from the secondary constructors, and those fix which object sits in which slot.
 */
class MainActivityLambda private constructor(
    val classId: Int,
    val activityContext: Any? = null,
    val resumePinError: Any? = null,
    val resumePinLoading: Any? = null,
    val requiresPinOnResume: Any? = null,
    val resumePinProfileKey: Any? = null,
    val resumePinProfileName: Any? = null,
) : (Any?) -> Any? {
    /**
     * Builds case 5, storing each argument in the slot that case 5 reads it back from, for example
     * the subtitle index in resumePinError and the library view model in resumePinProfileName.
     */
    constructor(
        subtitleViewModel: SubtitleViewModel,
        playerLibraryViewModel: PlayerLibraryViewModel,
        launchState: MutableState<PlayerLaunchState?>,
        subtitleIndex: ParcelableSnapshotMutableIntState,
        playerState: MutableState<*>,
        subtitleSelectionSource: MutableState<SubtitleSelectionSource>,
    ) : this(
        classId = 5,
        activityContext = subtitleViewModel,
        resumePinError = subtitleIndex,
        resumePinLoading = launchState,
        requiresPinOnResume = playerState,
        resumePinProfileKey = subtitleSelectionSource,
        resumePinProfileName = playerLibraryViewModel,
    )

    /**
     * Takes the classId as its last argument and copies each parameter into the slot of the same
     * name; the last three slots must be MutableState, as cases 0 and 6 cast them.
     */
    constructor(
        activityContext: Any?,
        resumePinProfileName: Any?,
        resumePinError: Any?,
        resumePinLoading: MutableState<*>,
        requiresPinOnResume: MutableState<*>,
        resumePinProfileKey: MutableState<*>,
        id: Int,
    ) : this(
        classId = id,
        activityContext = activityContext,
        resumePinError = resumePinError,
        resumePinLoading = resumePinLoading,
        requiresPinOnResume = requiresPinOnResume,
        resumePinProfileKey = resumePinProfileKey,
        resumePinProfileName = resumePinProfileName,
    )

    /**
     * Same mapping with every slot untyped, but resumePinError comes just before the id, so
     * callers must pass arguments in this order and not in the primary constructor's order.
     */
    constructor(
        activityContext: Any?,
        resumePinLoading: Any?,
        requiresPinOnResume: Any?,
        resumePinProfileKey: Any?,
        resumePinProfileName: Any?,
        resumePinError: Any?,
        id: Int,
    ) : this(
        classId = id,
        activityContext = activityContext,
        resumePinError = resumePinError,
        resumePinLoading = resumePinLoading,
        requiresPinOnResume = requiresPinOnResume,
        resumePinProfileKey = resumePinProfileKey,
        resumePinProfileName = resumePinProfileName,
    )

    /**
     * Builds case 4 for the subtitle menu: the callback, the focus objects, the two visibility
     * flags and the last-interaction time go to the slots that case 4 casts them from.
     */
    constructor(
        onSubtitleSelect: (Subtitle) -> Unit,
        focusOwner: FocusOwner,
        focusRequester: FocusRequester,
        menuVisible: MutableState<Boolean>,
        showControls: MutableState<Boolean>,
        lastInteraction: ParcelableSnapshotMutableLongState,
    ) : this(
        classId = 4,
        activityContext = onSubtitleSelect,
        resumePinError = lastInteraction,
        resumePinLoading = menuVisible,
        requiresPinOnResume = showControls,
        resumePinProfileKey = focusOwner,
        resumePinProfileName = focusRequester,
    )

    /**
     * Builds case 2 for D-pad enter on a surface; the same Press object is handed to every
     * coroutine that case 2 launches, so they all refer to one interaction.
     */
    constructor(
        scope: ContextScope,
        onLongClick: (() -> Unit)?,
        onClick: (() -> Unit)?,
        interactionSource: MutableInteractionSourceImpl,
        press: PressInteraction.Press,
        isLongClicked: MutableState<Boolean>,
    ) : this(
        classId = 2,
        activityContext = scope,
        resumePinError = press,
        resumePinLoading = isLongClicked,
        requiresPinOnResume = onLongClick,
        resumePinProfileKey = onClick,
        resumePinProfileName = interactionSource,
    )

    /**
     * p1 is cast to the type the chosen case expects, so an argument of another type throws
     * ClassCastException.
     */
    override fun invoke(p1: Any?): Any? {
        when (classId) {
            // Result of the PIN check when resuming
            0 -> {
                // The loading flag is cleared before the result is checked, so it stops on success
                // and on failure alike.
                val success = p1 as Boolean
                (resumePinLoading as MutableState<Boolean>).value = false
                val error = resumePinError as MutableState<String?>
                // On success the resume gate and the remembered profile key and name are cleared,
                // together with any earlier error message.
                if (success) {
                    (requiresPinOnResume as MutableState<Boolean>).value = false
                    (resumePinProfileKey as MutableState<String?>).value = null
                    (resumePinProfileName as MutableState<String?>).value = null
                    error.value = null
                } else {
                    // On failure the gate and profile states stay as they are, so the PIN is still
                    // required; only the localized incorrect-PIN message is set.
                    error.value = (activityContext as Context).getString(R.string.pin_incorrect)
                }
                return Unit
            }

            1 -> {
                // Places each measured child inside the box: the i-th placeable is paired with the
                // i-th measurable, and the box size is read through IntRef holders, so the values
                // current at placement are used.
                val scope = p1 as Placeable.PlacementScope
                val placeables = activityContext as Array<Placeable?>
                val measurables = resumePinLoading as List<Measurable>
                val measureScope = requiresPinOnResume as MeasureScope
                val boxWidth = resumePinProfileKey as Ref.IntRef
                val boxHeight = resumePinProfileName as Ref.IntRef
                val measurePolicy = resumePinError as BoxMeasurePolicy
                for (i in placeables.indices) {
                    // This non-null cast throws if any array entry is still null, so every child
                    // must have been measured before placement runs.
                    val placeable = placeables[i] as Placeable
                    // The layout direction is passed so the alignment can resolve its start and
                    // end sides.
                    scope.placeInBox(
                        placeable,
                        measurables[i],
                        measureScope.layoutDirection,
                        boxWidth.element,
                        boxHeight.element,
                        measurePolicy.alignment,
                    )
                }
                return Unit
            }

            // D-pad enter: press on key down, long click on the first repeat, click on key up
            2 -> {
                val event = (p1 as KeyEvent).nativeKeyEvent
                // Only keys in AcceptableKeys are handled; any other key returns false so it can
                // reach other handlers.
                if (event.keyCode in AcceptableKeys) {
                    val scope = activityContext as CoroutineScope
                    val press = resumePinError as PressInteraction.Press
                    val interactionSource = resumePinProfileName as MutableInteractionSourceImpl
                    val isLongClicked = resumePinLoading as MutableState<Boolean>
                    when (event.action) {
                        android.view.KeyEvent.ACTION_DOWN -> {
                            // repeatCount 0 is the first down event and 1 the first auto-repeat
                            // while the key is held; later repeats match neither branch and do
                            // nothing.
                            when (event.repeatCount) {
                                0 -> {
                                    // The press work runs in a coroutine, so the key handler
                                    // itself never suspends.
                                    scope.launch(block = SurfaceKtHandleDPadEnter11(interactionSource, press, null))
                                }

                                1 -> {
                                    val onLongClick = requiresPinOnResume as (() -> Unit)?
                                    if (onLongClick != null) {
                                        // The flag is set before onLongClick runs so the coming up
                                        // event skips the click. Without an onLongClick, holding
                                        // the key adds nothing and the up event still clicks.
                                        isLongClicked.value = true
                                        scope.launch(block = SurfaceKtHandleDPadEnter121(interactionSource, press, null))
                                        onLongClick()
                                    }
                                }
                            }
                        }

                        android.view.KeyEvent.ACTION_UP -> {
                            // Example: a quick tap gives down with repeat 0, then up, so this
                            // branch launches its coroutine and calls onClick; a held key gives
                            // repeat 1, the long click, then up, which only resets the flag for
                            // the next press.
                            if (!isLongClicked.value) {
                                scope.launch(block = SurfaceKtHandleDPadEnter13(interactionSource, press, null))
                                (resumePinProfileKey as (() -> Unit)?)?.invoke()
                            } else {
                                isLongClicked.value = false
                            }
                        }
                    }
                    // Any accepted key counts as consumed, including actions other than down and
                    // up.
                    return true
                }
                return false
            }

            // Adds one grid item per entry of the list
            3 -> {
                // Adds one interval of items.size entries to the lazy grid content, so each list
                // entry gets one grid cell.
                val content = p1 as LazyGridIntervalContent
                val items = activityContext as List<*>
                // The item content is built once and shared by every index in the interval; it
                // receives the whole list plus the extra slot values.
                val itemContent = HubRowItemsIndexed(
                    items,
                    resumePinLoading as String?,
                    requiresPinOnResume as String?,
                    resumePinProfileKey as Long?,
                    resumePinProfileName as Function1<*, *>,
                    resumePinError as FocusRequester,
                )
                content.intervals.addInterval(
                    items.size,
                    LazyGridInterval(
                        LazyGridStateCompanionSaver1.`INSTANCE$1`,
                        RootMeasurePolicyMeasure4(7, items),
                        ComposableLambdaImpl(1229287273, itemContent, true),
                    ),
                )
                return Unit
            }

            4 -> {
                // The callback applies the picked subtitle first; focus is then parked on the sink
                // through the focus owner and requester before the menu flag in resumePinLoading
                // is cleared.
                val subtitle = p1 as Subtitle
                (activityContext as (Subtitle) -> Unit).invoke(subtitle)
                _Bitmaps.`PlayerControls$parkFocusOnSink`(
                    resumePinProfileKey as FocusOwner,
                    resumePinProfileName as FocusRequester,
                )
                (resumePinLoading as MutableState<Boolean>).value = false
                // Passes true with the controls flag held in requiresPinOnResume.
                _Bitmaps.`PlayerControls$lambda$57`(requiresPinOnResume as MutableState<Boolean>, true)
                val currentTimeMillis = System.currentTimeMillis()
                // Records the wall-clock time of this selection in the last-interaction state held
                // in resumePinError.
                _Bitmaps.`PlayerControls$lambda$5`(resumePinError as ParcelableSnapshotMutableLongState, currentTimeMillis)
                return Unit
            }

            5 -> {
                // The track is applied through the subtitle view model, then a fingerprint of it
                // is built for the save below.
                val subtitle = p1 as Subtitle
                (activityContext as SubtitleViewModel).selectTrack(subtitle)
                val fingerprint = NextVideoPopupKt.buildSubtitleFingerprint(subtitle)
                val launchState = resumePinLoading as State<PlayerLaunchState?>
                // If there is no launch state, or its id or type is null, nothing is saved, but
                // the selection source still becomes MANUAL.
                val id = launchState.value?.contentId
                val type = launchState.value?.contentType
                if (id != null && type != null) {
                    // The index is read when the coroutine is launched, so a later change to the
                    // index state does not alter what this save writes.
                    val subtitleIndex = (resumePinError as ParcelableSnapshotMutableIntState).intValue
                    val playerLibraryViewModel = resumePinProfileName as PlayerLibraryViewModel
                    // Saved on IO and not cancelled when the screen goes away
                    playerLibraryViewModel.viewModelScope.launch(
                        Dispatchers.IO + NonCancellable,
                        block = PlayerLibraryViewModelSaveSubtitleTrack1(
                            playerLibraryViewModel,
                            id,
                            type,
                            subtitleIndex,
                            fingerprint,
                            null,
                        ),
                    )
                }
                // The player state is passed to a helper, then the selection source is set to
                // MANUAL whether or not a save was launched.
                _FileSystems.`_access$PlayerScreen$lambda$222`(requiresPinOnResume as MutableState<*>)
                (resumePinProfileKey as MutableState<SubtitleSelectionSource>).value = SubtitleSelectionSource.MANUAL
                return Unit
            }

            6 -> {
                // The entered name is handed to a coroutine on the given scope along with two
                // callbacks and three states; launch returns at once, so its work finishes after
                // this call has returned Unit.
                val name = p1 as String
                (activityContext as CoroutineScope).launch(
                    block = ProfilesScreenLambda31(
                        resumePinProfileName as Function3<*, *, *, *>,
                        name,
                        resumePinError as Function1<*, *>,
                        resumePinLoading as MutableState<*>,
                        requiresPinOnResume as MutableState<*>,
                        resumePinProfileKey as MutableState<*>,
                        null,
                    ),
                )
                return Unit
            }

            // Result of the PIN check for a profile
            else -> {
                // Every classId other than 0 through 6 lands here, for the result of a profile PIN
                // check.
                val pinSuccess = p1 as Boolean
                (resumePinLoading as MutableState<Boolean>).value = false
                // On success the pending profile state is cleared and the profile id is passed to
                // the callback; on failure the stored error text, which may be null, is copied
                // into the error state and the pending profile stays set.
                if (pinSuccess) {
                    (requiresPinOnResume as MutableState<Any?>).value = null
                    val requestedId = (resumePinProfileName as Profile).id
                    (activityContext as (String) -> Unit).invoke(requestedId)
                } else {
                    (resumePinProfileKey as MutableState<String?>).value = resumePinError as String?
                }
                return Unit
            }
        }
    }
}
