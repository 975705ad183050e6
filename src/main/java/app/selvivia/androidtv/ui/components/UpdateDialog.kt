/*
 * Shows a fixed-width modal that, below the version title, displays one control chosen by the
 * current DownloadState. The states are a download button, a progress line, an install button, or
 * an error message with a retry. All the buttons share one FocusRequester, so whichever button is
 * showing is given focus each time the state changes kind. The install path asks for the system's
 * unknown-sources permission when needed before it hands off to onInstallRequested.
 */
package app.selvivia.androidtv.ui.components

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.data.AppUpdate
import app.selvivia.androidtv.data.DownloadState
import app.selvivia.androidtv.ui.theme.GlassTokens

/**
 * Offers [update]: download, then install once the APK is in. Installing needs the per-app
 * unknown-sources permission; without it the button opens that settings screen. A failed download
 * shows its message and a retry, which clears the error and downloads again. Back dismisses it
 * ([onDismiss]).
 */
@Composable
fun UpdateDialog(
    update: AppUpdate,
    downloadState: DownloadState,
    onDownloadRequested: () -> Unit,
    onInstallRequested: () -> Unit,
    onClearError: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Needed for the package manager, the package name and starting the settings activity.
    val context = LocalContext.current
    val buttonFocus = remember { FocusRequester() }
    // Keyed on the state's class, so it runs again when the state moves, for example from Idle to
    // Downloading to Installing. Progress updates inside Downloading do not re-run it. runCatching
    // absorbs the exception requestFocus throws when no button has the requester attached, as
    // during Downloading.
    LaunchedEffect(downloadState::class) { runCatching { buttonFocus.requestFocus() } }
    // Back or an outside dismissal calls onDismiss; the dialog's display does not depend on the
    // download state.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .width(440.dp)
                .background(ModalDefaults.dialogBackgroundColor, RoundedCornerShape(16.dp))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The version name is formatted into the title string.
            Text(
                stringResource(R.string.update_available_title, update.versionName),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleLarge,
            )
            // Each state renders exactly one body, and Downloading has no focusable button.
            when (downloadState) {
                // Progress is a fraction: 0.375 gives 37, because toInt truncates.
                DownloadState.Idle ->
                    PrimaryButton(stringResource(R.string.update_download), onDownloadRequested, focusRequester = buttonFocus)
                is DownloadState.Downloading -> Text(
                    stringResource(R.string.update_downloading, (downloadState.progress * 100).toInt()),
                    color = GlassTokens.SubtitleText,
                )
                // In this state the button starts installation rather than another download.
                DownloadState.Installing -> PrimaryButton(
                    stringResource(R.string.update_install),
                    {
                        // canRequestPackageInstalls exists only from API 26, so older releases go
                        // straight to onInstallRequested.
                        if (Build.VERSION.SDK_INT < 26 || context.packageManager.canRequestPackageInstalls()) {
                            onInstallRequested()
                        } else {
                            // Opens this app's page of the per-app install-unknown-apps setting;
                            // NEW_TASK lets it start from a context that is not an Activity.
                            // Nothing installs here, so the user has to press the button again
                            // after granting.
                            context.startActivity(
                                Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + context.packageName))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                            )
                        }
                    },
                    focusRequester = buttonFocus,
                )
                is DownloadState.Error -> {
                    // The download error's message, shown in red above the retry button.
                    Text(downloadState.message, color = Color(0xFFFF6B6B))
                    // The retry button takes the same requester, so it receives focus when the
                    // Error state appears.
                    PrimaryButton(
                        stringResource(R.string.error_retry),
                        {
                            // Clearing first takes the state out of Error before the new download
                            // starts.
                            onClearError()
                            // Starts the download just as the Idle button does.
                            onDownloadRequested()
                        },
                        focusRequester = buttonFocus,
                    )
                }
            }
        }
    }
}
