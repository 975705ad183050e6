/*
 * Draws the inside of a slider row as a composable that takes a focus flag. The title and an
 * optional, dimmer subtitle sit on the left; a minus circle, the formatted current value and a
 * plus circle sit on the right. It reads the shared enabled and localValue states while composing,
 * so any write to them, such as the key handler changing localValue, redraws the row. Each
 * circle's fill and icon tint show whether another step is possible in its direction.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R

import kotlin.ranges.IntRange

/**
 * enabled and localValue are held as state objects rather than plain values, so each composition
 * reads their current contents; valueWidth is read in dp.
 */
internal class SettingSliderRowLambda2(
    private val title: String,
    private val color: Color,
    private val subtitle: String?,
    private val valueRange: IntRange,
    private val formatValue: (Int) -> String,
    private val valueWidth: Int,
    private val enabled: MutableState<Boolean>,
    private val localValue: MutableIntState
) : @Composable (Boolean) -> Unit {
    @Composable
    override fun invoke(focused: Boolean) {
        // SpaceBetween, together with the weighted text column, pushes the controls to the row's
        // end.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Text column
            Column(
                modifier = Modifier.weight(1.0f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = title,
                    color = color,
                    style = MaterialTheme.typography.bodyLarge
                )
                // The subtitle and its 2 dp gap are drawn only when a subtitle is given; it uses
                // half the title colour's alpha.
                if (subtitle != null) {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = subtitle,
                        color = color.copy(alpha = 0.5f),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            // Controls: [-] value [+]
            Row(modifier = Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // Decrease button
                Box(
                    modifier = Modifier.size(24.dp).background(
                        if (enabled.value && localValue.intValue > valueRange.first) color.copy(alpha = 0.3f) else Color.Transparent,
                        CircleShape
                    ),
                    contentAlignment = Alignment.Center,
                    propagateMinConstraints = false
                ) {
                    // Unlike the circle's fill, this tint ignores enabled and checks only the
                    // lower bound. In range 0..10, value 0 gets a faint 0.2 alpha minus and any
                    // higher value gets 0.7, even on a disabled row.
                    Icon(
                        imageVector = Icons.Default.Remove,
                        contentDescription = stringResource(R.string.setting_slider_decrease),
                        modifier = Modifier.size(16.dp),
                        tint = if (localValue.intValue > valueRange.first) color.copy(alpha = 0.7f) else color.copy(alpha = 0.2f)
                    )
                }
                // The value text has a fixed width of valueWidth dp, which keeps the plus circle
                // in place as the formatted value changes length. On a disabled row the text drops
                // to 0.6 alpha.
                Spacer(Modifier.width(12.dp))

                // Value display
                Text(
                    text = formatValue(localValue.intValue),
                    modifier = Modifier.width(valueWidth.dp),
                    color = if (enabled.value) color else color.copy(alpha = 0.6f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge
                )
                Spacer(Modifier.width(12.dp))

                // Increase button
                Box(
                    modifier = Modifier.size(24.dp).background(
                        if (enabled.value && localValue.intValue < valueRange.last) color.copy(alpha = 0.3f) else Color.Transparent,
                        CircleShape
                    ),
                    contentAlignment = Alignment.Center,
                    propagateMinConstraints = false
                ) {
                    // This mirrors the minus icon at the upper bound. In range 0..10, value 10
                    // gets a faint plus, and the circle above loses its fill there too.
                    Icon(
                        imageVector = Icons.Default.Add,
                        contentDescription = stringResource(R.string.setting_slider_increase),
                        modifier = Modifier.size(16.dp),
                        tint = if (localValue.intValue < valueRange.last) color.copy(alpha = 0.7f) else color.copy(alpha = 0.2f)
                    )
                }
            }
        }
    }
}
