/*
 * Wraps one of thirty behaviors in a single zero-argument callable, picked by classId at call time
 * and fed by the two stored values first and second. The constructors set the three fields once.
 * Each invoke() casts first to the branch's target type and second to its argument type, then runs
 * that branch. Some branches return a computed value, such as an item provider, an offset, a stack
 * trace or a state holder, and the rest return Unit. The branches cover composition bookkeeping,
 * text links and selection, context menus, coroutine launching, slot-table searches and TV focus,
 * navigation and playback actions. A classId whose stored values don't match the types its branch
 * expects fails with ClassCastException inside invoke().
 */
package androidx.compose.runtime

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.textclassifier.TextClassification

import androidx.collection.MutableScatterSet
import androidx.compose.foundation.BackgroundNode
import androidx.compose.foundation.FocusableNode
import androidx.compose.foundation.lazy.grid.LazyGridIntervalContent
import androidx.compose.foundation.lazy.grid.LazyGridItemProviderImpl
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.layout.LazySaveableStateHolder
import androidx.compose.foundation.text.Handle
import androidx.compose.foundation.text.TextAnnotatorScope
import androidx.compose.foundation.text.TextLinkScope
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuItem
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuSession
import androidx.compose.foundation.text.contextmenu.internal.TextClassificationHelperApi28
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuDataProvider
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.collection.ScopeMap
import androidx.compose.runtime.composer.gapbuffer.slotAnchor
import androidx.compose.runtime.internal.AtomicInt
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.tooling.ComposeStackTrace
import androidx.compose.runtime.tooling.CompositionErrorContextImpl
import androidx.compose.runtime.tooling.ObjectLocation
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.LocalPinnableContainer
import androidx.compose.ui.node.LayoutNodeDrawScope
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.AndroidUriHandler
import androidx.compose.ui.platform.DelegatingSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.IntSize
import androidx.emoji2.text.EmojiProcessor
import androidx.media3.common.BasePlayer
import androidx.media3.exoplayer.ExoPlayer

import app.selvivia.androidtv.data.WatchNextManager1
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.UpcomingItem
import app.selvivia.androidtv.playback.PlaybackFacade
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.HiddenActions
import app.selvivia.androidtv.ui.PersonFocusState
import app.selvivia.androidtv.ui.RootPreservingNavHostController
import app.selvivia.androidtv.ui.SettingsFocusState
import app.selvivia.androidtv.ui.SelviViaAppKtExternalSyntheticLambda2
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget
import app.selvivia.androidtv.ui.screens.hub.HubFocusKey
import app.selvivia.androidtv.ui.screens.settings.SettingsCategory
import app.selvivia.androidtv.ui.takeover.TakeoverEntryFocus

import coil.decode.DecodeUtils

import com.google.common.base.Splitter

import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.IntRange

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class RecomposerExternalSyntheticLambda6 : Function0<Any?> {
    /**
     * Selects the branch in invoke(). Any value outside 0 to 28 falls to the last branch, which
     * treats first as a PersonFocusState.
     */
    @JvmField
    val classId: Int

    /**
     * Used as the target of the selected branch. Its runtime type must match the cast that branch
     * performs, or invoke() throws.
     */
    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    constructor(first: Any?, classId: Int, second: Any?) {
        // General form. It stores the values as given and never checks that they fit the branch
        // classId selects.
        this.classId = classId
        this.first = first
        this.second = second
    }

    /**
     * Branch 8 form. The scope parameter is accepted but not stored; only the range and the URI
     * handler are kept.
     */
    constructor(scope: TextLinkScope?, range: AnnotatedString.Range<*>, handler: AndroidUriHandler) {
        this.classId = 8
        this.first = range
        this.second = handler
    }

    /**
     * Branch 13 form. The cast makes construction itself fail unless function is a SuspendLambda.
     */
    constructor(scope: CoroutineScope, function: Function1<*, *>) {
        this.classId = 13
        this.first = scope
        this.second = function as SuspendLambda
    }

    /**
     * Every branch ends in a return. Branches with nothing to produce return Unit.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        val unit = Unit
        val argument = this.second
        val target = this.first
        when (this.classId) {
            0 -> {
                // Records a write on the composition for every element held in a full slot of the
                // scatter set, one group of eight slots at a time.
                val scatterSet = target as MutableScatterSet<Any?>
                val composition = argument as CompositionImpl
                val elements = scatterSet.elements
                val metadata = scatterSet.metadata
                // The last metadata word is left out of the scan. With fewer than two words
                // lastGroup is negative, so nothing is recorded and Unit is returned.
                val lastGroup = metadata.size - 2
                if (lastGroup >= 0) {
                    var group = 0
                    while (true) {
                        var word = metadata[group]
                        // Each metadata word describes eight slots; skip words without any full slot.
                        if ((((word.inv() shl 7) and word) and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                            // For any group before lastGroup, (group - lastGroup).inv() is
                            // non-negative, so the shift gives 0 and eight slots are read. For
                            // group equal to lastGroup, 0.inv() is -1, the shift gives 1, and only
                            // seven slots are read.
                            val slotCount = 8 - ((group - lastGroup).inv() ushr 31)
                            for (slot in 0 until slotCount) {
                                // A low byte below 128 marks a full slot. Shifting the word right
                                // by 8 brings the next slot's byte into the low bits.
                                if ((0xffL and word) < 128L) {
                                    composition.recordWriteOf(elements[(group shl 3) + slot])
                                }
                                word = word shr 8
                            }
                            // A slot count other than eight only happens on the last group, so the
                            // scan stops there.
                            if (slotCount != 8) {
                                return unit
                            }
                        }
                        if (group == lastGroup) {
                            return unit
                        }
                        group++
                    }
                }
                return unit
            }
            1 -> {
                (target as Channel<Any?>).trySend(argument as Comparable<*>)
                return unit
            }
            2 -> {
                val backgroundNode = target as BackgroundNode
                val layoutNodeDrawScope = argument as LayoutNodeDrawScope
                // Caches an outline in tmpOutline, sized to the current canvas size and laid out
                // for the current direction, with the draw scope passed as the density.
                backgroundNode.tmpOutline = backgroundNode.shape.createOutline(
                    layoutNodeDrawScope.canvasDrawScope.size,
                    layoutNodeDrawScope.layoutDirection,
                    layoutNodeDrawScope
                )
                return unit
            }
            3 -> {
                (target as Ref.ObjectRef<Any?>).element =
                    (argument as FocusableNode).currentValueOf(LocalPinnableContainer)
                return unit
            }
            4 -> {
                val derivedState = target as DerivedSnapshotState<*>
                val lazyGridState = argument as LazyGridState
                // Reads the derived interval content and the current nearest range on every call,
                // then returns a new provider built from them and the grid state.
                val intervalContent = derivedState.value as LazyGridIntervalContent
                val splitter = Splitter(
                    lazyGridState.scrollPosition.nearestRangeState.value as IntRange,
                    intervalContent
                )
                return LazyGridItemProviderImpl(lazyGridState, intervalContent, splitter)
            }
            5 -> {
                val saveableStateRegistry = target as SaveableStateRegistry
                val saveableStateHolder = argument as SaveableStateHolder
                // Each call builds a new holder over the registry and the wrapped holder, starting
                // from an empty map of restored values.
                return LazySaveableStateHolder(saveableStateRegistry, emptyMap(), saveableStateHolder)
            }
            6 -> {
                val textFieldValue = target as TextFieldValue
                val mutableState = argument as MutableState<Any?>
                // Writes the incoming value only when its selection or composition differs from
                // the stored one. A change in text alone leaves the state untouched.
                if (textFieldValue.selection != (mutableState.value as TextFieldValue).selection ||
                    textFieldValue.composition != (mutableState.value as TextFieldValue).composition
                ) {
                    mutableState.value = textFieldValue
                }
                return unit
            }
            7 -> {
                val textLinkScope = target as TextLinkScope?
                var annotatedString = argument as AnnotatedString
                // With a scope, each annotator runs in list order against one TextAnnotatorScope,
                // and the styled result is written back into the scope. If the scope is null, or
                // the styled text is null, the argument text is returned unchanged.
                if (textLinkScope != null) {
                    val annotators = textLinkScope.annotators
                    val styledText: AnnotatedString?
                    if (annotators.isEmpty()) {
                        styledText = textLinkScope.text
                    } else {
                        val textAnnotatorScope = TextAnnotatorScope(textLinkScope.text)
                        val size = annotators.size
                        for (index in 0 until size) {
                            annotators[index].invoke(textAnnotatorScope)
                        }
                        styledText = textAnnotatorScope.styledText
                    }
                    textLinkScope.text = styledText
                    if (styledText != null) {
                        annotatedString = styledText
                    }
                }
                return annotatedString
            }
            8 -> {
                val range = target as AnnotatedString.Range<*>
                val androidUriHandler = argument as AndroidUriHandler
                val linkAnnotation = range.item as LinkAnnotation
                // Only Url annotations open anything, through an ACTION_VIEW intent started on the
                // handler's context. Any other annotation kind returns Unit without acting.
                if (linkAnnotation is LinkAnnotation.Url) {
                    try {
                        val url = linkAnnotation.url
                        try {
                            androidUriHandler.context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                        } catch (e: ActivityNotFoundException) {
                            // A missing activity is rethrown as IllegalArgumentException, which
                            // the outer catch then drops, so a link that can't be opened just
                            // returns Unit.
                            throw IllegalArgumentException("Can't open $url.", e)
                        }
                    } catch (e: IllegalArgumentException) {
                        // A link that cannot be opened is ignored.
                    }
                }
                return unit
            }
            9 -> {
                (target as Ref.ObjectRef<Any?>).element = (argument as Function0<*>).invoke()
                return unit
            }
            10 -> {
                // Gets the provider's position relative to the coordinates the argument function
                // returns, and returns that position after DecodeUtils.round.
                return DecodeUtils.round(
                    (target as TextContextMenuDataProvider).position(
                        (argument as Function0<*>).invoke() as LayoutCoordinates
                    )
                )
            }
            11 -> {
                val item = target as TextContextMenuItem
                val session = argument as TextContextMenuSession
                // Passes the open session to the item's click handler.
                item.onClick.invoke(session)
                return unit
            }
            12 -> {
                // Hands the context and the classification to sendLegacyIntent, then returns Unit.
                TextClassificationHelperApi28.sendLegacyIntent(target as Context, argument as TextClassification)
                return unit
            }
            13 -> {
                val coroutineScope = target as CoroutineScope
                val lambda = argument as SuspendLambda
                // Wraps the suspend lambda and launches it with UNDISPATCHED start. It runs on the
                // calling thread until its first suspension, before invoke returns.
                val block = WatchNextManager1(lambda as Function1<*, *>, null)
                coroutineScope.launch(
                    start = CoroutineStart.UNDISPATCHED,
                    block = block as suspend CoroutineScope.() -> Unit
                )
                return unit
            }
            14 -> {
                // The result stays Offset.Unspecified unless all of these hold: a drag is in
                // progress, the transformed text is non-empty, a handle is being dragged, and the
                // state has both a layout result and text.
                val textFieldSelectionManager = target as TextFieldSelectionManager
                val containerSize = (argument as MutableState<*>).value as IntSize
                val currentDragPosition = textFieldSelectionManager.currentDragPosition
                // Magnifier center: the dragged handle's line, clamped horizontally to that line.
                var center = Offset.Unspecified
                if (currentDragPosition != null) {
                    val transformedText = textFieldSelectionManager.transformedText
                    if (transformedText != null && transformedText.text.length != 0) {
                        val draggingHandle = textFieldSelectionManager.draggingHandle
                        if (draggingHandle != null) {
                            // Cursor and SelectionStart track the selection start; SelectionEnd
                            // tracks the selection end.
                            val rawOffset = when (draggingHandle) {
                                Handle.Cursor, Handle.SelectionStart ->
                                    textFieldSelectionManager.value.selection.start
                                Handle.SelectionEnd ->
                                    textFieldSelectionManager.value.selection.end
                            }
                            val state = textFieldSelectionManager.state
                            if (state != null) {
                                val layoutResult = state.layoutResult
                                if (layoutResult != null) {
                                    val currentState = textFieldSelectionManager.state
                                    if (currentState != null) {
                                        val text = currentState.textDelegate.text
                                        if (text != null) {
                                            val mappedOffset = textFieldSelectionManager.offsetMapping.originalToTransformed(rawOffset)
                                            // The transformed offset is clamped to the text, so
                                            // offset 12 in a 10-character text becomes 10.
                                            val textOffset = mappedOffset.coerceIn(0, text.text.length)
                                            val dragX = layoutResult.translateDecorationToInnerCoordinates(currentDragPosition).x
                                            val textLayoutResult = layoutResult.value
                                            val multiParagraph = textLayoutResult.multiParagraph
                                            val line = multiParagraph.getLineForOffset(textOffset)
                                            val lineLeft = textLayoutResult.getLineLeft(line)
                                            val lineRight = textLayoutResult.getLineRight(line)
                                            // The x is the drag x clamped between the line's two
                                            // edges, in whichever order they come. For example,
                                            // drag x 250 on a line spanning 20 to 200 gives 200.
                                            val centerX = dragX.coerceIn(min(lineLeft, lineRight), max(lineLeft, lineRight))
                                            // If the drag is more than half the container width
                                            // away from the clamped x, the center stays
                                            // Unspecified. A zero container skips this test. With
                                            // width 100, drag 250 and center 200 are 50 apart,
                                            // which is not above 50, so a center is still set.
                                            if (containerSize == IntSize.Zero ||
                                                !(abs(dragX - centerX) > containerSize.width / 2)
                                            ) {
                                                val lineTop = multiParagraph.getLineTop(line)
                                                // The y is the middle of the line. For example, top
                                                // 40 and bottom 60 give 50.
                                                val centerY = (multiParagraph.getLineBottom(line) - lineTop) / 2 + lineTop
                                                center = Offset(centerX, centerY)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return center
            }
            15 -> {
                val emojiProcessor = target as EmojiProcessor
                val lambda = argument as RecomposerExternalSyntheticLambda1
                // Runs the lambda only when the counter read through mSpanFactory is zero.
                // Otherwise nothing runs and Unit is returned.
                if ((emojiProcessor.mSpanFactory as AtomicInt).get() == 0) {
                    lambda.invoke()
                }
                return unit
            }
            16 -> {
                // Searches the composer's slot table for the argument, group by group. A match is
                // a node or slot equal to the argument by identity, or a RememberObserverHolder
                // wrapping it. The first match wins, and a group's node is checked before its
                // slots.
                val composer = (target as CompositionErrorContextImpl).composer
                val slotTable = composer.slotTable
                val reader = slotTable.openReader()
                var location: ObjectLocation? = null
                try {
                    var group = 0
                    search@ while (group < slotTable.groupsSize) {
                        if (reader.isNode(group)) {
                            val node = reader.node(group)
                            if (node === argument || (node as? RememberObserverHolder)?.wrapped === argument) {
                                // A null slot index records a node match. A slot match records its
                                // index within the group instead.
                                location = ObjectLocation(group, null)
                                break
                            }
                        }
                        val groups = reader.groups
                        val slotStart = slotAnchor(groups, group)
                        // For example, a group whose slots start at 10, followed by a group whose
                        // slots start at 14, has four slots to scan.
                        val nextGroup = group + 1
                        // The group's slots end where the next group's slots begin.
                        val slotCount = (if (nextGroup < reader.groupsSize) groups[nextGroup * 5 + 4] else reader.slotsSize) - slotStart
                        var slot = 0
                        while (slot < slotCount) {
                            val slotValue = reader.groupGet(group, slot)
                            if (slotValue === argument || (slotValue as? RememberObserverHolder)?.wrapped === argument) {
                                location = ObjectLocation(group, slot)
                                break@search
                            }
                            slot++
                        }
                        group = nextGroup
                    }
                } finally {
                    // The reader is closed even when a read throws.
                    reader.close()
                }
                // With a match, a second reader builds the trace for that group and slot, and the
                // composer's parent trace is appended after it. With no match, the trace is empty.
                val list = if (location != null) {
                    val traceReader = slotTable.openReader()
                    val trace = try {
                        ScopeMap.traceForGroup(traceReader, location.group, location.dataOffset)
                    } finally {
                        traceReader.close()
                    }
                    trace + composer.parentStackTrace()
                } else {
                    emptyList()
                }
                return ComposeStackTrace(list, composer.sourceMarkersEnabled)
            }
            17 -> {
                val focusStateViewModel = target as FocusStateViewModel
                val rootPreservingNavHostController = argument as RootPreservingNavHostController
                // Puts focus on the Profile category's name field, saves that state under
                // settings_focus_state, then navigates to settings. The save reads the live value
                // just written, so the two writes must stay in this order.
                val profileIndex = SettingsCategory.entries.indexOf(SettingsCategory.Profile)
                focusStateViewModel._settingsLiveState.value = SettingsFocusState("name", profileIndex)
                focusStateViewModel.savedStateHandle.set("settings_focus_state", focusStateViewModel._settingsLiveState.value)
                rootPreservingNavHostController.navigate("settings", SelviViaAppKtExternalSyntheticLambda2(29))
                return unit
            }
            18 -> {
                val focusStateViewModel = target as FocusStateViewModel
                val hubFocusKey = argument as HubFocusKey
                // Commits hub detail focus from the key's hub type, slug and preset order.
                focusStateViewModel.commitHubDetailState(hubFocusKey.hubType, hubFocusKey.slug, hubFocusKey.presetOrder)
                return unit
            }
            19 -> {
                (target as Function1<LibraryItem, Any?>).invoke(argument as LibraryItem)
                return unit
            }
            20 -> {
                (target as Function1<Any?, Any?>).invoke(argument)
                return unit
            }
            21 -> {
                val preferred = target as Function0<*>?
                val fallback = argument as Function0<*>?
                (preferred ?: fallback!!).invoke()
                return unit
            }
            22 -> {
                val hiddenActions = target as HiddenActions
                val key = argument as String
                // Calls the hide action with the key string.
                hiddenActions.hide.invoke(key)
                return unit
            }
            23 -> {
                val keyboardController = target as SoftwareKeyboardController?
                val action = argument as Function0<*>
                // Hides the keyboard first when a controller is present, then always runs the
                // action. A controller that isn't a DelegatingSoftwareKeyboardController fails the
                // cast.
                if (keyboardController != null) {
                    (keyboardController as DelegatingSoftwareKeyboardController).hide()
                }
                action.invoke()
                return unit
            }
            24 -> {
                (target as Function1<UpcomingItem, Any?>).invoke(argument as UpcomingItem)
                return unit
            }
            25 -> {
                val playbackFacade = target as PlaybackFacade
                val player = argument as ExoPlayer
                val attemptController = playbackFacade.attemptController
                // Clears both stored positions to 0 ms before the seek, so the attempt controller
                // and the player both point at the start.
                attemptController._streamStartPositionMs.value = 0L
                attemptController._initialResumeAnchorMs.value = 0L
                // Seek to the start of the current item.
                (player as BasePlayer).seekToCurrentItem(5, 0L)
                return unit
            }
            26 -> {
                (target as FocusStateViewModel).setLayoutSwapAnchor((argument as LayoutSettingsTarget).anchorKey, null)
                return unit
            }
            27 -> {
                val takeoverEntryFocus = target as TakeoverEntryFocus
                (argument as MutableState<Any?>).value = false
                val request = takeoverEntryFocus.request
                if (request != null) {
                    request.invoke()
                }
                return unit
            }
            28 -> {
                val focusRequester = target as FocusRequester
                val action = argument as Function0<*>
                try {
                    // Any Exception from requestFocus is swallowed, so the action runs whether or
                    // not focus moved.
                    focusRequester.requestFocus()
                } catch (e: Exception) {
                    // A failed focus request does not stop the action.
                }
                action.invoke()
                return unit
            }
            else -> {
                // Picks the sort order. A saved order on the state wins, then the argument, then
                // "popularity". For example, saved null with argument "title" gives "title", and
                // both null gives "popularity". The result is returned in new mutable state.
                val personFocusState = target as PersonFocusState
                var sortOrder = argument as String?
                val savedSortOrder = personFocusState.sortOrder
                if (savedSortOrder == null) {
                    if (sortOrder == null) {
                        sortOrder = "popularity"
                    }
                } else {
                    sortOrder = savedSortOrder
                }
                return mutableStateOf(sortOrder)
            }
        }
    }
}
