/*
 * Draws a full-screen black page with a title, the given message and one button that finishes the
 * hosting activity, so the app can only be left from here. Focus is sent to that button when the
 * screen enters composition, so the remote's center key acts on it at once.
 */
package app.selvivia.androidtv.ui.screens

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.theme.GlassTokens

/** Shown when the backend has blocked this device: its message and an Exit button. */
@Composable
fun BlockedScreen(message: String, modifier: Modifier = Modifier) {
    // Cast with as?, so a context that is not an Activity gives null, and the button's click then
    // does nothing.
    val activity = LocalContext.current as? Activity
    val exitFocus = remember { FocusRequester() }
    // Runs once per entry into composition. requestFocus throws if the requester is not yet
    // attached to a focusable node; runCatching swallows that, and the screen then opens without
    // focus.
    LaunchedEffect(Unit) { runCatching { exitFocus.requestFocus() } }
    Box(modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.widthIn(max = 560.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = stringResource(R.string.device_blocked_title),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(message, color = GlassTokens.SubtitleText, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            // Uses the same requester the effect targets. finish() closes only this activity.
            Surface(onClick = { activity?.finish() }, modifier = Modifier.focusRequester(exitFocus), content = `lambda-1`)
        }
    }
}
