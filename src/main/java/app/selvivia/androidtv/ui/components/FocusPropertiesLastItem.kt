/*
 * Sets edge focus rules for one pill in a row. The pill at the list's last index cancels movement
 * toward the end, and wrapAround cancels upward movement for every pill.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

internal class FocusPropertiesLastItem(
    private val index: Int,
    private val items: List<String>,
    private val wrapAround: Boolean,
) : (FocusProperties) -> Unit {
    override fun invoke(properties: FocusProperties) {
        val lastIndex = items.lastIndex
        if (index == lastIndex) {
            properties.end = FocusRequester.Cancel
        }
        if (wrapAround) {
            properties.up = FocusRequester.Cancel
        }
    }
}
