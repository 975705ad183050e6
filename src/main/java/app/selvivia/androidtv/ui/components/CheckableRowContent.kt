/*
 * Builds the content lambda for a selectable list row, and the caller passes in the row's focus
 * state when composing it. showCheckBox picks one of two ways to show selection: a leading
 * checkbox icon, or a trailing check mark drawn only when the row is selected.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.domain.model.ListProvider
import app.selvivia.androidtv.ui.theme.GlassTokens

// Row content for a checkable item; the lambda receives the row's focus state.
internal fun checkableRowContent(
    showCheckBox: Boolean,
    selected: Boolean,
    title: String,
    tags: Set<ListProvider>,
    subtitle: String?,
): @Composable (Boolean) -> Unit = { focused ->
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        if (showCheckBox) {
            // The selected state outranks focus here, so a selected row uses the secondary colour
            // even while focused, a focused unselected row is white, and other rows use the body
            // text token.
            Icon(
                if (selected) Icons.Filled.CheckBox else Icons.Filled.CheckBoxOutlineBlank,
                null,
                Modifier.size(20.dp),
                if (selected) MaterialTheme.colorScheme.secondary else if (focused) Color.White else GlassTokens.BodyText
            )
            // The spacer sits inside the condition, so a row without a checkbox starts its title
            // at the left edge.
            Spacer(Modifier.width(10.dp))
        }
        // weight(1f) gives the text column all the width the icons leave, which pushes the
        // trailing check mark to the far right.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            ProviderAwareTitle(title, MaterialTheme.typography.bodyMedium, if (focused) Color.White else GlassTokens.RowText, providers = tags)
            // A null subtitle drops the second line, and the row shows only the title.
            if (subtitle != null) Text(
                subtitle,
                color = GlassTokens.SubtitleText,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // This is drawn only when the checkbox is hidden, so selection never shows twice; for
        // example, showCheckBox=false with selected=true gives the title followed by a check mark.
        if (selected && !showCheckBox) Icon(
            Icons.Filled.Check,
            null,
            Modifier.size(18.dp),
            MaterialTheme.colorScheme.secondary
        )
    }
}
