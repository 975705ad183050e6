/*
 * Moves focus between the action row and the key grid. With classId 0, the focused action index
 * becomes a key index for focusKey. With any other classId, the focused key index becomes an
 * action index for focusAction.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester

internal class ActionKeyEventLambda(
    private val parcelableSnapshotMutableIntState: MutableIntState,
    private val list: List<FocusRequester>,
    private val classId: Int,
) : () -> Boolean {
    override fun invoke(): Boolean {
        when (this.classId) {
            0 -> {
                // Map the focused action index to the key that should receive focus
                val actionFocusedIndex = this.parcelableSnapshotMutableIntState.intValue
                // Indexes 0, 1 and 2 map to 30, 32 and 34, and every other index, negative ones
                // included, maps to 35.
                val key = when (actionFocusedIndex) {
                    0 -> 30
                    1 -> 32
                    2 -> 34
                    else -> 35
                }
                focusKey(key, this.list)
            } else -> {
                // Map the focused key back to the matching action index
                val actionFocusedIndex2 = this.parcelableSnapshotMutableIntState.intValue
                // 30, 34 and 35 map back to 0, 2 and 3, and 32 and every other value give 1.
                val i = if (actionFocusedIndex2 != 30) {
                    if (actionFocusedIndex2 != 34) {
                        if (actionFocusedIndex2 != 35) 1 else 3
                    } else 2
                } else 0
                focusAction(i, this.list)
            }
        }
        // Both branches return true.
        return true
    }
}
