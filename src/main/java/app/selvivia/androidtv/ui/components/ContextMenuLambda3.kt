/*
 * Supplies two composed modifier bodies behind one three-argument function, chosen by classId; the
 * two public constructors set it by argument order alone. With classId 0, and only when enabled is
 * true, it wires long-press handling like the classId 0 path of ContextMenuLambda0. That wiring is
 * remembered job and flag states, a coroutine scope, a focus listener and a PersonScreenKeyHandler
 * given a single callback. When enabled is false the modifier comes back unchanged. Any other
 * classId adds a cached draw step built from the current selection-handle colour, the callback and
 * enabled.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.text.selection.`AndroidSelectionHandles_androidKt$$ExternalSyntheticLambda9`
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.createCompositionCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import app.selvivia.androidtv.MainActivityLambda7
import app.selvivia.androidtv.ui.screens.person.PersonScreenKeyHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class ContextMenuLambda3 private constructor(
    private val callback: Function0<Unit>,
    private val enabled: Boolean,
    private val classId: Int
) : Function3<Any, Any, Any, Any> {

    /**
     * Argument order alone picks the branch: (callback, enabled) gives classId 1, the draw path.
     */
    constructor(callback: Function0<Unit>, enabled: Boolean) : this(callback, enabled, 1)

    /**
     * (enabled, callback) gives classId 0, the long-press path.
     */
    constructor(enabled: Boolean, callback: Function0<Unit>) : this(callback, enabled, 0)

    @OptIn(InternalComposeApi::class)
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any, p2: Any, p3: Any): Any {
        var modifier = p1 as Modifier
        val composer = p2 as GapComposer
        (p3 as Int)
        return when (classId) {
            0 -> {
                // The remembered values sit under if (enabled); keeping them in this replace group
                // lets a change of enabled drop or create them as a unit instead of misreading
                // slots.
                composer.startReplaceGroup(346438916)
                if (enabled) {
                    var rememberedJob = composer.rememberedValue()
                    if (rememberedJob === Composer.Empty) {
                        rememberedJob = mutableStateOf<Job?>(null)
                        composer.updateRememberedValue(rememberedJob)
                    }
                    val pressJob = rememberedJob as MutableState<Job?>

                    var rememberedTriggered = composer.rememberedValue()
                    if (rememberedTriggered === Composer.Empty) {
                        rememberedTriggered = mutableStateOf(false)
                        composer.updateRememberedValue(rememberedTriggered)
                    }
                    val longPressTriggered = rememberedTriggered as MutableState<Boolean>

                    var rememberedScope = composer.rememberedValue()
                    if (rememberedScope === Composer.Empty) {
                        rememberedScope = createCompositionCoroutineScope(composer)
                        composer.updateRememberedValue(rememberedScope)
                    }
                    val scope = rememberedScope as CoroutineScope

                    var focusListener = composer.rememberedValue()
                    if (focusListener === Composer.Empty) {
                        // The two states are passed in the order longPressTriggered, pressJob with
                        // 2 last, whereas ContextMenuLambda0 passes pressJob, longPressTriggered
                        // with 1.
                        focusListener = MainActivityLambda7(longPressTriggered, pressJob, 2)
                        composer.updateRememberedValue(focusListener)
                    }
                    val focusModifier = modifier.onFocusChanged(focusListener as (FocusState) -> Unit)

                    // Only the scope instance and the callback are checked, because the two states
                    // are remembered once and stay the same objects.
                    val changed = composer.changedInstance(scope) or composer.changed(callback)
                    var keyHandler = composer.rememberedValue()
                    if (changed || keyHandler === Composer.Empty) {
                        keyHandler = PersonScreenKeyHandler(scope, pressJob, longPressTriggered, callback)
                        composer.updateRememberedValue(keyHandler)
                    }
                    modifier = focusModifier.onPreviewKeyEvent(keyHandler as (KeyEvent) -> Boolean)
                }
                // The group is closed on both the enabled and disabled paths, so start and end
                // stay balanced.
                composer.endReplaceGroup()
                modifier
            }
            else -> {
                composer.startReplaceGroup(-196777734)
                // Reading the composition local here makes this body recompose when the selection
                // colours change; the changed check then builds a new draw block.
                val handleColor = composer.consume(LocalTextSelectionColors).handleColor
                val changed = composer.changed(handleColor) or
                    composer.changed(callback) or
                    composer.changed(enabled)
                var drawBuilder = composer.rememberedValue()
                if (changed || drawBuilder === Composer.Empty) {
                    drawBuilder = `AndroidSelectionHandles_androidKt$$ExternalSyntheticLambda9`(
                        handleColor,
                        callback,
                        enabled,
                    )
                    composer.updateRememberedValue(drawBuilder)
                }
                // drawWithCache keeps the remembered builder, so the draw block is rebuilt only
                // when handleColor, callback or enabled changes.
                val result = modifier.drawWithCache(drawBuilder as CacheDrawScope.() -> DrawResult)
                composer.endReplaceGroup()
                result
            }
        }
    }
}
