package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * A dialog taking a profile key: [title], [subtitle], the key entry and [error]. [onSubmit] gets a
 * complete key; while [verifying] the dialog cannot be dismissed.
 */
@Composable
fun ProfileKeyEntryDialog(
    title: String,
    subtitle: String,
    onSubmit: (String) -> Unit,
    onDismiss: () -> Unit,
    verifying: Boolean,
    error: String?,
) {
    val keyFocus = remember { FocusRequester() }
    Dialog(onDismissRequest = { if (!verifying) onDismiss() }) {
        Box(
            Modifier
                .width(420.dp)
                .background(ModalDefaults.dialogBackgroundColor, RoundedCornerShape(16.dp))
                .padding(24.dp),
        ) {
            ProfileKeyEntryContent(title, subtitle, onSubmit, verifying, error, keyFocus)
        }
    }
}
