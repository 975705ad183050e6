/*
 * Shows the first step of Add Profile: a bold title, then three full-width buttons, for import,
 * new profile and cancel, stacked with the theme's row gap. On first composition it asks the
 * import button for focus when a requester is given, so the remote starts on that button.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.theme.GlassTokens

/**
 * The first step of Add Profile: import an existing profile by its key ([onOpenFile]), make a new
 * one ([onManual]) or [onCancel]. The first option takes focus through [initialFocusRequester].
 */
@Composable
fun AddProfileChoiceContent(
    onOpenFile: () -> Unit,
    onManual: () -> Unit,
    onCancel: () -> Unit,
    initialFocusRequester: FocusRequester?,
) {
    // Keyed on Unit, so the request runs once. runCatching swallows the failure requestFocus
    // throws when the requester is not yet attached to a focusable node.
    LaunchedEffect(Unit) { runCatching { initialFocusRequester?.requestFocus() } }
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = stringResource(R.string.startup_add_profile),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge,
        )
        Spacer(Modifier.height(20.dp))
        Column(verticalArrangement = Arrangement.spacedBy(GlassTokens.RowGap)) {
            // Only this button receives the requester, so initial focus can land nowhere else.
            GlassConfirmButton(stringResource(R.string.profiles_import_title), onOpenFile, Modifier.fillMaxWidth(), initialFocusRequester)
            GlassConfirmButton(stringResource(R.string.profiles_new), onManual, Modifier.fillMaxWidth())
            GlassConfirmButton(stringResource(R.string.action_cancel), onCancel, Modifier.fillMaxWidth())
        }
    }
}
