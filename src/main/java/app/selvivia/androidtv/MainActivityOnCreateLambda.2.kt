/*
 * Packs many unrelated two-argument callbacks into one function object: the constructor stores a
 * captured [target] and an [id], and each call to invoke casts both arguments and the target to
 * the types that body needs. Some bodies are composable content that checks the composer's skip
 * flags first. Others react to snapshot apply notifications, launch coroutines, compute alignment
 * offsets, draw layers or navigate. Ids 0 to 20 each have their own body, and any other id shows a
 * settings category title. The target and id must match, or the casts fail.
 */
package app.selvivia.androidtv

import android.content.Context
import android.graphics.RectF
import android.net.Uri
import androidx.compose.animation.EnterExitState
import androidx.compose.animation.ExitTransitionImpl
import androidx.compose.foundation.gestures.ScrollableNode
import androidx.compose.foundation.gestures.`ScrollableNode$setScrollSemanticsActions$1$1`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.text.TextDragObserver
import androidx.compose.runtime.`Anchor$$ExternalSyntheticOutline0`
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.`Pending$keyMap$2`
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.`Recomposer$State`
import androidx.compose.runtime.collection.ScatterSetWrapper
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.SnapshotStateObserver
import androidx.compose.runtime.snapshots.StateObjectImpl
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.`BiasAlignment$Vertical`
import androidx.compose.ui.ComposedModifier
import androidx.compose.ui.Modifier
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.`Modifier$Element`
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.SizeKt
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.compose.ui.node.LayoutNodeKt
import androidx.compose.ui.node.NodeCoordinator
import androidx.compose.ui.node.`NodeCoordinator$drawBlock$1$1`
import androidx.compose.ui.node.`OwnerSnapshotObserver$onCommitAffectingLayout$1`
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelKt
import androidx.lifecycle.viewmodel.`CreationExtras$Empty`
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.media3.common.`Format$$ExternalSyntheticLambda0`
import androidx.navigation.NavHostController
import androidx.tv.material3.ContentColorKt
import androidx.tv.material3.IconKt
import androidx.tv.material3.TextKt
import androidx.tv.material3.Typography
import androidx.tv.material3.TypographyKt
import app.selvivia.androidtv.domain.model.Language
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.ui.AppUiState
import app.selvivia.androidtv.ui.AppViewModel
import app.selvivia.androidtv.ui.LibraryViewModel
import app.selvivia.androidtv.ui.`LibraryViewModel$markAsUnwatched$1`
import app.selvivia.androidtv.ui.player.AudioTrackInfo
import app.selvivia.androidtv.ui.screens.settings.SettingsCategory
import app.selvivia.androidtv.ui.theme.ThemeKt
import coil.util._FileSystems
import coil.util._Lifecycles
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.JobKt
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.scheduling.DefaultIoScheduler
import org.jsoup.helper.Validate

/**
 * Several two-argument lambda bodies sharing one class; [id] selects the body that runs on [target].
 */
class MainActivityOnCreateLambda(
    @JvmField val target: Any?,
    @JvmField val id: Int,
) : Lambda<Any>(2), Function2<Any?, Any?, Any> {
    /**
     * The casts throw ClassCastException when an argument or the target has the wrong type for the
     * chosen id. Bodies with a result return it directly, and the rest fall through to Unit at the
     * end.
     */
    override fun invoke(p1: Any?, p2: Any?): Any {
        when (id) {
            0 -> { val p1 = p1 as ComposerImpl; val p2 = (p2 as Number).toInt()
            // When the changed flags show no new input and the composer is skipping, the previous
            // output of this group is kept and nothing is rebuilt. The composable bodies below use
            // the same check.
            if (p2 and 0xb == 2 && p1.skipping) {
                p1.skipToGroupEnd()
            } else {
                // The factory is obtained before the replaceable group opens, so only the view
                // model lookup sits inside that group.
                val factory = _Lifecycles.rememberSelviViaContainerViewModelFactory(p1)
                p1.startReplaceableGroup(1729797275)
                // Fails with a clear message when the composition has no view model store owner,
                // instead of failing later inside the lookup.
                val owner = checkNotNull(LocalViewModelStoreOwner.getCurrent(p1)) {
                    "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
                }
                // Owners that supply default creation extras pass them to the factory, and all
                // other owners get the empty extras instance.
                val extras = if (owner is HasDefaultViewModelProviderFactory) {
                    owner.defaultViewModelCreationExtras
                } else {
                    `CreationExtras$Empty`.INSTANCE
                }
                // The result is cast to AppViewModel right after the group closes, and that cast
                // fails if the lookup returns any other type.
                val model = _Lifecycles.viewModel(AppViewModel::class, owner, factory, extras, p1)
                p1.end(false)
                val viewModel = model as AppViewModel
                // Both flows are collected as lifecycle-aware state, so reading .value below
                // subscribes this group to their changes.
                val uiState = _FileSystems.collectAsStateWithLifecycle(viewModel.uiState, p1)
                val showWhosWatching = _FileSystems.collectAsStateWithLifecycle(viewModel.showWhosWatching, p1)
                val activeProfile = (uiState.value as AppUiState).activeProfile
                val avatarColor = activeProfile?.avatarColor
                // The ambient theme color follows the active profile's avatar color, and falls
                // back to white when there is no profile or the profile has no color.
                val ambientColor = if (activeProfile != null && avatarColor != null) {
                    ColorKt.Color(avatarColor.toLong())
                } else {
                    Color.White
                }

                val context = p1.consume(AndroidCompositionLocals_androidKt.LocalContext) as Context
                // The screen content is wrapped in a remembered composable lambda that captures
                // the activity, the two collected states, the view model and the context, so the
                // theme can recompose it with the same instance.
                ThemeKt.SelviViaTheme_3J_VO9M(
                    ambientColor,
                    ThreadMap_jvmKt.rememberComposableLambda(
                        -1931636085,
                        `MainActivity$onCreate$1$1`(target as MainActivity, uiState, viewModel, showWhosWatching, context),
                        p1
                    ),
                    p1,
                    48
                )
            }
            }
            1 -> { val p1 = p1 as EnterExitState; val p2 = p2 as EnterExitState
            // Returns true only when both the current and the target state are PostExit and the
            // exit transition's data does not ask to hold. Any other pair returns false.
            return p1 == EnterExitState.PostExit && p2 == EnterExitState.PostExit && !(target as ExitTransitionImpl).data.hold }
            2 -> { val p1 = (p1 as Number).toFloat(); val p2 = (p2 as Number).toFloat()
            val node = target as ScrollableNode
            // The scroll runs in a launched coroutine, so this body returns true as soon as the
            // scroll is started, not when it finishes.
            JobKt.`launch$default`(
                node.coroutineScope, null, null,
                `ScrollableNode$setScrollSemanticsActions$1$1`(node, p1, p2, null), 3
            )
            return true }
            3 -> { val p1 = (p1 as IntSize).packedValue; val p2 = p2 as LayoutDirection
            // Only the height, the low 32 bits of the packed size, is used, and the content size
            // is zero. For a 100 by 40 area the vertical alignment picks a y within 0 to 40, and x
            // stays 0.
            return IntOffset(SizeKt.IntOffset(0, (target as `BiasAlignment$Vertical`).align(0, (p1 and 0xffffffffL).toInt()))) }
            4 -> { val p1 = (p1 as IntSize).packedValue; val p2 = p2 as LayoutDirection
            // Aligns a zero-size box inside the given space using the layout direction. For a
            // centering alignment in a 200 by 100 space the result is (100, 50).
            return IntOffset((target as Alignment).align_KFBX0sM(0L, p1, p2)) }
            // Only the drag delta is forwarded, and the pointer change itself is not read.
            5 -> { val p1 = p1 as PointerInputChange; val p2 = (p2 as Offset).packedValue
            (target as TextDragObserver).onDrag_k_4lQ0M(p2) }
            6 -> { val p1 = p1 as ComposerImpl; val p2 = (p2 as Number).toInt()
            if (p2 and 3 == 2 && p1.skipping) {
                p1.skipToGroupEnd()
            } else {
                throw NullPointerException()
            } }
            7 -> { val p1 = p1 as Set<*>; val p2 = p2 as Snapshot
            val recomposer = target as Recomposer
            var continuation: Continuation<Unit>? = null
            // Queue applied changes that compositions read, then wake the recomposer if work became pending.
            synchronized(recomposer.stateLock) {
                // Changes are queued only while the recomposer state is at least Idle. Below that
                // state the set is dropped and no continuation is taken.
                if ((recomposer._state.value as `Recomposer$State`) >= `Recomposer$State`.Idle) {
                    val invalidationsRequested = recomposer.snapshotInvalidations
                    when (p1) {
                    is ScatterSetWrapper<*> -> {
                    // A value is queued when it is not a StateObjectImpl, or when it has been read
                    // in a composition. Values that no composition read are skipped.
                    p1.set.forEach { value ->
                        if (value !is StateObjectImpl || value.`isReadIn_h_f27i8$runtime_release`(1)) {
                            invalidationsRequested.add(value)
                        }
                    }}
                    else -> for (value in p1) {
                            if (value !is StateObjectImpl || value.`isReadIn_h_f27i8$runtime_release`(1)) {
                                invalidationsRequested.add(value)
                            }
                        }
                    }
                    // The continuation is only taken under the lock and is resumed after the lock
                    // is released, so the resumed coroutine never runs while stateLock is held.
                    continuation = recomposer.deriveStateLocked()
                }
            }
            // Stays null when the state was below Idle or when deriveStateLocked found nothing to
            // resume.
            continuation?.resume(Unit) }
            8 -> { val p1 = p1 as Set<*>; val p2 = p2 as Snapshot
            // Forward the applied set once it holds a change of interest.
            when (p1) {
            is ScatterSetWrapper<*> -> {
            // The return inside forEach leaves invoke, so the set is sent at most once, on the
            // first matching value. A set with no matching value sends nothing.
            p1.set.forEach { value ->
                if (value !is StateObjectImpl || value.`isReadIn_h_f27i8$runtime_release`(4)) {
                    (target as Channel<Any?>).trySend_JP2dKIU(p1)
                    return Unit
                }
            }}
            else -> if (p1.any { value -> value !is StateObjectImpl || value.`isReadIn_h_f27i8$runtime_release`(4) }) {
                    (target as Channel<Any?>).trySend_JP2dKIU(p1)
                }
            } }
            9 -> { val p1 = p1 as Set<*>; val p2 = p2 as Snapshot
            // Adds this notification to the observer's pending changes without a lock. Nothing
            // pending becomes the set itself, one pending set becomes a two-element list, and a
            // list gets this set appended.
            while (true) {
                val observer = target as SnapshotStateObserver
                val pendingChanges = observer.pendingChanges
                val oldValue = pendingChanges.get()
                val newValue: Any = when {
                    oldValue == null -> p1
                    oldValue is Set<*> -> listOf(oldValue, p1)
                    oldValue is List<*> -> oldValue + listOf(p1)
                    else -> {
                        // Any other pending type raises a runtime error, so the value is never
                        // overwritten.
                        AnchoredGroupPath.composeRuntimeError("Unexpected notification")
                        throw NullPointerException()
                    }
                }
                // The compare-and-set is retried while the pending value still matches oldValue.
                // Once another thread replaces it, the outer loop rebuilds newValue from the fresh
                // value.
                do {
                    if (pendingChanges.compareAndSet(oldValue, newValue)) {
                        // After a successful store, the observer drains its changes, and only if
                        // that reports work is a notification task handed to the change executor.
                        if (SnapshotStateObserver.`_access$drainChanges`(observer)) {
                            observer.onChangedExecutor.invoke(`Pending$keyMap$2`(observer, 15))
                        }
                        return Unit
                    }
                } while (pendingChanges.get() === oldValue)
            } }
            // Works as a fold step: p1 is the chain built so far and p2 is the next element
            // appended to it.
            10 -> { val p1 = p1 as Modifier; val p2 = p2 as `Modifier$Element`
            // Composed modifiers are materialized with the captured composer before chaining.
            return p1.then(
                        if (p2 is ComposedModifier) {
                            // The composed modifier's factory is run with the captured composer
                            // and the empty Modifier as receiver, and its result is materialized
                            // so nested composed modifiers are resolved too.
                            @Suppress("UNCHECKED_CAST")
                            val factory = p2.factory as Function3<Any?, Any?, Any?, Any?>
                            val composer = target as ComposerImpl
                            Actual_jvmKt.materializeImpl(
                                composer,
                                factory.invoke(`Modifier$Companion`.`$$INSTANCE`, composer, 0) as Modifier
                        )
                    } else p2) }
            11 -> { val p1 = p1 as Canvas; val p2 = p2 as GraphicsLayer
            val coordinator = target as NodeCoordinator
            // Draws only when the layout node is placed. The flag set in both branches records
            // whether this draw was skipped.
            if (coordinator.layoutNode.isPlaced) {
                val snapshotObserver = (LayoutNodeKt.requireOwner(coordinator.layoutNode) as AndroidComposeView).snapshotObserver
                // The draw block runs under read observation, scoped to this coordinator, so state
                // read while drawing is tracked by the owner's snapshot observer.
                snapshotObserver.`observeReads$ui_release`(
                    coordinator,
                    `OwnerSnapshotObserver$onCommitAffectingLayout$1`.`INSTANCE$3`,
                    `NodeCoordinator$drawBlock$1$1`(0, coordinator, p1, p2)
                )
                coordinator.lastLayerDrawingWasSkipped = false
            } else {
                // The node isn't placed, so drawing is skipped; remember that for the next draw.
                coordinator.lastLayerDrawingWasSkipped = true
            } }
            12 -> { val p1 = p1 as ComposerImpl; val p2 = (p2 as Number).toInt()
            if (p2 and 3 == 2 && p1.skipping) {
                p1.skipToGroupEnd()
            } else {
                (target as AbstractComposeView).Content(p1, 0)
            } }
            // Both platform rectangles are converted to Compose rectangles before the check, and
            // the Boolean result of that check is returned.
            13 -> { val p1 = p1 as RectF; val p2 = p2 as RectF
            val p1Rect = ColorKt.toComposeRect(p1)
            val p2Rect = ColorKt.toComposeRect(p2)
            return (target as `Format$$ExternalSyntheticLambda0`).isIncluded(p1Rect, p2Rect) }
            // Each argument is URI-encoded before it is put into the route, so a value such as
            // "a/b" becomes "a%2Fb" and does not split into extra route segments.
            14 -> { val p1 = p1 as String; val p2 = p2 as String
            (target as NavHostController).navigate("player/${Uri.encode(p1)}/${Uri.encode(p2)}") }
            // The update runs on the IO dispatcher in the view model scope, so this body returns
            // before the update completes.
            15 -> { val p1 = p1 as String; val p2 = p2 as Boolean
            val model = target as LibraryViewModel
            JobKt.`launch$default`(
                ViewModelKt.getViewModelScope(model), DefaultIoScheduler.INSTANCE, null,
                `LibraryViewModel$markAsUnwatched$1`(model, p1, p2, null), 2
            ) }
            16 -> { val p1 = p1 as ComposerImpl; val p2 = (p2 as Number).toInt()
            if (p2 and 0xb == 2 && p1.skipping) {
                p1.skipToGroupEnd()
            } else {
                // Shows the captured audio track's display name with default text styling.
                TextKt.Text__4IGK_g(
                    (target as AudioTrackInfo).displayName, null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, p1, 0, 0, 131070
                )
            } }
            17 -> { val p1 = p1 as ComposerImpl; val p2 = (p2 as Number).toInt()
            if (p2 and 0xb == 2 && p1.skipping) {
                p1.skipToGroupEnd()
            } else {
                // Column with the stream name and, when present, its description.
                val policy = ColumnKt.columnMeasurePolicy(Arrangement.Top, `Alignment$Companion`.Start, p1, 0)
                // The key hash and the local scope are read before the node is started, so they
                // describe the position where the Column node is emitted.
                val compoundKeyHash = p1.compoundKeyHash
                val localMap = p1.currentCompositionLocalScope()
                val modifier = Actual_jvmKt.materializeModifier(p1, `Modifier$Companion`.`$$INSTANCE`)
                val constructor = `ComposeUiNode$Companion`.Constructor
                // A layout node can only be emitted by a composer whose applier is an Applier. Any
                // other applier raises an error here.
                if (p1.applier !is Applier<*>) {
                    AnchoredGroupPath.invalidApplier()
                    throw NullPointerException()
                }
                p1.startReusableNode()
                // A new node is created only while inserting. On recomposition the existing node
                // is reused, and the setters below update it.
                if (p1.inserting) {
                    p1.createNode(constructor)
                } else {
                    p1.useNode()
                }
                AnchoredGroupPath.set_impl(p1, policy, `ComposeUiNode$Companion`.SetMeasurePolicy)
                AnchoredGroupPath.set_impl(p1, localMap, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
                val setCompositeKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
                // The key hash is written when inserting, or when it differs from the remembered
                // one, so an unchanged node is not updated again.
                if (p1.inserting || p1.rememberedValue() != compoundKeyHash) {
                    `Anchor$$ExternalSyntheticOutline0`.m(compoundKeyHash, p1, compoundKeyHash, setCompositeKeyHash)
                }
                AnchoredGroupPath.set_impl(p1, modifier, `ComposeUiNode$Companion`.SetModifier)
                val stream = target as Stream
                val name = stream.name
                // The optional resource lookup is kept in its own replace group, so switching
                // between a named and an unnamed stream does not disturb the groups after it.
                p1.startReplaceGroup(-1991299581)
                // Streams without a name show the unknown-name string resource.
                val title = name ?: Validate.stringResource(R.string.player_streams_unknown_name, p1)
                p1.end(false)
                // The title is kept on one line, so "Movie\n1080p" shows as "Movie 1080p".
                TextKt.Text__4IGK_g(
                    title.replace("\n", " "), null, 0L, 0L, null,
                    null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, p1, 0, 0, 131070
                )
                p1.startReplaceGroup(-1991295946)
                val displayDescription = stream.displayDescription
                // Null or blank descriptions produce no second text, but the surrounding group is
                // still opened and closed.
                if (displayDescription != null && !displayDescription.isBlank()) {
                    // Line breaks become separators, so "HDR\nAtmos" shows as "HDR | Atmos".
                    val description = stream.displayDescription!!.replace("\n", " | ")
                    val bodySmall = (p1.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                    // The description uses the theme's bodySmall style and the current content
                    // color at 0.6 alpha, so it reads as secondary to the title.
                    TextKt.Text__4IGK_g(
                        description, null,
                        Color.`copy_wmQWz5c$default`(0.6f, (p1.consume(ContentColorKt.LocalContentColor) as Color).value),
                        0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodySmall, p1, 0, 0, 65530
                    )
                }
                // Closes the description group. The end(true) call that follows closes the Column
                // node opened by startReusableNode.
                p1.end(false)
                p1.end(true)
            } }
            // The integer argument is ignored, and only the string is stored in the captured
            // state.
            18 -> { val p1 = (p1 as Number).toInt(); val p2 = p2 as String
            (target as MutableState<String>).value = p2 }
            19 -> { val p1 = p1 as ComposerImpl; val p2 = (p2 as Number).toInt()
            if (p2 and 0xb == 2 && p1.skipping) {
                p1.skipToGroupEnd()
            } else {
                // A language without a localized display name falls back to the language_none
                // string resource.
                val language = (target as Language).localizedDisplayName()
                p1.startReplaceGroup(-1622204634)
                val label = language ?: Validate.stringResource(R.string.language_none, p1)
                p1.end(false)
                TextKt.Text__4IGK_g(
                    label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                    null, null, p1, 0, 0, 131070
                )
            } }
            20 -> { val p1 = p1 as ComposerImpl; val p2 = (p2 as Number).toInt()
            if (p2 and 0xb == 2 && p1.skipping) {
                p1.skipToGroupEnd()
            } else {
                // Draws the captured vector icon with a null content description.
                IconKt.Icon_ww6aTOc(target as ImageVector, null, null, 0L, p1, 48, 12)
            } }
            else -> { val p1 = p1 as ComposerImpl; val p2 = (p2 as Number).toInt()
            if (p2 and 0xb == 2 && p1.skipping) {
                p1.skipToGroupEnd()
            } else {
                // Any id not handled above lands here and shows the captured settings category's
                // title resource.
                TextKt.Text__4IGK_g(
                    Validate.stringResource((target as SettingsCategory).titleRes, p1), null,
                    0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, p1, 0, 0,
                    131070
                )
            } }
        }
        // Reached by every body that does not return its own value, so those callers always
        // receive Unit.
        return Unit
    }
}
