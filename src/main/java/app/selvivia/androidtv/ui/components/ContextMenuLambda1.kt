/*
 * Holds every argument of one composable call so the call can be run again later with a given
 * composer. The public constructors pick the target. The one taking a List and a second String
 * sets classId 0 and calls ContextMenu. The one taking an ImageVector and a FocusRequester sets
 * classId 1 and calls SecondaryActionButton. Both targets share flag, onAction, modifier, text,
 * changed and defaults, while payload and extra hold the arguments whose types differ; invoke
 * casts these back according to classId.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector

class ContextMenuLambda1 private constructor(
    private val flag: Boolean,
    private val payload: Any,
    private val onAction: () -> Unit,
    private val modifier: Modifier,
    private val text: String,
    private val extra: Any,
    private val changed: Int,
    private val defaults: Int,
    private val classId: Int
) : Function2<Any, Any, Any> {

    constructor(
        text: String,
        vector: ImageVector,
        onAction: () -> Unit,
        modifier: Modifier,
        flag: Boolean,
        requester: FocusRequester,
        changed: Int,
        defaults: Int
    ) : this(flag, vector, onAction, modifier, text, requester, changed, defaults, 1)

    constructor(
        flag: Boolean,
        list: List<*>,
        onAction: () -> Unit,
        modifier: Modifier,
        text: String,
        secondText: String,
        changed: Int,
        defaults: Int
    ) : this(flag, list, onAction, modifier, text, secondText, changed, defaults, 0)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any, p2: Any): Any {
        when (classId) {
            0 -> {
                val list = payload as List<String>
                val secondText = extra as String
                val composer = p1 as GapComposer
                (p2 as Int)
                // The incoming Int is ignored; the stored changed mask, with bit 0 set, goes
                // through updateChangedFlags instead.
                val updatedChanged = updateChangedFlags(changed or 0x00000001)
                ContextMenu(
                    flag,
                    list,
                    onAction,
                    modifier,
                    text,
                    secondText,
                    composer,
                    updatedChanged,
                    defaults
                )
            }
            else -> {
                // These casts hold because the ImageVector constructor is the only one that sets a
                // classId other than 0.
                val vector = payload as ImageVector
                val requester = extra as FocusRequester
                val composer = p1 as GapComposer
                (p2 as Int)
                val updatedChanged = updateChangedFlags(changed or 0x00000001)
                SecondaryActionButton(
                    text,
                    vector,
                    onAction,
                    modifier,
                    flag,
                    requester,
                    composer,
                    updatedChanged,
                    defaults
                )
            }
        }
        // Neither target returns a value, so Unit is the Function2 result.
        return Unit
    }
}
