/*
 * Implements many one-argument callbacks for the app's Compose TV screens in one function class.
 * Each instance holds up to three captured values and a classId, and invoke casts those values and
 * its argument to the types the chosen branch expects. The branches cover watchlist removal,
 * scroll steps, text-field drawing, key commands with undo and redo, text context menus,
 * saveable-state registration, drawer and focus handling, playback listener wiring, profile
 * pickers and details or grid navigation. Several branches return a DisposableEffect result whose
 * onDispose reverses what the branch set up, so they must run inside a DisposableEffect. A wrong
 * classId or capture order fails with a ClassCastException at the first cast.
 */
package app.selvivia.androidtv.ui

import android.content.Context
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.contextmenu.ContextMenuScope
import androidx.compose.foundation.gestures.ContentInViewNode
import androidx.compose.foundation.gestures.NestedScrollScope
import androidx.compose.foundation.gestures.UpdatableAnimationState
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyCommand
import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.foundation.text.TextContextMenuItems
import androidx.compose.foundation.text.TextFieldKeyInput
import androidx.compose.foundation.text.contextmenu.builder.TextContextMenuBuilderScope
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuData
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuItem
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuKeys
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuSeparator
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuSession
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuTextClassificationItem
import androidx.compose.foundation.text.contextmenu.internal.TextContextMenuHelperApi28
import androidx.compose.foundation.text.selection.MouseSelectionObserver
import androidx.compose.foundation.text.selection.SelectionAdjustment
import androidx.compose.foundation.text.selection.TextFieldPreparedSelection
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.saveable.SaveableStateHolderImpl
import androidx.compose.runtime.saveable.SaveableStateRegistryWrapper
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.platform.WeakCache
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.input.CommitTextCommand
import androidx.compose.ui.text.input.DeleteSurroundingTextCommand
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TextInputSession
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextForegroundStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.CacheBitmapLoader
import androidx.recyclerview.widget.LayoutState
import androidx.tv.material3.Button
import androidx.tv.material3.DrawerState
import androidx.tv.material3.DrawerValue
import androidx.tv.material3.Text
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.playback.PlaybackFacade
import app.selvivia.androidtv.playback.ProgressTrackerAttachListener
import app.selvivia.androidtv.playback.TrackControllerAttachListener
import app.selvivia.androidtv.playback._shouldKeepScreenOn
import app.selvivia.androidtv.ui.components.AvatarRowsBook
import app.selvivia.androidtv.ui.components.GlassToastController
import app.selvivia.androidtv.ui.components.resolvedMeta
import app.selvivia.androidtv.ui.focus.HorizontalGlideController
import app.selvivia.androidtv.ui.player.selectedFormat
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.screens.details.ExpandedChipRef
import app.selvivia.androidtv.ui.screens.details.ExpandedChipRow
import app.selvivia.androidtv.ui.screens.grid.GridScreenViewModel
import app.selvivia.androidtv.utils.AppLog
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

// One function object shared by many single-argument callbacks; classId selects
// which captured behaviour runs.
class SelviViaAppLambda36(
    val captured0: Any?,
    val captured1: Any?,
    val captured2: Any?,
    val classId: Int,
) : (Any?) -> Any? {

    /**
     * Builds the scroll-step callback for classId 1, storing the node, job and nested-scroll scope
     * in the order that branch 1 reads them.
     */
    constructor(
        node: ContentInViewNode,
        state: UpdatableAnimationState,
        job: Job,
        nestedScope: NestedScrollScope,
    ) : this(node, job, nestedScope, 1)

    /**
     * Moves text into captured2 and keeps the other two captures in order, so a branch that reads
     * its String from captured2, such as branch 0's toast message, can be built with the text
     * first.
     */
    constructor(text: String, captured0: Any?, captured1: Any?, classId: Int) :
        this(captured0, captured1, text, classId)

    /**
     * Dispatches on classId. Each branch casts the captures and p1 to its own types and returns
     * Unit, except where it returns a DisposableEffect result, a rebuilt annotated range (branch
     * 3) or a season label (branch 24).
     */
    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> {
                // Removes a title from the watchlist by the id passed in and shows the captured
                // message as a toast.
                val model = captured0 as WatchlistViewModel
                val toastController = captured1 as GlassToastController
                val message = captured2 as String
                val imdbId = p1 as String
                // The removal is launched on the IO dispatcher in the view model's scope, and
                // launch returns at once, so the toast below is shown before the removal has
                // finished.
                model.viewModelScope.launch(Dispatchers.IO) {
                    model.removeFromWatchlist(imdbId)
                }
                toastController.show(message)
                return Unit
            }
            1 -> {
                // Pushes one delta through the nested-scroll scope as user input and compares how
                // much of it was consumed.
                val node = captured0 as ContentInViewNode
                val job = captured1 as Job
                val nestedScope = captured2 as NestedScrollScope
                val delta = p1 as Float
                // When reverseDirection is false the delta is negated, so 10 becomes -10 before it
                // becomes an offset. The same multiplier is applied to the consumed amount below,
                // so consumed and delta are compared with the same sign.
                val multiplier = if (node.reverseDirection) 1f else -1f
                val adjustedDelta = multiplier * delta
                val scrollingLogic = node.scrollingLogic
                // toOffset places the scalar on the container's axis, and reverseIfNeeded flips it
                // when the scrolling logic is reversed, so the offset given to scrollBy is in the
                // container's own direction.
                val offset = scrollingLogic.reverseIfNeeded(scrollingLogic.toOffset(adjustedDelta))
                // The consumed offset is mapped back through the same steps. For example, a delta
                // of 10 with only 4 consumed gives 4 here, and the check below then cancels the
                // job.
                val consumed = scrollingLogic.toFloat(
                    scrollingLogic.reverseIfNeeded(
                        nestedScope.scrollBy(offset, NestedScrollSource.UserInput)
                    )
                ) * multiplier
                // Cancel when scroll request can not be fulfilled with current scroll container.
                if (abs(consumed) < abs(delta)) {
                    job.cancel("Scroll animation cancelled because scroll was not consumed ($consumed < $delta)")
                }
                return Unit
            }
            2 -> {
                // Draws a text field's highlight and then its text onto the DrawScope canvas.
                // captured2 maps offsets in the original text to offsets in the displayed,
                // transformed text.
                val state = captured0 as LegacyTextFieldState
                val value = captured1 as TextFieldValue
                val offsetMapping = captured2 as LayoutState
                val drawScope = p1 as DrawScope
                // Nothing is drawn until the state holds a layout result; without one the callback
                // only returns Unit.
                val layoutResult = state.layoutResult
                if (layoutResult != null) {
                    val canvas = drawScope.drawContext.canvas
                    val selectionPreview = state.selectionPreviewHighlightRange
                    val deletionPreview = state.deletionPreviewHighlightRange
                    val textLayoutResult = layoutResult.value
                    val multiParagraph = textLayoutResult.multiParagraph
                    val layoutInput = textLayoutResult.layoutInput
                    val highlightPaint = state.highlightPaint
                    val selectionBackgroundColor = state.selectionBackgroundColor
                    // Only one highlight is drawn, chosen by priority: a selection preview first,
                    // then a deletion preview, then the field's own non-collapsed selection.
                    if (!selectionPreview.collapsed) {
                        highlightPaint.color = selectionBackgroundColor
                        // Both ends are mapped into transformed offsets because the path comes
                        // from the transformed layout. If both ends map to the same offset the
                        // range is empty and no path is drawn.
                        val start = offsetMapping.originalToTransformed(selectionPreview.min)
                        val end = offsetMapping.originalToTransformed(selectionPreview.max)
                        if (start != end) {
                            canvas.drawPath(textLayoutResult.getPathForRange(start, end), highlightPaint)
                        }
                    } else if (!deletionPreview.collapsed) {
                        // The deletion preview uses the text colour at a fifth of its alpha, or
                        // black when the style leaves the colour unspecified. For example, opaque
                        // white text gives white at alpha 0.2.
                        val textColor = layoutInput.style.color.takeIf { it != Color.Unspecified } ?: Color.Black
                        highlightPaint.color = textColor.copy(alpha = textColor.alpha * 0.2f)
                        val start = offsetMapping.originalToTransformed(deletionPreview.min)
                        val end = offsetMapping.originalToTransformed(deletionPreview.max)
                        if (start != end) {
                            canvas.drawPath(textLayoutResult.getPathForRange(start, end), highlightPaint)
                        }
                    } else if (!value.selection.collapsed) {
                        highlightPaint.color = selectionBackgroundColor
                        val selection = value.selection
                        val start = offsetMapping.originalToTransformed(selection.min)
                        val end = offsetMapping.originalToTransformed(selection.max)
                        if (start != end) {
                            canvas.drawPath(textLayoutResult.getPathForRange(start, end), highlightPaint)
                        }
                    }
                    // Clipping applies only when the text overflows its layout and the overflow
                    // mode is not Visible. The canvas is then clipped to the layout size, so
                    // overflowing glyphs are cut off.
                    val clip = textLayoutResult.hasVisualOverflow && layoutInput.overflow != TextOverflow.Visible
                    if (clip) {
                        val size = textLayoutResult.size
                        val clipRect = Rect(Offset.Zero, Size(size.width.toFloat(), size.height.toFloat()))
                        // save runs before clipRect so that the restore in the finally block
                        // removes the clip even if painting throws.
                        canvas.save()
                        canvas.clipRect(clipRect)
                    }
                    val spanStyle = layoutInput.style.spanStyle
                    val textForegroundStyle = spanStyle.textForegroundStyle
                    // A missing decoration, shadow or draw style falls back to no decoration, no
                    // shadow and a fill.
                    val decoration = spanStyle.textDecoration ?: TextDecoration.None
                    val shadow = spanStyle.shadow ?: Shadow.None
                    val drawStyle = spanStyle.drawStyle ?: Fill
                    try {
                        val brush = textForegroundStyle.brush
                        // A brush foreground paints with the style's alpha, or with full alpha
                        // when the style is Unspecified. Otherwise a plain colour is used, which
                        // is black when the style is Unspecified.
                        if (brush != null) {
                            val alpha = if (textForegroundStyle !== TextForegroundStyle.Unspecified) {
                                textForegroundStyle.alpha
                            } else {
                                1.0f
                            }
                            multiParagraph.paint(canvas, brush, alpha, shadow, decoration, drawStyle)
                        } else {
                            val color = if (textForegroundStyle !== TextForegroundStyle.Unspecified) {
                                textForegroundStyle.color
                            } else {
                                Color.Black
                            }
                            multiParagraph.paint(canvas, color, shadow, decoration, drawStyle)
                        }
                    } finally {
                        if (clip) {
                            canvas.restore()
                        }
                    }
                }
                return Unit
            }
            3 -> {
                // Maps the ranges of an annotated string one at a time. The range right after the
                // one equal to target is replaced only if it is a SpanStyle range with the same
                // start and end, and it then carries style, or an empty SpanStyle when style is
                // null. The BooleanRef carries state from call to call, so the ranges must be
                // visited in order.
                val replacing = captured0 as Ref.BooleanRef
                val target = captured1 as AnnotatedString.Range<*>
                val style = captured2 as SpanStyle?
                val range = p1 as AnnotatedString.Range<*>
                // For example, with target A at 2..5 and the next range B a SpanStyle at 2..5, A
                // passes unchanged and sets the flag, and B is replaced. A third range is kept
                // because processing B cleared the flag.
                val result = if (replacing.element) {
                    if (range.item is SpanStyle && range.start == target.start && range.end == target.end) {
                        AnnotatedString.Range(style ?: SpanStyle(), range.start, range.end)
                    } else {
                        range
                    }
                } else {
                    range
                }
                // The flag is recomputed on every call, so it is true only for the single range
                // that follows the one equal to target.
                replacing.element = target == range
                return result
            }
            4 -> {
                // Applies a batch of edit commands. The processor builds the new value, the input
                // session held in the ref (if any) is updated with it, and then the field's
                // onValueChange receives it.
                val processor = captured0 as CacheBitmapLoader
                val onValueChange = captured1 as (TextFieldValue) -> Unit
                val sessionRef = captured2 as Ref.ObjectRef<TextInputSession?>
                val commands = p1 as List<EditCommand>
                val session = sessionRef.element
                val newValue = processor.apply(commands)
                // The ref can hold null when no input session is open. The new value still reaches
                // onValueChange, and updateState gets null as its old value.
                session?.updateState(null, newValue)
                onValueChange(newValue)
                return Unit
            }
            5 -> {
                // Runs one key command against a prepared selection of a text field. The local
                // helpers share one pattern: do nothing on empty text, otherwise collapse the
                // selection to a computed offset. The word, start and end moves clear cachedX,
                // while moveByLines and moveByPages leave it as it is.
                val command = captured0 as KeyCommand
                val input = captured1 as TextFieldKeyInput
                // Only the Enter-style and Tab-style branches (44 and 45) write
                // shouldSendKeyEvent, and only for single-line fields.
                val shouldSendKeyEvent = captured2 as Ref.BooleanRef
                val preparedSelection = p1 as TextFieldPreparedSelection
                val selectionState = preparedSelection.state

                // If no next word offset is found, the selection stays as it is.
                fun moveToNextWord() {
                    selectionState.cachedX = null
                    if (preparedSelection.annotatedString.text.isNotEmpty()) {
                        val offset = preparedSelection.getNextWordOffset()
                        if (offset != null) {
                            preparedSelection.setSelection(offset, offset)
                        }
                    }
                }

                fun moveToPreviousWord() {
                    selectionState.cachedX = null
                    if (preparedSelection.annotatedString.text.isNotEmpty()) {
                        val offset = preparedSelection.getPreviousWordOffset()
                        if (offset != null) {
                            preparedSelection.setSelection(offset, offset)
                        }
                    }
                }

                // Needs a layout result; without one the caret does not move. A negative count
                // moves upward, and the callers pass -1 or 1 for one line.
                fun moveByLines(lines: Int) {
                    if (preparedSelection.annotatedString.text.isNotEmpty()) {
                        val layoutResult = preparedSelection.layoutResult
                        if (layoutResult != null) {
                            val offset = preparedSelection.jumpByLinesOffset(layoutResult, lines)
                            preparedSelection.setSelection(offset, offset)
                        }
                    }
                }

                // Uses the layout result proxy rather than the layout result. With no proxy the
                // caret stays, and the callers pass -1 or 1 for one page.
                fun moveByPages(pages: Int) {
                    if (preparedSelection.annotatedString.text.isNotEmpty()) {
                        val layoutResultProxy = preparedSelection.layoutResultProxy
                        if (layoutResultProxy != null) {
                            val offset = preparedSelection.jumpByPagesOffset(layoutResultProxy, pages)
                            preparedSelection.setSelection(offset, offset)
                        }
                    }
                }

                fun moveToTextStart() {
                    selectionState.cachedX = null
                    if (preparedSelection.annotatedString.text.isNotEmpty()) {
                        preparedSelection.setSelection(0, 0)
                    }
                }

                // Collapses the caret after the last character. For example, a 12-character text
                // gets selection 12..12.
                fun moveToTextEnd() {
                    selectionState.cachedX = null
                    val annotatedString = preparedSelection.annotatedString
                    if (annotatedString.text.isNotEmpty()) {
                        val length = annotatedString.text.length
                        preparedSelection.setSelection(length, length)
                    }
                }

                // Branches on the command's ordinal, so the numbers follow KeyCommand's
                // declaration order. Ordinals 12 and 48 do nothing, and any ordinal outside 0 to
                // 48 throws NoWhenBranchMatchedException.
                when (command.ordinal) {
                    // With a selection, this move collapses to min in left-to-right text and to
                    // max in right-to-left text, so 3..7 becomes 3..3 in LTR. With no selection
                    // the caret moves one character.
                    0 -> {
                        selectionState.cachedX = null
                        if (preparedSelection.annotatedString.text.isNotEmpty()) {
                            if (preparedSelection.selection.collapsed) {
                                preparedSelection.moveCursorLeft()
                            } else if (preparedSelection.isLtr()) {
                                val start = preparedSelection.selection.min
                                preparedSelection.setSelection(start, start)
                            } else {
                                val end = preparedSelection.selection.max
                                preparedSelection.setSelection(end, end)
                            }
                        }
                    }
                    // Mirrors branch 0: in LTR a selection collapses to max, so 3..7 becomes 7..7,
                    // and in RTL to min. A collapsed caret moves one character right.
                    1 -> {
                        selectionState.cachedX = null
                        if (preparedSelection.annotatedString.text.isNotEmpty()) {
                            if (preparedSelection.selection.collapsed) {
                                preparedSelection.moveCursorRight()
                            } else if (preparedSelection.isLtr()) {
                                val end = preparedSelection.selection.max
                                preparedSelection.setSelection(end, end)
                            } else {
                                val start = preparedSelection.selection.min
                                preparedSelection.setSelection(start, start)
                            }
                        }
                    }
                    // Word moves swap direction for right-to-left text. 2 goes to the next word in
                    // LTR and to the previous word in RTL, and 3 does the opposite.
                    2 -> {
                        selectionState.cachedX = null
                        if (preparedSelection.annotatedString.text.isNotEmpty()) {
                            if (preparedSelection.isLtr()) moveToNextWord() else moveToPreviousWord()
                        }
                    }
                    3 -> {
                        selectionState.cachedX = null
                        if (preparedSelection.annotatedString.text.isNotEmpty()) {
                            if (preparedSelection.isLtr()) moveToPreviousWord() else moveToNextWord()
                        }
                    }
                    4 -> preparedSelection.moveCursorNextByParagraph()
                    5 -> preparedSelection.moveCursorPrevByParagraph()
                    6 -> preparedSelection.moveCursorToLineStart()
                    7 -> preparedSelection.moveCursorToLineEnd()
                    // 8 and 9 pick line start or line end by text direction. 6 and 7 always call
                    // the line-start or line-end move as named.
                    8 -> {
                        selectionState.cachedX = null
                        if (preparedSelection.annotatedString.text.isNotEmpty()) {
                            if (preparedSelection.isLtr()) {
                                preparedSelection.moveCursorToLineStart()
                            } else {
                                preparedSelection.moveCursorToLineEnd()
                            }
                        }
                    }
                    9 -> {
                        selectionState.cachedX = null
                        if (preparedSelection.annotatedString.text.isNotEmpty()) {
                            if (preparedSelection.isLtr()) {
                                preparedSelection.moveCursorToLineEnd()
                            } else {
                                preparedSelection.moveCursorToLineStart()
                            }
                        }
                    }
                    10 -> moveByLines(-1)
                    11 -> moveByLines(1)
                    12, 48 -> {}
                    13 -> moveByPages(-1)
                    14 -> moveByPages(1)
                    15 -> moveToTextStart()
                    16 -> moveToTextEnd()
                    // The clipboard commands go straight to the field's selection manager; copy
                    // receives false as its argument.
                    17 -> input.selectionManager.copy(false)
                    18 -> input.selectionManager.paste()
                    19 -> input.selectionManager.cut()
                    // deleteIfSelectedOr calls the lambda for a collapsed caret, and any non-null
                    // result is applied to the input. The lambda measures from the selection end.
                    // For example, a caret at 5 whose preceding character index is 4 builds
                    // DeleteSurroundingTextCommand(1, 0), which removes one character before the
                    // caret.
                    20 -> preparedSelection.deleteIfSelectedOr {
                        DeleteSurroundingTextCommand(selection.end - getPrecedingCharacterIndex(), 0)
                    }?.let { input.apply(it) }
                    21 -> preparedSelection.deleteIfSelectedOr {
                        DeleteSurroundingTextCommand(0, getNextCharacterIndex() - selection.end)
                    }?.let { input.apply(it) }
                    22 -> preparedSelection.deleteIfSelectedOr {
                        // Word, line-start and line-end deletes take the distance between the
                        // caret and the found offset. For example, a caret at 9 whose previous
                        // word starts at 4 deletes 5 characters before it. A null offset means no
                        // command, so nothing is deleted.
                        getPreviousWordOffset()?.let { DeleteSurroundingTextCommand(selection.end - it, 0) }
                    }?.let { input.apply(it) }
                    23 -> preparedSelection.deleteIfSelectedOr {
                        getNextWordOffset()?.let { DeleteSurroundingTextCommand(0, it - selection.end) }
                    }?.let { input.apply(it) }
                    24 -> preparedSelection.deleteIfSelectedOr {
                        getLineStartByOffset()?.let { DeleteSurroundingTextCommand(selection.end - it, 0) }
                    }?.let { input.apply(it) }
                    25 -> preparedSelection.deleteIfSelectedOr {
                        getLineEndByOffset()?.let { DeleteSurroundingTextCommand(0, it - selection.end) }
                    }?.let { input.apply(it) }
                    // Selects from 0 to the text length, for example 0..12 for twelve characters.
                    // On empty text the selection stays unchanged.
                    26 -> {
                        selectionState.cachedX = null
                        val annotatedString = preparedSelection.annotatedString
                        if (annotatedString.text.isNotEmpty()) {
                            preparedSelection.setSelection(0, annotatedString.text.length)
                        }
                    }
                    // Branches 27 to 42 repeat a move from above and then call selectMovement. The
                    // order matters because selectMovement runs after the caret has moved.
                    27 -> {
                        preparedSelection.moveCursorLeft()
                        preparedSelection.selectMovement()
                    }
                    28 -> {
                        preparedSelection.moveCursorRight()
                        preparedSelection.selectMovement()
                    }
                    29 -> {
                        moveByLines(-1)
                        preparedSelection.selectMovement()
                    }
                    30 -> {
                        moveByLines(1)
                        preparedSelection.selectMovement()
                    }
                    31 -> {
                        moveByPages(-1)
                        preparedSelection.selectMovement()
                    }
                    32 -> {
                        moveByPages(1)
                        preparedSelection.selectMovement()
                    }
                    33 -> {
                        moveToTextStart()
                        preparedSelection.selectMovement()
                    }
                    34 -> {
                        moveToTextEnd()
                        preparedSelection.selectMovement()
                    }
                    // Uses the same direction rule as branch 3: the previous word in LTR and the
                    // next word in RTL, followed by selectMovement.
                    35 -> {
                        selectionState.cachedX = null
                        if (preparedSelection.annotatedString.text.isNotEmpty()) {
                            if (preparedSelection.isLtr()) moveToPreviousWord() else moveToNextWord()
                        }
                        preparedSelection.selectMovement()
                    }
                    36 -> {
                        selectionState.cachedX = null
                        if (preparedSelection.annotatedString.text.isNotEmpty()) {
                            if (preparedSelection.isLtr()) moveToNextWord() else moveToPreviousWord()
                        }
                        preparedSelection.selectMovement()
                    }
                    37 -> {
                        preparedSelection.moveCursorNextByParagraph()
                        preparedSelection.selectMovement()
                    }
                    38 -> {
                        preparedSelection.moveCursorPrevByParagraph()
                        preparedSelection.selectMovement()
                    }
                    39 -> {
                        preparedSelection.moveCursorToLineStart()
                        preparedSelection.selectMovement()
                    }
                    40 -> {
                        preparedSelection.moveCursorToLineEnd()
                        preparedSelection.selectMovement()
                    }
                    41 -> {
                        selectionState.cachedX = null
                        if (preparedSelection.annotatedString.text.isNotEmpty()) {
                            if (preparedSelection.isLtr()) {
                                preparedSelection.moveCursorToLineStart()
                            } else {
                                preparedSelection.moveCursorToLineEnd()
                            }
                        }
                        preparedSelection.selectMovement()
                    }
                    42 -> {
                        selectionState.cachedX = null
                        if (preparedSelection.annotatedString.text.isNotEmpty()) {
                            if (preparedSelection.isLtr()) {
                                preparedSelection.moveCursorToLineEnd()
                            } else {
                                preparedSelection.moveCursorToLineStart()
                            }
                        }
                        preparedSelection.selectMovement()
                    }
                    // Collapses to the selection's end, not its max, so a backwards selection 7..3
                    // becomes 3..3. Empty text leaves it alone.
                    43 -> {
                        selectionState.cachedX = null
                        if (preparedSelection.annotatedString.text.isNotEmpty()) {
                            val end = preparedSelection.selection.end
                            preparedSelection.setSelection(end, end)
                        }
                    }
                    // In a multi-line field a newline is committed, with the caret placed after
                    // it. In a single-line field the IME action runs instead, and its result is
                    // stored in shouldSendKeyEvent.
                    44 -> {
                        if (!input.singleLine) {
                            input.apply(listOf(CommitTextCommand("\n", 1)))
                        } else {
                            shouldSendKeyEvent.element = input.state.onImeActionPerformedWithResult(input.imeAction)
                        }
                    }
                    // A tab is inserted only in multi-line fields. Single-line fields set
                    // shouldSendKeyEvent to false.
                    45 -> {
                        if (!input.singleLine) {
                            input.apply(listOf(CommitTextCommand("\t", 1)))
                        } else {
                            shouldSendKeyEvent.element = false
                        }
                    }
                    // Undo first snapshots the current text and selection. On each undo-stack
                    // entry, values holds the next-older entry and referenceQueue holds a
                    // TextFieldValue. If an older entry exists, the top entry moves onto the redo
                    // stack, its text length is subtracted from storedCharacters, and the older
                    // value is restored. A one-entry stack undoes nothing.
                    46 -> {
                        input.undoManager?.makeSnapshot(
                            preparedSelection.currentValue.copy(
                                preparedSelection.annotatedString,
                                preparedSelection.selection
                            )
                        )
                        val undoManager = input.undoManager
                        if (undoManager != null) {
                            var restored: TextFieldValue? = null
                            val undoEntry = undoManager.undoStack
                            if (undoEntry != null) {
                                val previous = undoEntry.values as WeakCache?
                                if (previous != null) {
                                    undoManager.undoStack = previous
                                    // For example, popping a 12-character value lowers
                                    // storedCharacters by 12.
                                    undoManager.storedCharacters -=
                                        (undoEntry.referenceQueue as TextFieldValue).annotatedString.text.length
                                    val undone = undoEntry.referenceQueue as TextFieldValue
                                    undoManager.redoStack = WeakCache(undoManager.redoStack, 6, undone)
                                    restored = previous.referenceQueue as TextFieldValue
                                }
                            }
                            // onValueChange runs only when an older value was actually restored.
                            if (restored != null) {
                                input.onValueChange(restored)
                            }
                        }
                    }
                    // Redo takes no snapshot. It pops the top redo entry, pushes its value onto
                    // the undo stack, adds its text length to storedCharacters (12 more for a
                    // 12-character value) and restores that value. An empty redo stack leaves the
                    // field unchanged.
                    47 -> {
                        val undoManager = input.undoManager
                        if (undoManager != null) {
                            var restored: TextFieldValue? = null
                            val redoEntry = undoManager.redoStack
                            if (redoEntry != null) {
                                undoManager.redoStack = redoEntry.values as WeakCache?
                                val redone = redoEntry.referenceQueue as TextFieldValue
                                undoManager.undoStack = WeakCache(undoManager.undoStack, 6, redone)
                                undoManager.storedCharacters = redone.annotatedString.text.length + undoManager.storedCharacters
                                restored = redoEntry.referenceQueue as TextFieldValue
                            }
                            if (restored != null) {
                                input.onValueChange(restored)
                            }
                        }
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                return Unit
            }
            6 -> {
                // Renders a text context menu's components into a ContextMenuScope in list order:
                // items with a label, an optional icon and a click that runs against the session,
                // then classification items and separators.
                val data = captured0 as TextContextMenuData
                val context = captured1 as Context
                val session = captured2 as TextContextMenuSession
                val scope = p1 as ContextMenuScope
                val components = data.components
                for (index in 0 until components.size) {
                    when (val component = components[index]) {
                        is TextContextMenuItem -> scope.item(
                            label = { component.label },
                            leadingIcon = if (component.leadingIcon == 0) {
                                // A leadingIcon of 0 gives the item no icon slot. Any other value
                                // is drawn as a drawable tinted with the colour the menu passes
                                // in.
                                null
                            } else {
                                { iconColor ->
                                    Image(
                                        painterResource(component.leadingIcon),
                                        contentDescription = null,
                                        colorFilter = ColorFilter.tint(iconColor)
                                    )
                                }
                            },
                            onClick = { component.onClick(session) },
                        )
                        is TextContextMenuTextClassificationItem -> {
                            // Below API 28 the classification items are skipped, so they do not
                            // appear in the menu.
                            if (Build.VERSION.SDK_INT >= 28) {
                                TextContextMenuHelperApi28.textClassificationItem(scope, context, component)
                            }
                        }
                        is TextContextMenuSeparator -> scope.separator()
                    }
                }
                return Unit
            }
            7 -> {
                // Forwards a pointer drag to the mouse selection observer. When the observer
                // handles it, the change is consumed and the shared flag records that a drag was
                // handled.
                val observer = captured0 as MouseSelectionObserver
                val adjustment = captured1 as SelectionAdjustment
                val consumed = captured2 as Ref.BooleanRef
                val change = p1 as PointerInputChange
                if (observer.onDrag(change.position, adjustment)) {
                    change.consume()
                    consumed.element = true
                }
                return Unit
            }
            8 -> {
                // Appends cut, copy, paste, select-all and, on API 26 and later, autofill items to
                // a context-menu builder, each only when its condition holds, between two
                // separators. Cut, copy and paste are launched on the captured scope, and the menu
                // closes without waiting for them.
                val selectionManager = captured0 as TextFieldSelectionManager
                val coroutineScope = captured1 as CoroutineScope
                val context = captured2 as Context
                val builder = p1 as TextContextMenuBuilderScope
                val components = builder.components
                // Separates the system items from the items before them.
                components.add(TextContextMenuSeparator)
                // "Cut" needs an editable field, an active selection and a clipboard.
                val cutEnabled = !selectionManager.value.selection.collapsed &&
                    selectionManager.editable &&
                    selectionManager.clipboard != null
                if (cutEnabled) {
                    components.add(
                        TextContextMenuItem(
                            TextContextMenuKeys.CutKey,
                            context.resources.getString(android.R.string.cut),
                            android.R.attr.actionModeCutDrawable
                        ) {
                            coroutineScope.launch { selectionManager.cut() }
                            close()
                        }
                    )
                }
                // "Copy" needs an active selection and a clipboard.
                val copyEnabled = !selectionManager.value.selection.collapsed &&
                    selectionManager.clipboard != null
                if (copyEnabled) {
                    components.add(
                        TextContextMenuItem(
                            TextContextMenuKeys.CopyKey,
                            context.resources.getString(android.R.string.copy),
                            android.R.attr.actionModeCopyDrawable
                        ) {
                            coroutineScope.launch { selectionManager.copy() }
                            close()
                        }
                    )
                }
                // "Paste" needs an editable field and text available to paste.
                val pasteEnabled = selectionManager.editable &&
                    selectionManager.hasAvailableTextToPaste &&
                    selectionManager.clipboard != null
                if (pasteEnabled) {
                    components.add(
                        TextContextMenuItem(
                            TextContextMenuKeys.PasteKey,
                            context.resources.getString(android.R.string.paste),
                            android.R.attr.actionModePasteDrawable
                        ) {
                            coroutineScope.launch { selectionManager.paste() }
                            close()
                        }
                    )
                }
                // "Select All" unless every character is already selected.
                val selectAllEnabled = selectionManager.value.selection.length !=
                    selectionManager.value.annotatedString.text.length
                // For example, a 5-character text with 0..5 selected has no select-all item. Empty
                // text with a collapsed selection also has none, because both lengths are 0.
                if (selectAllEnabled) {
                    components.add(
                        TextContextMenuItem(
                            TextContextMenuKeys.SelectAllKey,
                            context.resources.getString(android.R.string.selectAll),
                            android.R.attr.actionModeSelectAllDrawable
                        ) {
                            selectionManager.selectAll()
                            close()
                        }
                    )
                }
                if (Build.VERSION.SDK_INT >= 26) {
                    val autofill = TextContextMenuItems.Autofill
                    // Autofill is offered only in an editable field with no selection, which is
                    // the opposite of cut and copy.
                    val autofillEnabled = selectionManager.editable &&
                        selectionManager.value.selection.collapsed
                    if (autofillEnabled) {
                        val key = autofill.key
                        val label = context.resources.getString(autofill.stringId)
                        val leadingIcon = autofill.drawableId
                        components.add(
                            TextContextMenuItem(key, label, leadingIcon) {
                                selectionManager.autofill()
                                close()
                            }
                        )
                    }
                }
                // Separates the system items from the items after them.
                components.add(TextContextMenuSeparator)
                return Unit
            }
            9 -> {
                // Registers a per-key saveable-state registry for the life of a DisposableEffect.
                // A key that is already registered throws IllegalArgumentException, so two live
                // children cannot share a key.
                val holder = captured0 as SaveableStateHolderImpl
                // captured1 must not be null; the !! throws a NullPointerException otherwise.
                val key = captured1!!
                val registry = captured2 as SaveableStateRegistryWrapper
                val scope = p1 as DisposableEffectScope
                val registries = holder.registries
                if (registries.contains(key)) {
                    throw IllegalArgumentException("Key $key was used multiple times ")
                }
                // Once a registry exists for the key, it supplies the state, so the saved copy is
                // dropped. Disposal saves the registry's state back under the key and removes it.
                holder.savedStates.remove(key)
                registries[key] = registry
                return scope.onDispose {
                    holder.savedStates[key] = registry.performSave()
                    registries.remove(key)
                }
            }
            10 -> {
                // Stores the latest focus state. While the drawer is enabled, the drawer opens
                // when focus is inside it and closes otherwise. While it is disabled, only the
                // focus state is stored.
                val drawerState = captured0 as DrawerState
                val focusState = captured1 as MutableState<FocusState?>
                val drawerEnabled = captured2 as State<Boolean>
                val newFocusState = p1 as FocusState
                focusState.value = newFocusState
                if (drawerEnabled.value) {
                    drawerState.currentValue = if (newFocusState.hasFocus) DrawerValue.Open else DrawerValue.Closed
                }
                return Unit
            }
            11 -> {
                // Records the drawer's closed width once: the first size report while the drawer
                // is closed is converted to dp and kept. Later reports, and reports while it is
                // open, are ignored. For example, 240 px at density 2 stores 120 dp.
                val closedWidth = captured0 as MutableState<Dp?>
                val drawerState = captured1 as DrawerState
                val density = captured2 as Density
                val size = p1 as IntSize
                if (closedWidth.value == null && drawerState.currentValue == DrawerValue.Closed) {
                    closedWidth.value = with(density) { size.width.toDp() }
                }
                return Unit
            }
            12 -> {
                // Opens a genre by name from a coroutine on the captured scope, passing null as
                // the third argument.
                val scope = captured0 as CoroutineScope
                val context = captured1 as Context
                val onOpenGenre = captured2 as (Context, String, Any?) -> Unit
                val genreName = p1 as String
                scope.launch {
                    onOpenGenre(context, genreName, null)
                }
                return Unit
            }
            13 -> {
                // Lands on the row at index. If it is the book's current row, the list scrolls to
                // it. Otherwise focus is requested on the tile stored for that row. Any exception
                // counts as not focused and is logged with the row and tile, and the tile is shown
                // as null if it cannot be read.
                val book = captured0 as AvatarRowsBook
                val scope = captured1 as CoroutineScope
                val listState = captured2 as LazyListState
                val index = p1 as Int
                val row = book.row
                val tile = book.tile
                if (index == row) {
                    scope.launch { listState.scrollToItem(index) }
                } else {
                    val focused = runCatching {
                        // For example, index 2 with tile[2] equal to 3 asks requesters[2][3] for
                        // focus.
                        book.requesters[index][tile[index]].requestFocus()
                    }.getOrDefault(false)
                    if (!focused) {
                        AppLog.w(
                            "AvatarSetRows",
                            "landing requester detached at row=$index tile=${runCatching { tile[index] }.getOrNull()}",
                            null
                        )
                    }
                }
                return Unit
            }
            14 -> {
                // Reports the index state's value as it is at disposal, not the value it had when
                // the effect started.
                val onDisposed = captured0 as (Int) -> Unit
                val indexState = captured2 as MutableIntState
                val scope = p1 as DisposableEffectScope
                return scope.onDispose {
                    onDisposed(indexState.intValue)
                }
            }
            15 -> {
                // Mirrors the player's playing flag into Compose state and takes the current
                // position each time that flag changes. The listener is removed on dispose, so it
                // stops writing to this state.
                val player = captured0 as ExoPlayer
                val isPlaying = captured1 as MutableState<Boolean>
                val position = captured2 as MutableLongState
                val scope = p1 as DisposableEffectScope
                val listener = object : Player.Listener {
                    override fun onIsPlayingChanged(playing: Boolean) {
                        isPlaying.value = playing
                        position.longValue = player.currentPosition
                    }
                }
                player.addListener(listener)
                return scope.onDispose {
                    player.removeListener(listener)
                }
            }
            16 -> {
                // Stores whether the tile is focused and reports the preview whenever the new
                // state is focused. Losing focus only clears the flag.
                val onFocused = captured0 as (MetaPreview) -> Unit
                val preview = captured1 as MetaPreview
                val isFocused = captured2 as MutableState<Boolean>
                val focusState = p1 as FocusState
                isFocused.value = focusState.isFocused
                if (focusState.isFocused) {
                    onFocused(preview)
                }
                return Unit
            }
            17 -> {
                // Sets the focused meta from the preview at index p1, resolved through the
                // captured map. An index outside the list leaves the value unchanged.
                val previews = captured0 as List<MetaPreview>
                val resolved = captured1 as Map<*, *>
                val focusedMeta = captured2 as MutableState<Any?>
                val preview = previews.getOrNull(p1 as Int)
                if (preview != null) {
                    focusedMeta.value = resolvedMeta(resolved, preview)
                }
                return Unit
            }
            18 -> {
                // Watches the lifecycle while the effect is active. On every resume, if the app
                // cannot draw overlays, the dialog host is shown, so the check repeats on each
                // resume for as long as the permission is missing.
                val owner = captured0 as LifecycleOwner
                val context = captured1 as Context
                val showDialogHost = captured2 as MutableState<Boolean?>
                val scope = p1 as DisposableEffectScope
                val observer = androidx.lifecycle.LifecycleEventObserver { _, event ->
                    if (event == androidx.lifecycle.Lifecycle.Event.ON_RESUME &&
                        !android.provider.Settings.canDrawOverlays(context)
                    ) {
                        showDialogHost.value = true
                    }
                }
                owner.lifecycle.addObserver(observer)
                return scope.onDispose {
                    owner.lifecycle.removeObserver(observer)
                }
            }
            19 -> {
                // Connects the playback facade to a player for the effect's life. A track listener
                // is added and stored on the track controller. Current tracks seed the session,
                // and the tracker gets the player, its state, its play-when-ready flag and the
                // keep-screen-on setting, then its own listener. On dispose, facade.detach is
                // called with the same player.
                val facade = captured0 as PlaybackFacade
                val player = captured1 as ExoPlayer
                val noisySuppressUntilMs = captured2 as AtomicLong
                val scope = p1 as DisposableEffectScope
                val trackController = facade.trackController
                val trackListener = TrackControllerAttachListener(trackController)
                player.addListener(trackListener)
                trackController.listener = trackListener
                val currentTracks = player.currentTracks
                // With no track groups yet, the session keeps its earlier tracks and video format.
                if (!currentTracks.groups.isEmpty()) {
                    val session = trackController.session
                    session.currentTracks = currentTracks
                    session.latestVideoFormat = selectedFormat(
                        currentTracks,
                        androidx.media3.common.C.TRACK_TYPE_VIDEO
                    )
                }
                val tracker = facade.progressTracker
                tracker.attachedPlayer = player
                // The tracker is given the player's current state before its listener is added, so
                // it starts from present values instead of waiting for a change event.
                tracker._playerPlaybackState.value = player.playbackState
                tracker._playerPlayWhenReady.value = player.playWhenReady
                tracker.platform.setKeepScreenOn(_shouldKeepScreenOn(player))
                val progressListener = ProgressTrackerAttachListener(noisySuppressUntilMs, tracker, player)
                player.addListener(progressListener)
                tracker.listener = progressListener
                // releaseSession runs before createIfResumed, so the tracker drops its old session
                // before it is given this player.
                tracker.releaseSession()
                tracker.createIfResumed(player)
                return scope.onDispose {
                    facade.detach(player)
                }
            }
            20 -> {
                // Fills a lazy list with a "default" entry first, which holds the focus requester
                // and picks null, then one button per profile keyed by its id that picks that id.
                // Lazy-list keys must be unique, so profile ids must differ from one another and
                // from "default".
                val profiles = captured0 as List<Profile>
                val onProfilePicked = captured1 as (String?) -> Unit
                val focusRequester = captured2 as FocusRequester
                val list = p1 as LazyListScope
                list.item(key = "default") {
                    Button(
                        onClick = { onProfilePicked(null) },
                        modifier = Modifier.focusRequester(focusRequester)
                    ) {}
                }
                list.items(profiles, key = { it.id }) { profile ->
                    Button(onClick = { onProfilePicked(profile.id) }) {
                        Text(profile.name, maxLines = 1)
                    }
                }
                return Unit
            }
            21 -> {
                // After a profile is created, the dialog host is hidden first, then the new id is
                // picked, then the dismiss callback runs.
                val onProfilePicked = captured0 as (String) -> Unit
                val onDismissAfterPicked = captured1 as () -> Unit
                val showDialogHost = captured2 as MutableState<Boolean?>
                val createdProfile = p1 as Profile
                showDialogHost.value = false
                onProfilePicked(createdProfile.id)
                onDismissAfterPicked()
                return Unit
            }
            22 -> {
                // Tracks whether focus is inside the board. Gaining focus clears the pending
                // focus-restore flag, and losing it calls onFocusLost on the glide controller.
                val glideController = captured0 as HorizontalGlideController
                val isBoardFocused = captured1 as MutableState<Boolean?>
                val pendingRestoreFocus = captured2 as MutableState<Boolean?>
                val focusState = p1 as FocusState
                isBoardFocused.value = focusState.hasFocus
                if (focusState.hasFocus) {
                    pendingRestoreFocus.value = false
                } else {
                    glideController.onFocusLost()
                }
                return Unit
            }
            23 -> {
                val watchlistBtnFocus = captured0 as FocusRequester
                val upTarget = captured1 as FocusRequester
                val landingFocusTarget = captured2 as String
                val focusProperties = p1 as FocusProperties
                // When the landing target is the watchlist button, moving up goes to it.
                focusProperties.up = if (landingFocusTarget == "watchlist") watchlistBtnFocus else upTarget
                return Unit
            }
            24 -> {
                // Labels a season number: -1 gives the all-seasons label, 0 the specials label,
                // and anything else is formatted with Locale.ROOT. For example, 3 with the format
                // "Season %d" gives "Season 3".
                val seasonPickerSpecialsLabel = captured0 as String
                val seasonPickerSeasonFormat = captured1 as String
                val seasonPickerAllLabel = captured2 as String
                val season = p1 as Int
                return when (season) {
                    -1 -> seasonPickerAllLabel
                    0 -> seasonPickerSpecialsLabel
                    else -> String.format(Locale.ROOT, seasonPickerSeasonFormat, season)
                }
            }
            25 -> {
                // Reports a pick only when it differs from the current selection. It then always
                // drops the last entry of the quick-settings list, and an empty list stays empty.
                val onSelected = captured0 as (String) -> Unit
                val showQuickSettings = captured1 as MutableState<List<String>>
                val selected = captured2 as String
                val id = p1 as String
                // Re-selecting the current row does not report a change.
                if (id != selected) {
                    onSelected(id)
                }
                showQuickSettings.value = showQuickSettings.value.dropLast(1)
                return Unit
            }
            26 -> {
                // Open a production company listed in the enriched details.
                val model = captured0 as DetailsViewModel
                val onOpenStudio = captured1 as (String, String, String) -> Unit
                val state = captured2 as State<DetailsUiState>
                val name = p1 as String
                // A name that is not among the production companies, or missing enrichment data,
                // does nothing.
                val studio = state.value.enrichment?.data?.productionCompanyRefs
                    ?.firstOrNull { it.name == name }
                if (studio != null) {
                    // The expanded chip is saved on the view model with the STUDIOS row and the
                    // name before the studio is opened.
                    model.expandedReturnChip = ExpandedChipRef(ExpandedChipRow.STUDIOS, name)
                    onOpenStudio(studio.id, studio.name, studio.studioSlug)
                }
                return Unit
            }
            27 -> {
                // Open a cast member, or else a director of that name, when an id is known.
                val model = captured0 as DetailsViewModel
                val onOpenPerson = captured1 as (Int) -> Unit
                val state = captured2 as State<DetailsUiState>
                val name = p1 as String
                // The cast list is searched first, so a name found in both cast and crew opens the
                // cast entry. Crew members match only when their job is "Director".
                val personId = state.value.meta?.creditsCast?.firstOrNull { it.name == name }?.id
                    ?: state.value.meta?.creditsCrew?.firstOrNull {
                        it.job == "Director" && it.name == name
                    }?.id
                if (personId != null) {
                    model.expandedReturnChip = ExpandedChipRef(ExpandedChipRow.CAST, name)
                    onOpenPerson(personId)
                }
                return Unit
            }
            28 -> {
                // Marks focus as being in the search row: the banner flag is cleared, the
                // search-row flag is set, and the index is saved on the grid view model.
                val model = captured0 as GridScreenViewModel
                val isBannerFocused = captured1 as MutableState<Boolean?>
                val inSearchRow = captured2 as MutableState<Boolean?>
                val focusedIndex = p1 as Int
                isBannerFocused.value = false
                inSearchRow.value = true
                model.gridFocusedIndex = focusedIndex
                return Unit
            }
            else -> {
                // Handles classId 29 and any other unmatched id. It sets returnToGrid, then opens
                // a person by numeric id for items of type "person" and opens details for
                // everything else.
                val model = captured0 as GridScreenViewModel
                val onOpenDetails = captured1 as (String, String, MetaPreview) -> Unit
                val onOpenPerson = captured2 as (Int) -> Unit
                val item = p1 as MetaPreview
                model.returnToGrid = true
                val type = item.type
                val id = item.id
                if (type == "person") {
                    if (id != null) {
                        // A person id that is null or not an integer opens nothing, so "42" opens
                        // person 42 while "abc" is ignored.
                        id.toIntOrNull()?.let(onOpenPerson)
                    }
                } else {
                    // A missing type or id is passed on as an empty string, so details open even
                    // without them.
                    onOpenDetails(type.orEmpty(), id.orEmpty(), item)
                }
                return Unit
            }
        }
    }
}
