/*
 * Packs every argument of WatchlistPickerItem into an object that is itself a composable lambda,
 * so the call can be stored or passed around and later run with the same values.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

/**
 * Wrapper that re-invokes WatchlistPickerItem with all of its arguments bound.
 */
internal class WatchlistPickerItemContent(
    private val label: String,
    private val isSelected: Boolean,
    private val onClick: () -> Unit,
    private val focusRequester: FocusRequester,
    private val modifier: Modifier,
    private val isAction: Boolean,
    private val isDestructive: Boolean,
    private val providers: Set<Any>?
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The arguments are passed by position, so their order must match the parameter order of
        // WatchlistPickerItem.
        WatchlistPickerItem(
            label,
            isSelected,
            onClick,
            focusRequester,
            modifier,
            isAction,
            isDestructive,
            providers
        )
    }
}
