/*
 * Puts two behaviours behind one three-argument function, picked by classId. With classId 0 it is
 * a composed modifier. It remembers a pending-press job state, a long-press flag and a composition
 * coroutine scope. It attaches a focus listener that shares those two states, and a
 * TvLongPressKeyHandler that turns a held select key into onLongPress and a short press into
 * onClick. Any other classId makes it a measure policy. That policy measures one child with no
 * limits and passes the child's width and the spare width to a placement block, along with both
 * callbacks.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.createCompositionCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import app.selvivia.androidtv.MainActivityLambda7
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class ContextMenuLambda0(
    private val onLongPress: () -> Unit,
    private val onClick: () -> Unit,
    private val classId: Int
) : Function3<Any, Any, Any, Any> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any, p2: Any, p3: Any): Any {
        return when (classId) {
            0 -> {
                val modifier = p1 as Modifier
                val composer = p2 as GapComposer
                (p3 as Int)
                // The four remembered values are read in a fixed order inside this group;
                // reordering them or making one conditional would give a slot the wrong stored
                // object on recomposition.
                composer.startReplaceGroup(1980820217)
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
                    // The listener is remembered once with no keys, so it keeps the first pressJob
                    // and longPressTriggered objects; those states are also remembered once, so it
                    // stays tied to the same objects the key handler uses.
                    focusListener = MainActivityLambda7(pressJob, longPressTriggered, 1)
                    composer.updateRememberedValue(focusListener)
                }
                val focusModifier = modifier.onFocusChanged(focusListener as (FocusState) -> Unit)

                // The key handler captures the scope and both callbacks, so it is rebuilt whenever
                // any of them changes; without this a stale onClick or onLongPress would still
                // fire.
                val changed = composer.changedInstance(scope) or
                    composer.changed(onLongPress) or
                    composer.changed(onClick)
                var keyHandler = composer.rememberedValue()
                if (changed || keyHandler === Composer.Empty) {
                    keyHandler = TvLongPressKeyHandler(scope, pressJob, longPressTriggered, onLongPress, onClick)
                    composer.updateRememberedValue(keyHandler)
                }
                // Preview handling lets the handler consume select-key events on the way down,
                // before any child sees them.
                val result = focusModifier.onPreviewKeyEvent(keyHandler as (KeyEvent) -> Boolean)
                composer.endReplaceGroup()
                result
            }
            else -> {
                val measureScope = p1 as MeasureScope
                val measurable = p2 as Measurable
                val maxWidth = (p3 as Constraints).maxWidth

                // An empty Constraints() puts no bound on the child, so its width can exceed
                // maxWidth.
                val placeable = measurable.measure(Constraints())
                val width = placeable.width
                // Example: maxWidth 300 and a child width of 120 give spaceRight 180; a child 400
                // wide gives -100, which is clamped to 0.
                val spaceRight = maxOf(a = maxWidth - width, b = 0)

                val placementBlock = PlayerControlsLambda79(placeable, maxWidth, onLongPress, width, spaceRight.toFloat(), onClick)
                // The layout reports a size of 0 by 0 and leaves all positioning to the placement
                // block.
                measureScope.layout(
                    width = 0,
                    height = 0,
                    alignmentLines = emptyMap(),
                    placementBlock = placementBlock as Placeable.PlacementScope.() -> Unit
                )
            }
        }
    }
}
