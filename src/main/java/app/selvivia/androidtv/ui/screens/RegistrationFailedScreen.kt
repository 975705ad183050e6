/*
 * Turns a RegistrationFailure into a message and an optional report id, and shows them centred on
 * black above a retry button. Two exhaustive `when` expressions cover the three failure cases, so
 * a new failure type needs a branch in each one. Focus moves to the retry button once on entry.
 * While retrying is true, the button ignores clicks and shows a spinner in place of its label.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.RegistrationFailure
import app.selvivia.androidtv.ui.theme.GlassTokens

/**
 * Shown when the backend did not register this device: what went wrong, the diagnostic report id,
 * and a retry button that turns into a spinner while [retrying].
 */
@Composable
fun RegistrationFailedScreen(
    failure: RegistrationFailure,
    retrying: Boolean,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only BackendError fills a value into its message: for example, a statusCode of 503 is
    // formatted into the HTTP failure text.
    val detail = when (failure) {
        RegistrationFailure.NoNetwork -> stringResource(R.string.registration_failed_no_network)
        is RegistrationFailure.BackendError -> stringResource(R.string.registration_failed_http, failure.statusCode)
        is RegistrationFailure.BackendUnreachable -> stringResource(R.string.registration_failed_unreachable)
    }
    // NoNetwork has no report id, so in that case the report line below is left out.
    val reportId = when (failure) {
        is RegistrationFailure.BackendError -> failure.reportId
        is RegistrationFailure.BackendUnreachable -> failure.reportId
        RegistrationFailure.NoNetwork -> null
    }
    val retryFocus = remember { FocusRequester() }
    // Any failure of the focus request is swallowed, which leaves focus wherever it was.
    LaunchedEffect(Unit) { runCatching { retryFocus.requestFocus() } }
    // The caller's modifier sets this box's size; the black background fills whatever size it
    // gets.
    Box(modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        // The content is capped at 560dp wide, so on a wide screen the message wraps into a narrow
        // centred column.
        Column(
            modifier = Modifier.widthIn(max = 560.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = stringResource(R.string.registration_failed_title),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(detail, color = GlassTokens.SubtitleText, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            if (reportId != null) {
                Text(
                    stringResource(R.string.registration_failed_report, reportId),
                    color = GlassTokens.SubtitleText,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The guard means repeated presses during a retry do not call onRetry again, and focus
            // stays on this Surface while its content swaps.
            Surface(onClick = { if (!retrying) onRetry() }, modifier = Modifier.focusRequester(retryFocus)) {
                // The spinner keeps about the label's footprint.
                if (retrying) {
                    CircularProgressIndicator(
                        modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp).size(20.dp),
                        color = Color.White.copy(alpha = 0.9f),
                        strokeWidth = 2.dp,
                    )
                } else {
                    // The same padding as the spinner keeps the button's size about the same in
                    // both states.
                    Text(
                        stringResource(R.string.error_retry),
                        modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}
