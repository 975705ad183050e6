/*
 * Shows a modal that follows an addon action through two states. While the state is Loading, it
 * shows the addon name with a spinner and a contacting line. Once the state is Done, that line
 * becomes a not-playable message and a Close button appears. The caller owns the state, and
 * passing null removes the dialog. The dialog keeps only one focus requester, which it uses to
 * move focus to Close when loading ends.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.playback.AddonActionState
import app.selvivia.androidtv.ui.theme.LocalPlayerWhite

/**
 * Shows an addon action in progress ("Contacting …") and then its outcome with a Close button.
 * Nothing is shown while [state] is null; [onDismiss] runs on Close or Back.
 */
@Composable
fun AddonActionResultDialog(state: AddonActionState?, onDismiss: () -> Unit) {
    // The return comes before any remember call, so the requester is dropped whenever the state
    // goes null and each new action starts with a fresh one.
    if (state == null) return
    val closeFocus = remember { FocusRequester() }
    val loading = state is AddonActionState.Loading
    // The effect is keyed on the loading flag, so it reruns only when the state flips between
    // Loading and Done. Close exists only after that flip, so focus is requested then. runCatching
    // stops an exception from requestFocus, such as one thrown while the button is not yet placed,
    // from escaping the effect.
    LaunchedEffect(loading) { if (!loading) runCatching { closeFocus.requestFocus() } }
    Dialog(onDismissRequest = onDismiss) {
        Box(
            Modifier
                .width(450.dp)
                .background(ModalDefaults.dialogBackgroundColor, RoundedCornerShape(16.dp))
                .padding(24.dp)
        ) {
            val white = LocalPlayerWhite.current
            Column(
                Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    state.addonName,
                    color = white,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.headlineSmall,
                )
                // Both branches sit under the addon-name heading: Loading formats the name into
                // the contacting string, while Done shows a fixed not-playable message.
                when (state) {
                    is AddonActionState.Loading -> Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        CircularProgressIndicator(Modifier.size(24.dp), color = white.copy(alpha = 0.8f))
                        Text(
                            stringResource(R.string.addon_action_contacting, state.addonName),
                            color = white.copy(alpha = 0.8f),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    is AddonActionState.Done -> Text(
                        stringResource(R.string.addon_action_not_playable),
                        color = white,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // Close and its spacer appear only outside Loading, so during the request Back,
                // through onDismissRequest, is the only way out. The button carries the requester
                // that the effect above targets.
                if (!loading) {
                    Spacer(Modifier.height(8.dp))
                    PrimaryButton(stringResource(R.string.addon_action_close), onDismiss, focusRequester = closeFocus)
                }
            }
        }
    }
}
