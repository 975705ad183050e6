/*
 * Packs many small callbacks into one Function1 whose body is chosen by classId, with first and
 * second as the captured values and obj as the call argument. Each branch casts these three to the
 * types it expects, so a classId paired with values of other types fails at the first non-null
 * cast. The branches either record snapshot writes and change notifications, finish a Recomposer
 * shutdown, register something in a DisposableEffect and undo it on dispose, react to focus
 * changes, or forward UI events and settings changes to view models and controllers. No state is
 * shared between branches beyond the captured values, and any classId outside 0 to 28 runs the
 * search branch.
 */
package androidx.compose.runtime

import android.content.Context
import android.view.View
import androidx.collection.MutableScatterSet
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusStateImpl
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.Placeable
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.data.AvatarSet
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.SyncService
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.model.AudioOutputMode
import app.selvivia.androidtv.domain.model.DrillInFamily
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.playback.PlaybackFacade
import app.selvivia.androidtv.playback.isAutoplayPlaceholder
import app.selvivia.androidtv.playback.remote.RemoteServer
import app.selvivia.androidtv.ui.AppViewModel
import app.selvivia.androidtv.ui.components.ModalBackdropDrawable
import app.selvivia.androidtv.ui.focus.HorizontalGlideController
import app.selvivia.androidtv.ui.focus.SelectPressController
import app.selvivia.androidtv.ui.screens.details.DetailsContext
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.screens.hub.HubChipsSource
import app.selvivia.androidtv.ui.screens.hub.HubPosterRowsViewModel
import app.selvivia.androidtv.ui.screens.hub.hubItemLabel
import app.selvivia.androidtv.ui.screens.person.PersonViewModel
import app.selvivia.androidtv.ui.screens.search.SearchRowState
import app.selvivia.androidtv.ui.screens.search.SearchViewModel
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import app.selvivia.androidtv.ui.takeover.TakeoverEntryFocus
import app.selvivia.androidtv.utils.AppLog
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer

/**
 * Single-argument callback that runs one of several bodies, chosen by [classId],
 * over the two captured values [first] and [second].
 */
class RecomposerDispatchLambda(val first: Any?, val classId: Int, val second: Any?) : Function1<Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(obj: Any?): Any? {
        // Most branches return Unit; branches 4, 12, 24, 26 and 27 return a computed value, and
        // the effect branches 10, 16, 18 and 20 return whatever scope.onDispose returns.
        return when (classId) {
            0 -> {
                val composition = first as CompositionImpl
                val set = second as MutableScatterSet<Any?>?
                composition.recordWriteOf(obj as Any)
                // The set is optional; when it is null only the composition records the write.
                set?.add(obj)
                Unit
            }
            1 -> {
                val manager = first as MultiSubscriptionSnapshotFlowManager
                val channel = second as SendChannel<Any?>
                // Only queues an Add entry pairing the key with the channel; the subscriptions map
                // is not touched in this branch.
                manager.pendingChanges.add(MultiSubscriptionSnapshotFlowManager.Add(obj, channel))
                Unit
            }
            2 -> {
                val changed = first as Set<*>
                val manager = second as MultiSubscriptionSnapshotFlowManager
                // Keys that are not in the changed set are ignored, even if they have subscribers.
                if (changed.contains(obj)) {
                    val subscriptions = manager.subscriptions
                    val toNotify = manager.toNotify
                    val subscribers = subscriptions[obj as Any]
                    if (subscribers != null) {
                        // A key holds either a single channel or a set of channels.
                        if (subscribers is MutableScatterSet<*>) {
                            // Every channel subscribed under the key is queued for notification,
                            // not just the first.
                            subscribers.forEach { toNotify.add(it as SendChannel<Any?>) }
                        } else {
                            toNotify.add(subscribers as SendChannel<Any?>)
                        }
                    }
                }
                Unit
            }
            3 -> {
                val recomposer = first as Recomposer
                val throwable = second as Throwable?
                val completionCause = obj as Throwable?
                synchronized(recomposer.stateLock) {
                    if (throwable != null) {
                        // A cancellation is not attached, so only a real failure is added as
                        // suppressed; for example, throwable IOException and cause
                        // IllegalStateException yields an IOException carrying one suppressed
                        // exception.
                        val suppressed = completionCause?.takeIf { it !is CancellationException }
                        if (suppressed != null) {
                            throwable.addSuppressed(suppressed)
                        }
                    }
                    // closeCause is assigned even when throwable is null, so a clean shutdown
                    // leaves it null.
                    recomposer.closeCause = throwable
                    recomposer._state.value = Recomposer.State.ShutDown
                }
                Unit
            }
            4 -> {
                val service = first as SyncService
                val profileId = second as String
                val rawJson = obj as String
                // Any decode failure is logged with the profile id and turned into an empty map
                // instead of propagating.
                runCatching {
                    val items = service.libraryRepository.decodeFromString(
                        ListSerializer(LibraryItem.serializer()),
                        rawJson
                    )
                    // Items are normalized before keying, and if two items share an imdbId the
                    // later one wins in the map.
                    items.map { SyncService.normalized(it) }.associateBy { it.imdbId }
                }.getOrElse { throwable ->
                    AppLog.w(
                        "LibraryRepo",
                        "decodeLibrary: FAILED to decode for profile=" + profileId + ": " + throwable.message,
                        null
                    )
                    emptyMap()
                }
            }
            5 -> {
                val viewModel = first as AppViewModel
                val profile = second as Profile
                // obj is the result callback and is passed straight through to clearProfilePin.
                viewModel.clearProfilePin(profile.id, obj as (Boolean) -> Unit)
                Unit
            }
            6 -> {
                val callback = first as (String, Long) -> Unit
                val value = second as MutableState<String?>
                val time = obj as Long
                // The non-null assertion throws if the state still holds null when this callback
                // fires.
                callback.invoke(value.value!!, time)
                Unit
            }
            7 -> {
                val avatarSet = first as AvatarSet
                val onSelected = second as (String) -> Unit
                // An index outside the key list, such as 5 with only 3 keys, yields null and the
                // selection is silently dropped.
                val key = avatarSet.keys.getOrNull(obj as Int)
                if (key != null) {
                    onSelected.invoke(key)
                }
                Unit
            }
            8 -> {
                val glideController = first as HorizontalGlideController
                val selectController = second as SelectPressController
                val focusState = obj as FocusStateImpl
                // Both controllers are reset only when focus leaves this node and all of its
                // children.
                if (!focusState.hasFocus) {
                    glideController.onFocusLost()
                    selectController.onFocusLost()
                }
                Unit
            }
            9 -> {
                val placeable = first as Placeable
                val offset = second as MutableState<Offset>
                val scope = obj as Placeable.PlacementScope
                with(scope) {
                    // The content is shifted opposite to the offset after rounding; an offset of
                    // (12.6, -3.2) places it at (-13, 3) with zIndex 0.
                    placeable.place(
                        -offset.value.x.roundToInt(),
                        -offset.value.y.roundToInt(),
                        0.0f
                    )
                }
                Unit
            }
            10 -> {
                val view = first as View
                val drawable = second as ModalBackdropDrawable
                val scope = obj as DisposableEffectScope
                // The drawable is sized to the root view as measured when the effect runs and is
                // drawn in the root's overlay, above the whole window content.
                val rootView = view.rootView
                drawable.setBounds(0, 0, rootView.width, rootView.height)
                rootView.overlay.add(drawable)
                // Removing the drawable on dispose keeps it from staying on screen after this
                // composable leaves.
                scope.onDispose { rootView.overlay.remove(drawable) }
            }
            11 -> {
                val glideController = first as HorizontalGlideController
                val focused = second as MutableState<Boolean>
                val focusState = obj as FocusStateImpl
                // The flag mirrors hasFocus, so it stays true while any child holds focus.
                focused.value = focusState.hasFocus
                if (!focusState.hasFocus) {
                    glideController.onFocusLost()
                }
                Unit
            }
            12 -> {
                val family = first as DrillInFamily
                val layout = second as String
                val settings = obj as ProfileSettings
                // Each drill-in family stores its own layout choice.
                when (family.ordinal) {
                    0 -> settings.copy(catalogDrillInLayout = layout)
                    1 -> settings.copy(personDrillInLayout = layout)
                    2 -> settings.copy(collectionDrillInLayout = layout)
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            13 -> {
                val pin = first as String
                val onPinChange = second as (String) -> Unit
                val digit = obj as String
                // The pin is capped at four characters: "123" plus "4" gives "1234", and any
                // further digits are ignored.
                if (pin.length < 4) {
                    onPinChange.invoke(pin + digit)
                }
                Unit
            }
            14 -> {
                val value = first as MutableState<Boolean>
                val lastInteraction = second as ParcelableSnapshotMutableLongState
                val enabled = obj as Boolean
                value.value = enabled
                // Every toggle also stamps the wall-clock time into the interaction state.
                lastInteraction.longValue = System.currentTimeMillis()
                Unit
            }
            15 -> {
                val onChange = first as (Long) -> Unit
                val lastInteraction = second as ParcelableSnapshotMutableLongState
                val position = obj as Long
                onChange.invoke(position)
                // The time is stamped after the change callback returns, so the callback sees the
                // previous interaction time.
                lastInteraction.longValue = System.currentTimeMillis()
                Unit
            }
            16 -> {
                val lifecycleOwner = first as LifecycleOwner
                val facade = second as PlaybackFacade
                val scope = obj as DisposableEffectScope
                // Each lifecycle event of the owner is forwarded to the facade until this effect
                // is disposed.
                val observer = LifecycleEventObserver { _, event -> facade.onLifecycleEvent(event) }
                lifecycleOwner.lifecycle.addObserver(observer)
                scope.onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
            }
            17 -> {
                val facade = first as PlaybackFacade
                val viewModel = second as SettingsViewModel
                val mode = obj as AudioOutputMode
                val attemptController = facade.attemptController
                val session = attemptController.session
                val player = session.player.value
                if (player != null) {
                    // A negative player position is clamped to zero before it is logged and stored
                    // for resuming.
                    var currentPosition = player.currentPosition
                    if (currentPosition < 0L) {
                        currentPosition = 0L
                    }
                    AppLog.w(
                        "PlayerDebug",
                        "Audio output changed \u2014 rebuilding the player at " + currentPosition + "ms",
                        null
                    )
                    // The position is stored as the resume point and the ready flag is cleared, so
                    // the player is treated as not yet ready at the stored position.
                    attemptController._ddRecoveryResumeMs.value = currentPosition
                    attemptController._hasReachedReady.value = false
                    val launchState = session.launchState
                    if (launchState != null) {
                        var url = launchState.url
                        if (url != null) {
                            // A placeholder url is dropped, so only a real launch url is passed
                            // back to the session as the autoplay url.
                            if (isAutoplayPlaceholder(url)) {
                                url = null
                            }
                            if (url != null) {
                                session.updateAutoplayUrl(url)
                            }
                        }
                    }
                }
                // The new mode is saved on the IO dispatcher after the player steps above; when no
                // player exists only the setting is saved.
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    viewModel.setAudioOutputMode(mode)
                }
                Unit
            }
            18 -> {
                val server = first as RemoteServer
                val facade = second as PlaybackFacade
                val scope = obj as DisposableEffectScope
                // The server's playback holder points at this facade while the effect is active.
                server.playback.value = facade
                scope.onDispose {
                    // The holder is cleared only if it still refers to this facade, so one
                    // registered later by another effect is left in place.
                    if (server.playback.value == facade) {
                        server.playback.value = null
                    }
                }
            }
            19 -> {
                val viewModel = first as DetailsViewModel
                val context = second as DetailsContext
                val meta = obj as Meta
                // The load runs in viewModelScope, so it is cancelled together with the view
                // model.
                viewModel.viewModelScope.launch {
                    viewModel.onMetaLoaded(context, meta)
                }
                Unit
            }
            20 -> {
                val entryFocus = first as TakeoverEntryFocus
                val requester = second as FocusRequester
                val scope = obj as DisposableEffectScope
                // While the effect is active, entry focus requests go to this requester, and
                // disposal removes the hook again.
                entryFocus.request = { requester.requestFocus() }
                scope.onDispose { entryFocus.request = null }
            }
            21 -> {
                val onOpen = first as (String, String, MetaPreview) -> Unit
                val fallbackType = second as String
                val preview = obj as MetaPreview
                val id = preview.id
                // A preview without an id is ignored, and a missing type falls back to the
                // captured type.
                if (id != null) {
                    onOpen.invoke(preview.type ?: fallbackType, id, preview)
                }
                Unit
            }
            22 -> {
                val viewModel = first as DetailsViewModel
                val uiState = second as MutableState<DetailsUiState>
                val provider = obj as String
                val selectedEpisode = uiState.value.selectedEpisode
                // The current episode id, or null when no episode is selected, is passed along
                // with the new provider.
                viewModel.switchEpisodeProvider(provider, selectedEpisode?.episodeId)
                Unit
            }
            23 -> {
                val requester = first as FocusRequester
                val lastFocused = second as MutableState<FocusRequester>
                val focusState = obj as FocusStateImpl
                // Uses isFocused rather than hasFocus, so focus that sits in a child does not
                // update the remembered requester.
                if (focusState.isFocused) {
                    lastFocused.value = requester
                }
                Unit
            }
            24 -> {
                val source = first as HubChipsSource
                val context = second as Context
                val item = obj as HubItem
                // Returns the label for the item, computed from the source's system key and the
                // context.
                hubItemLabel(source.systemKey, item, context)
            }
            25 -> {
                val entered = first as MutableState<Boolean>
                val viewModel = second as HubPosterRowsViewModel
                val focusState = obj as FocusStateImpl
                // Acts once: the first time focus enters, the flag is set and the rail hidden, and
                // later focus changes do nothing while the flag stays true.
                if (focusState.hasFocus && !entered.value) {
                    entered.value = true
                    viewModel.railHidden = true
                }
                Unit
            }
            26 -> {
                val repository = first as MetaRepository
                val settingsRepository = second as UserSettingsRepositoryImpl
                // Builds a new view model from the two captured repositories on each call.
                PersonViewModel(repository, settingsRepository)
            }
            27 -> {
                val personFallback = first as String
                val collectionTitle = second as String
                val preview = obj as MetaPreview
                // Persons use their own name or the fallback, collections always use the captured
                // title, and any other type gives null.
                when (preview.type) {
                    "person" -> preview.name ?: personFallback
                    "collection" -> collectionTitle
                    else -> null
                }
            }
            28 -> {
                val rowState = first as SearchRowState
                val onOpen = second as (String, String, MetaPreview) -> Unit
                val preview = obj as MetaPreview
                val type = preview.type ?: rowState.catalog.type
                val id = preview.id
                // The type comes from the preview or, failing that, from the row's catalog, and
                // both type and id must be non-blank before the item is opened.
                if (type != null && !type.isBlank() && id != null && !id.isBlank()) {
                    onOpen.invoke(type, id, preview)
                }
                Unit
            }
            else -> {
                val viewModel = first as SearchViewModel
                val requester = second as FocusRequester
                val query = obj as String
                // A failing focus request is swallowed so the query is still applied and searched.
                runCatching { requester.requestFocus() }
                viewModel.applyQueryAndSearch(query)
                Unit
            }
        }
    }
}
