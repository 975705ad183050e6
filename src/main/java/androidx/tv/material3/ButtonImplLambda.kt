/*
 * Runs one of several two-argument bodies, chosen by classId, each combining the two call
 * arguments with the captured contentPadding and content values. Most bodies are composable
 * content: the first argument is the composer and the second is the changed flags, and each either
 * emits UI or skips to its group end. The rest handle pointer drags, scrolling, subcompose
 * measuring, and view-model state for profile PINs, board watchlist enrichment and details
 * credits. Case 4 builds a classId 3 instance through the secondary constructor, and cases 16 and
 * 17 share a BoardViewModel's in-flight, failed and enriched state.
 */
package androidx.tv.material3

import androidx.activity.compose.BackHandlerKt
import androidx.compose.animation.AnimatedContentScopeImpl
import androidx.compose.animation.`Scale$$ExternalSyntheticOutline0`
import androidx.compose.foundation.gestures.DragEvent.DragDelta
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.ScrollableNode
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.layout.LazyLayoutItemContentFactory
import androidx.compose.foundation.lazy.layout.LazyLayoutItemContentFactory.CachedItemContent
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.foundation.lazy.layout.LazyLayoutKt
import androidx.compose.foundation.lazy.layout.LazyLayoutMeasureScopeImpl
import androidx.compose.foundation.lazy.layout.LazySaveableStateHolder
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.`Recomposer$effectJob$1$1`
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.changelist.Operation.DeactivateCurrentGroup
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RectKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.layout.LayoutNodeSubcompositionsState.NodeState
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.semantics.SemanticsModifierKt
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.window.`AndroidDialog_androidKt$Dialog$dialog$1$1$1`
import androidx.compose.ui.window.`AndroidPopup_androidKt$Popup$5$1$1`
import androidx.compose.ui.window.`AndroidPopup_androidKt$Popup$7$1`
import androidx.compose.ui.window.`AndroidPopup_androidKt$SimpleStack$1`
import androidx.compose.ui.window.PopupLayout
import androidx.lifecycle.ViewModelKt
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.DialogNavigator
import app.selvivia.androidtv.MainActivity
import app.selvivia.androidtv.`MainActivity$onCreate$1$1$18$1$1`
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.AppViewModel
import app.selvivia.androidtv.ui.`AppViewModel$setProfilePin$1`
import app.selvivia.androidtv.ui.SelviViaAppKt
import app.selvivia.androidtv.ui.screens.board.BoardRow
import app.selvivia.androidtv.ui.screens.board.BoardViewModel
import app.selvivia.androidtv.ui.screens.board.`BoardViewModel$enrichWatchlistWindow$2`
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.utils.AppLog
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.JobKt
import kotlinx.coroutines.scheduling.DefaultIoScheduler
import okhttp3.`Handshake$Companion$handshake$1`
import kotlin.Pair
import kotlin.Unit
import kotlin.collections.EmptyMap
import kotlin.collections.MapsKt__MapsKt
import kotlin.io.CloseableKt
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Ref.FloatRef

// Several two-argument lambdas merged into one class; classId picks the body that runs.
class ButtonImplLambda(
    private val contentPadding: Any?,
    private val classId: Int,
    private val content: Any?,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    /**
     * Stores the scope as contentPadding and the composable as content, and fixes classId at 3.
     * Case 4 uses this constructor to wrap its content for subcomposition.
     */
    constructor(impl: ComposableLambdaImpl, impl1: BoxWithConstraintsScopeImpl) : this(impl1, 3, impl)
    /**
     * Each case casts the arguments and captured values to its own types, so pairing a classId
     * with the wrong captured values fails with ClassCastException. Composable cases return Unit,
     * and cases 4 and 6 return a MeasureResult.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        val companion = Modifier.Companion
        // Serves as the empty default map in cases 16 and 17, both when a locale change resets the
        // enriched state and when a row has no entries yet.
        val map = EmptyMap
        // Sentinel that rememberedValue returns when nothing has been remembered at this slot yet.
        val empty = Composer.Companion.Empty
        val unit = Unit
        when (classId) {
            0 -> {
                val composer = first as ComposerImpl
                // The row is emitted unless the low two flag bits equal 2 while the composer can
                // skip. In that case skipToGroupEnd keeps the previous output.
                if ((second as Number).toInt() and 3 != 2 || !composer.skipping) {
                    // The minimum size is applied outside the padding, so it limits the size
                    // including padding. Content still gets the full captured padding inside that
                    // box.
                    val modifier = OffsetKt.padding(SizeKt.defaultMinSize_VpY3zN4(companion, BaseButtonDefaults.MinWidth, BaseButtonDefaults.MinHeight), contentPadding as PaddingValuesImpl)
                    val arrangement = Arrangement.Center
                    val vertical = Alignment.Companion.CenterVertically
                    composer.startReplaceableGroup(693286680)
                    // Children are centred horizontally by the arrangement and vertically by the
                    // alignment.
                    val policy = RowKt.rowMeasurePolicy(arrangement, vertical, composer, 54)
                    composer.startReplaceableGroup(-1323940314)
                    val compoundKeyHash = composer.compoundKeyHash
                    val currentCompositionLocalScope = composer.currentCompositionLocalScope()
                    val constructor = ComposeUiNode.Companion.Constructor
                    val materializer = LayoutKt.modifierMaterializerOf(modifier)
                    // Node emission needs an Applier. Without one, composition stops with an
                    // error.
                    if (composer.applier !is Applier<*>) {
                        AnchoredGroupPath.invalidApplier()
                        throw NullPointerException()
                    }
                    // A new node is created on first composition, when the composer is inserting.
                    // On recomposition the existing node is reused.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    // The measure policy and composition locals are set on every pass. The key
                    // hash is written only when inserting or when it differs from the remembered
                    // one.
                    AnchoredGroupPath.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, currentCompositionLocalScope, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), compoundKeyHash)) {
                        `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setCompositeKeyHash)
                    }
                    // The modifier is materialized onto the node before any children are composed.
                    materializer.invoke(SkippableUpdater(composer), composer, 0)
                    composer.startReplaceableGroup(2058660585)
                    val instance = RowScopeInstance
                    (content as Function3<Any?, Any?, Any?, Any?>).invoke(instance, composer, Integer.valueOf(6))
                    // These ends close, in reverse order, the content group, the node and the two
                    // replaceable groups opened above. Skipping one would leave the slot table
                    // unbalanced.
                    composer.end(false)
                    composer.end(true)
                    composer.end(false)
                    composer.end(false)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }

            1 -> {
                // Each pointer change is recorded into the velocity tracker first, so velocity is
                // tracked even when the node has no channel and the delta is dropped.
                val change = first as PointerInputChange
                val packedValue = (second as Offset).packedValue
                RectKt.addPointerInputChange(contentPadding as VelocityTracker, change)
                val channel = (content as ScrollableNode).channel
                if (channel != null) {
                    // trySend does not suspend, and its result is ignored, so a delta the channel
                    // cannot take right now is lost.
                    channel.trySend_JP2dKIU(DragDelta(packedValue))
                }
                return unit
            }

            2 -> {
                // The first argument is an absolute target, and floatRef holds the position
                // reached so far, so only the difference is scrolled. Example: element is 30 and
                // the target is 50, so scrollBy(20) runs; if it consumes 15, element becomes 45
                // and the next call measures from there.
                val floatValue = (first as Number).toFloat()
                (second as Number).toFloat()
                val floatRef = contentPadding as FloatRef
                val element = floatRef.element
                floatRef.element = (content as ScrollScope).scrollBy(floatValue - element) + element
                return unit
            }

            3 -> {
                // Runs the content with the BoxWithConstraints scope that case 4 captured through
                // the secondary constructor.
                val composer = first as ComposerImpl
                if ((second as Number).toInt() and 3 != 2 || !composer.skipping) {
                    (content as Function3<Any?, Any?, Any?, Any?>).invoke(contentPadding as BoxWithConstraintsScopeImpl, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }

            4 -> {
                // Builds a scope from the incoming constraints and subcomposes the content under
                // it. The captured measure policy then measures the resulting measurables with
                // those same constraints.
                val scope = first as SubcomposeMeasureScope
                val value = (second as Constraints).value
                val boxScope = BoxWithConstraintsScopeImpl(value, scope)
                // This wrapper dispatches to case 3 when the subcomposition runs.
                val inner = ButtonImplLambda(content as ComposableLambdaImpl, boxScope)
                // Unit is the slot id, so each measure pass recomposes the same single slot rather
                // than adding new ones.
                val list = scope.subcompose(unit, ComposableLambdaImpl(inner, true, -1945019079))
                return (contentPadding as MeasurePolicy).measure_3p2s80s(scope, list, value)
            }

            5 -> {
                val composer = first as ComposerImpl
                if ((second as Number).toInt() and 3 != 2 || !composer.skipping) {
                    // The provider is read fresh on each composition, so the item count and keys
                    // reflect the current data.
                    val factory = contentPadding as LazyLayoutItemContentFactory
                    val provider = factory.itemProvider.invoke() as LazyLayoutItemProvider
                    val cached = content as CachedItemContent
                    var index = cached.index
                    val itemCount = provider.itemCount
                    val key = cached.key
                    // The cached index is used only while it is in range and still maps to the
                    // same key; otherwise the key is looked up again. Example: cached index 4 with
                    // 3 items triggers a lookup, and if the key is now at 1, the index becomes 1.
                    if (index >= itemCount || !Intrinsics.areEqual(provider.getKey(index), key)) {
                        index = provider.getIndex(key)
                        // -1 means the key is gone. The old cached index is then kept unchanged.
                        if (index != -1) {
                            cached.index = index
                        }
                    }
                    // A found item is composed through the saveable state holder. A missing one
                    // gets an empty group with a different key instead.
                    if (index != -1) {
                        composer.startReplaceGroup(-660479623)
                        LazyLayoutKt.`_access$SkippableItem_JVlU9Rs`(provider, factory.saveableStateHolder, index, cached.key, composer, 0)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-660272047)
                        composer.end(false)
                    }
                    // The effect object is remembered per cached instance and rebuilt when that
                    // instance changes. DisposableEffect is keyed by the item key, so it is
                    // disposed and rerun when the key changes.
                    val changedInstance = composer.changedInstance(cached)
                    var effect = composer.rememberedValue()
                    if (changedInstance || effect == empty) {
                        effect = `Recomposer$effectJob$1$1`(11, cached)
                        composer.updateRememberedValue(effect)
                    }
                    AnchoredGroupPath.DisposableEffect(key, effect as Function1<Any?, Any?>, composer)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }

            6 -> {
                val scope = first as SubcomposeMeasureScope
                val value = (second as Constraints).value
                // Wraps the item content factory and subcompose scope together, then delegates
                // measuring to the captured function. Its result must be a MeasureResult.
                val measureScope = LazyLayoutMeasureScopeImpl(contentPadding as LazyLayoutItemContentFactory, scope)
                val constraints = Constraints(value)
                return (content as Function2<Any?, Any?, Any?>).invoke(measureScope, constraints) as MeasureResult
            }

            7 -> {
                val composer = first as ComposerImpl
                if ((second as Number).toInt() and 3 != 2 || !composer.skipping) {
                    // A saveable state holder is remembered in this composition and installed as
                    // the wrapped holder of the captured LazySaveableStateHolder before content
                    // runs. The content therefore receives a holder backed by this composition.
                    val stateHolder = BackHandlerKt.rememberSaveableStateHolder(composer)
                    val holder = contentPadding as LazySaveableStateHolder
                    holder.`wrappedHolder$delegate`.value = stateHolder
                    (content as Function3<Any?, Any?, Any?, Any?>).invoke(holder, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }

            8 -> {
                val composer = first as ComposerImpl
                if ((second as Number).toInt() and 3 != 2 || !composer.skipping) {
                    // The node state's active flag decides whether the content composes or the
                    // group is deactivated.
                    val value = (contentPadding as NodeState).activeState.value as Boolean
                    val booleanValue = value
                    // The reusable group is keyed by the active flag, and changed reports whether
                    // the flag differs from the previous composition.
                    composer.startReusableGroup(value)
                    val changed = composer.changed(booleanValue)
                    composer.startReplaceGroup(-869707859)
                    // When active, the content composes normally inside the group.
                    if (booleanValue) {
                        (content as Function2<Any?, Any?, Any?>).invoke(composer, Integer.valueOf(0))
                    } else {
                        // Deactivation requires that no nodes have been emitted in this group yet.
                        // Otherwise composition stops with a runtime error.
                        if (composer.groupNodeCount != 0) {
                            AnchoredGroupPath.composeImmediateRuntimeError("No nodes can be emitted before calling dactivateToEndGroup")
                            throw NullPointerException()
                        }
                        // While inserting there is no existing content to deactivate, so the group
                        // is simply left empty.
                        if (!composer.inserting) {
                            // If the group is still inactive from last time, the reader just skips
                            // past it.
                            if (!changed) {
                                composer.skipReaderToGroupEnd()
                            } else {
                                // When the group has just become inactive, a
                                // DeactivateCurrentGroup operation is recorded at the current
                                // location. Pending invalidations inside the group's range are
                                // dropped so its content does not recompose, and then the reader
                                // moves past the group.
                                val reader = composer.reader
                                val currentGroup = reader.currentGroup
                                val currentEnd = reader.currentEnd
                                val changeListWriter = composer.changeListWriter
                                changeListWriter.realizeOperationLocation(false)
                                val changeList = changeListWriter.changeList
                                changeList.operations.push(DeactivateCurrentGroup)
                                AnchoredGroupPath.`_access$removeRange`(currentGroup, currentEnd, composer.invalidations)
                                composer.reader.skipToGroupEnd()
                            }
                        }
                    }
                    composer.end(false)
                    // Leave reuse mode once the reusing group has been closed.
                    if (composer.reusing && composer.reader.parent == composer.reusingGroup) {
                        composer.reusingGroup = -1
                        composer.reusing = false
                    }
                    // Closes the reusable group opened with the active flag.
                    composer.end(false)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }

            9 -> {
                val composer = first as ComposerImpl
                if ((second as Number).toInt() and 3 != 2 || !composer.skipping) {
                    // Starts from a semantics modifier that does not merge descendants.
                    val modifier = SemanticsModifierKt.semantics(companion, false, `AndroidPopup_androidKt$Popup$5$1$1`.`INSTANCE$3`)
                    val layout = contentPadding as PopupLayout
                    // The size-change callback is remembered per PopupLayout instance and
                    // recreated when the layout changes.
                    val changedInstance = composer.changedInstance(layout)
                    var rememberedValue: Any? = composer.rememberedValue()
                    if (changedInstance || rememberedValue === empty) {
                        rememberedValue = `AndroidPopup_androidKt$Popup$7$1`(layout, 1)
                        composer.updateRememberedValue(rememberedValue)
                    }
                    // The popup draws with alpha 0 until the layout can calculate its position, so
                    // it is not visible at a wrong place first.
                    val modifier1 = ClipKt.alpha(LayoutKt.onSizeChanged(modifier, rememberedValue as Function1<Any?, Any?>), if (layout.canCalculatePosition) 1.0f else 0.0f)
                    // The content is wrapped in a remembered composable lambda built around the
                    // captured MutableState.
                    val popupContent = ThreadMap_jvmKt.rememberComposableLambda(606497925, `AndroidDialog_androidKt$Dialog$dialog$1$1$1`(content as MutableState<Any?>, 2), composer)
                    val measurePolicy = `AndroidPopup_androidKt$SimpleStack$1`.INSTANCE
                    val compoundKeyHash = composer.compoundKeyHash
                    val currentCompositionLocalScope = composer.currentCompositionLocalScope()
                    val materializeModifier = Actual_jvmKt.materializeModifier(composer, modifier1)
                    val constructor = ComposeUiNode.Companion.Constructor
                    if (composer.applier !is Applier<*>) {
                        AnchoredGroupPath.invalidApplier()
                        throw NullPointerException()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, currentCompositionLocalScope, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), compoundKeyHash)) {
                        `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setCompositeKeyHash)
                    }
                    // Unlike case 0, the materialized modifier is set directly on the node through
                    // SetModifier.
                    AnchoredGroupPath.set_impl(composer, materializeModifier, ComposeUiNode.Companion.SetModifier)
                    // The popup content is composed inside the node before the node is closed.
                    popupContent.invoke(composer, Integer.valueOf(6))
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }

            10 -> {
                val composer = first as ComposerImpl
                // Reads the flags with mask 11 instead of 3, as do cases 11 and 14 and the else
                // branch.
                if ((second as Number).toInt() and 11 != 2 || !composer.skipping) {
                    ((contentPadding as DialogNavigator.Destination).content as Function3<Any?, Any?, Any?, Any?>).invoke(content as NavBackStackEntry, composer, Integer.valueOf(8))
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }

            11 -> {
                val composer = first as ComposerImpl
                if ((second as Number).toInt() and 11 != 2 || !composer.skipping) {
                    val entry = contentPadding as NavBackStackEntry
                    val destination = entry.destination
                    // A null destination fails with this message. A non-null destination of
                    // another type fails the cast below with ClassCastException.
                    if (destination == null) {
                        throw NullPointerException("null cannot be cast to non-null type androidx.navigation.compose.ComposeNavigator.Destination")
                    }
                    (destination as ComposeNavigator.Destination).content.invoke(content as AnimatedContentScopeImpl, entry, composer, 72)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }

            // Case 12 provides the captured text style to the content.
            12 -> {
                val composer = first as ComposerImpl
                if ((second as Number).toInt() and 3 != 2 || !composer.skipping) {
                    TextKt.ProvideTextStyle(contentPadding as TextStyle, content as Function2<Any?, Any?, Any?>, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }

            // Case 13 provides the captured Typography's bodyLarge style to the content.
            13 -> {
                val composer = first as ComposerImpl
                if ((second as Number).toInt() and 3 != 2 || !composer.skipping) {
                    TextKt.ProvideTextStyle((contentPadding as Typography).bodyLarge, content as Function2<Any?, Any?, Any?>, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }

            14 -> {
                val composer = first as ComposerImpl
                if ((second as Number).toInt() and 11 != 2 || !composer.skipping) {
                    // The current value of the state is passed to the app on every composition.
                    val state = content as MutableState<String>
                    val value = state.value
                    // The callback is remembered once with no keys. It therefore keeps the state
                    // object it first captured.
                    composer.startReplaceGroup(1984694961)
                    var remembered = composer.rememberedValue()
                    if (remembered === empty) {
                        remembered = `MainActivity$onCreate$1$1$18$1$1`(state, 0)
                        composer.updateRememberedValue(remembered)
                    }
                    val function = remembered as Function0<Unit>
                    composer.end(false)
                    val activity = contentPadding as MainActivity
                    // Passes the activity's pending deep link, a callback object built from the
                    // activity, and a modifier that fills the whole available size.
                    SelviViaAppKt.SelviViaApp(value, function, activity._pendingDeepLink, `Handshake$Companion$handshake$1`(7, activity), SizeKt.FillWholeMaxSize, composer, 25136)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }

            15 -> {
                // The PIN and the result callback are handed to a coroutine, together with the
                // profile id.
                val pin = first as String
                val callback = second as Function1<Any?, Any?>
                val profileId = (content as Profile).id
                val model = contentPadding as AppViewModel
                val viewModelScope = ViewModelKt.getViewModelScope(model)
                val scheduler = Dispatchers.Default
                // The coroutine runs on the view-model scope with the IO scheduler, so it is
                // cancelled when the view model is cleared.
                JobKt.`launch$default`(viewModelScope, DefaultIoScheduler, null, `AppViewModel$setProfilePin$1`(model, pin, profileId, callback, null), 2)
                return unit
            }

            16 -> {
                val window = first as List<MetaPreview>
                val localeTag = second as String
                val rowKey = (content as BoardRow.Catalog).state.rowKey
                val model = contentPadding as BoardViewModel
                // This flag is true when the locale tag differs from the one used for the last
                // enrichment. The locale reset below then clears in-flight and failed keys and
                // empties the enriched map, so every row is fetched again in the new locale.
                val isNotEmpty = !Intrinsics.areEqual(localeTag, model.enrichedLocaleTag)
                val enrichFailed = model.enrichFailed
                val enrichInFlight = model.enrichInFlight
                val enriched = model._watchlistEnriched
                if (isNotEmpty) {
                    model.enrichedLocaleTag = localeTag
                    enrichInFlight.clear()
                    enrichFailed.clear()
                    enriched.updateState(null, map)
                }
                val arrayList = ArrayList<MetaPreview>()
                // Each preview is keyed by imdbId, or by id when imdbId is null, and previews with
                // neither are dropped. A preview is also skipped when already enriched in this
                // row, in flight, or failed. Example: row "r" and id "a1" give the key "r:a1".
                for (obj in window) {
                    val next = obj
                    var imdbId = next.imdbId
                    if (imdbId == null) {
                        imdbId = next.id
                        if (imdbId == null) {
                            continue
                        }
                    }
                    val enrichKey = "$rowKey:$imdbId"
                    val rowEntries = (enriched.value as Map<String?, Map<String, MetaPreview?>?>)[rowKey]
                    if ((rowEntries != null && rowEntries.containsKey(imdbId)) || enrichInFlight.contains(enrichKey) || enrichFailed.contains(enrichKey)) {
                        continue
                    }
                    arrayList.add(next)
                }
                if (!arrayList.isEmpty()) {
                    // Keys are marked in flight before the launch, so a repeat call with the same
                    // window finds them and launches nothing new.
                    for (metaPreview in arrayList) {
                        var imdbId1 = metaPreview.imdbId
                        if (imdbId1 == null) {
                            imdbId1 = metaPreview.id
                        }
                        if (imdbId1 != null) {
                            enrichInFlight.add("$rowKey:$imdbId1")
                        }
                    }
                    // One job handles all missing previews of this window.
                    JobKt.`launch$default`(ViewModelKt.getViewModelScope(model), null, null, `BoardViewModel$enrichWatchlistWindow$2`(arrayList, model, rowKey, null), 3)
                }
                return unit
            }

            17 -> {
                val id = first as String
                val preview = second as MetaPreview?
                val model = contentPadding as BoardViewModel
                val rowKey = content as String
                // On success, a compare-and-set loop adds id to preview into the row's map,
                // starting from an empty map when the row is new. The loop retries if another
                // writer replaced the value in between.
                if (preview != null) {
                    val enriched = model._watchlistEnriched
                    while (true) {
                        val current = enriched.value
                        val rows = current as Map<Any?, Map<Any?, Any?>?>
                        var row = rows[rowKey]
                        if (row == null) {
                            row = map
                        }
                        val plus = MapsKt__MapsKt.plus(row, Pair(id, preview))
                        if (enriched.compareAndSet(current, MapsKt__MapsKt.plus(rows, Pair(rowKey, plus)))) break
                    }
                } else {
                    // On failure, the key goes into enrichFailed, so later windows skip it until
                    // the locale tag changes.
                    model.enrichFailed.add("$rowKey:$id")
                    AppLog.w("MetaResolve", "watchlist $rowKey: $id unresolved — guarded from retry this session", null)
                }
                // The in-flight mark is cleared on both success and failure, using the same
                // "rowKey:id" format case 16 added.
                model.enrichInFlight.remove("$rowKey:$id")
                return unit
            }

            18 -> {
                (first as Number).toInt()
                val selected = (second as Number).toInt()
                (content as MutableState<Any?>).value = null
                var scope: Int? = selected
                // A selection of -1 means no scope, which resets the credits instead of fetching.
                if (selected.toInt() == -1) {
                    scope = null
                }
                val model = contentPadding as DetailsViewModel
                // Any running credits job is cancelled before either path starts, so an earlier
                // selection's fetch does not keep running alongside the new one.
                val job = model.creditsJob
                if (job != null) {
                    job.cancel(null)
                }
                if (scope == null) {
                    model.resetCreditsScope()
                } else {
                    val uiState = model._uiState
                    // The UI state is copied with only the scope changed, and then the credits for
                    // that scope are fetched.
                    uiState.updateState(null, DetailsUiState.`copy$default`(uiState.value as DetailsUiState, null, null, null, null, null, null, false, false, null, scope, null, null, null, false, false, 2064383))
                    model.fetchScopedCredits(scope)
                }
                return unit
            }

            else -> {
                val composer = first as ComposerImpl
                if ((second as Number).toInt() and 11 != 2 || !composer.skipping) {
                    // Shows the watchlist name as a title in white, using bodyLarge from the
                    // current LocalTypography and the captured set.
                    CloseableKt.ProviderAwareTitle_T042LqI(
                        (contentPadding as Watchlist).name,
                        (composer.consume(TypographyKt.LocalTypography) as Typography).bodyLarge,
                        Color.Companion.White,
                        null,
                        content as Set<Any?>,
                        composer,
                        33152,
                        8
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
