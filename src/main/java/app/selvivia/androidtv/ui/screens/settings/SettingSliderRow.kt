package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import app.selvivia.androidtv.ui.theme.LocalPlayerWhite

/**
 * A stepper row: [title] and [subtitle] with "[-] value [+]" on the trailing edge. Left and right
 * move the value by [step] inside [valueRange] (SettingSliderRowKeyEventHandler); each new value
 * goes to [onValueChange]. Left at the lower bound (right in RTL) and Back call [onNavigateLeft].
 * [onFocus] reports that the row took focus.
 */
@Composable
fun SettingSliderRow(
    title: String,
    value: Int,
    onValueChange: (Int) -> Unit,
    valueRange: IntRange,
    modifier: Modifier? = null,
    subtitle: String? = null,
    step: Int = 1,
    formatValue: (Int) -> String = { it.toString() },
    valueWidth: Int = 0,
    focusRequester: FocusRequester? = null,
    onNavigateLeft: (() -> Unit)? = null,
    isRtl: Boolean = false,
    onFocus: () -> Unit = {},
) {
    val localValue = remember { mutableIntStateOf(value) }
    val enabled = remember { mutableStateOf(true) }
    var focused by remember { mutableStateOf(false) }
    // A new value from the caller replaces the local one.
    LaunchedEffect(value) { localValue.intValue = value }
    LaunchedEffect(localValue.intValue) {
        if (localValue.intValue != value) onValueChange(localValue.intValue)
    }
    val white = LocalPlayerWhite.current
    val content = remember(title, white, subtitle, valueRange, formatValue, valueWidth) {
        SettingSliderRowLambda2(title, white, subtitle, valueRange, formatValue, valueWidth.takeIf { it > 0 } ?: 56, enabled, localValue)
    }
    Box(
        modifier = (modifier ?: Modifier)
            .fillMaxWidth()
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged {
                focused = it.isFocused
                if (it.isFocused) onFocus()
            }
            .onPreviewKeyEvent(SettingSliderRowKeyEventHandler(step, valueRange, isRtl, onNavigateLeft, localValue))
            .focusable()
            .background(if (focused) white.copy(alpha = 0.15f) else Color.Transparent, RoundedCornerShape(8.dp))
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        content(focused)
    }
}
