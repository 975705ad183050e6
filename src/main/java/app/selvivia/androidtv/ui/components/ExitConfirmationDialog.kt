/*
 * Shows a centred confirmation dialog with a title and two buttons: Cancel calls onDismiss and
 * Exit calls onConfirm. Back also reaches onDismiss through the dialog's dismiss request.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R

/**
 * Asks before leaving the app. Nothing is shown while [visible] is false. Cancel holds the first
 * focus, so a stray OK press does not exit.
 */
@Composable
fun ExitConfirmationDialog(
    visible: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The early return drops both requesters and the focus effect while hidden. Each showing
    // therefore creates them fresh, and the effect runs again.
    if (!visible) return
    val cancelFocus = remember { FocusRequester() }
    val exitFocus = remember { FocusRequester() }
    // Keyed on Unit, the effect runs once per showing. runCatching stops a failed focus request,
    // such as one made before Cancel is attached, from throwing.
    LaunchedEffect(Unit) { runCatching { cancelFocus.requestFocus() } }
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .width(420.dp)
                .background(ModalDefaults.dialogBackgroundColor, RoundedCornerShape(16.dp))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            Text(
                stringResource(R.string.exit_confirm_title),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleLarge,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Cancel comes first in the row, so it sits left of Exit as well as holding the
                // initial focus.
                PrimaryButton(stringResource(R.string.action_cancel), onDismiss, focusRequester = cancelFocus)
                PrimaryButton(stringResource(R.string.action_exit), onConfirm, focusRequester = exitFocus)
            }
        }
    }
}
