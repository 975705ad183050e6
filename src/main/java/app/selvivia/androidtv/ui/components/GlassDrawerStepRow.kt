/*
 * Renders the value part of a stepper row: a minus glyph, the formatted pending value in a
 * fixed-width box, and a plus glyph. The caller owns the pending state, which may differ from the
 * committed value while the row is focused. This code reads that state and only writes it when
 * focus is lost.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.theme.GlassTokens

// Decrease and increase glyphs around the formatted pending value.
class GlassDrawerStepRow(
    private val value: Int,
    private val pending: MutableIntState,
    private val range: IntRange,
    private val format: (Int) -> String,
    private val valueWidth: Int,
) {
    @Composable
    operator fun invoke(focused: Boolean) {
        // Brings the pending value back to the committed one once focus leaves.
        LaunchedEffect(focused) {
            // The effect also runs on first composition, so a row that starts unfocused shows the
            // committed value.
            if (!focused) pending.intValue = value
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each glyph is enabled only while one more step stays inside the range. With range
            // 0..10 and pending 0, minus is disabled and plus is enabled.
            GlassStepGlyph(
                Icons.Default.Remove,
                stringResource(R.string.setting_slider_decrease),
                pending.intValue > range.first,
                focused,
            )
            Spacer(Modifier.width(12.dp))
            // A fixed width keeps both glyphs in place when the formatted text changes length, for
            // example going from 9 to 10.
            Text(
                text = format(pending.intValue),
                modifier = Modifier.width(valueWidth.dp),
                color = if (focused) Color.White else GlassTokens.RowText,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.width(12.dp))
            GlassStepGlyph(
                Icons.Default.Add,
                stringResource(R.string.setting_slider_increase),
                pending.intValue < range.last,
                focused,
            )
        }
    }
}
