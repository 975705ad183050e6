/*
 * Holds every argument of one SettingSliderRow call and repeats that call when invoked, as a
 * composable that takes no parameters. Because value is kept as a plain Int, each repeat passes
 * the value from when this object was built, not one changed later through onValueChange.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

import kotlin.ranges.IntRange

// Runs SettingSliderRow again with the same arguments when its scope recomposes.
internal class SettingSliderRowLambda3(
    private val title: String,
    private val value: Int,
    private val onValueChange: (Int) -> Unit,
    private val valueRange: IntRange,
    private val modifier: Modifier,
    private val subtitle: String?,
    private val valueWidth: Int,
    private val formatValue: (Int) -> String,
    private val step: Int,
    private val focusRequester: FocusRequester,
    private val onNavigateLeft: (() -> Unit)?,
    private val isRtl: Boolean,
    private val onNavigateRight: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // onNavigateLeft stays nullable through the call, while onNavigateRight is always
        // supplied.
        SettingSliderRow(
            title = title,
            value = value,
            onValueChange = onValueChange,
            valueRange = valueRange,
            modifier = modifier,
            subtitle = subtitle,
            valueWidth = valueWidth,
            formatValue = formatValue,
            step = step,
            focusRequester = focusRequester,
            onNavigateLeft = onNavigateLeft,
            isRtl = isRtl,
            onNavigateRight = onNavigateRight
        )
    }
}
