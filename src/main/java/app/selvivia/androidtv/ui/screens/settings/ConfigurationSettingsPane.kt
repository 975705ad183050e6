/*
 * Renders the configuration pane of the settings screen as one top-aligned column that branches on
 * whether a profile key is present. With an empty key it shows only the title and a "not linked"
 * message. Otherwise it builds a link from the key and feeds it to a QR code, prints the key and
 * the bare host beside it, and ends with a feature list. The connected flag passes unchanged from
 * ConfigurationSettingsPane through ConfigBulletGrid into one BulletCell, where it decides whether
 * a green "Connected" label appears. No state is held: every value comes from parameters and
 * string resources on each recomposition.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.components.QrCode

/**
 * Configuration settings pane: shows the profile key with a QR code pointing to the
 * configuration site, a key warning, and a bullet list of configurable features.
 * Without a profile key only a "not linked" message is shown.
 */
@Composable
fun ConfigurationSettingsPane(
    profileKey: String,
    connected: Boolean,
    modifier: Modifier = Modifier,
) {
    // fillMaxSize and the 32dp padding are chained after the caller's modifier, so whatever the
    // caller supplies is applied first and these are added on top.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.settings_configuration),
            style = MaterialTheme.typography.headlineMedium,
            color = Color.White,
        )
        Spacer(Modifier.height(56.dp))
        // Only an exactly empty string counts as unlinked; a key made of spaces still takes the
        // linked branch and is appended to the link unchanged.
        if (profileKey.isEmpty()) {
            Text(
                text = stringResource(R.string.addons_not_linked),
                style = MaterialTheme.typography.bodyLarge,
                color = Color(0xFFB0B0B0),
            )
        } else {
            // QR with URL + key
            val configUrl = "https://config.tvapp.example/$profileKey"
            // Host shown as plain text below the key
            val configHost = "https://config.tvapp.example"
                .removePrefix("https://")
                .removePrefix("http://")
                .trimEnd('/')
            // The QR column keeps its fixed 140dp size, while the text column has weight 1f and
            // takes all width left after the QR and the 32dp gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(32.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // QR code (140dp)
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // QrCode is given the full link with the key appended, whereas the text column
                    // shows only the host without the key.
                    QrCode(
                        content = configUrl,
                        size = 140.dp,
                    )
                }
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = stringResource(R.string.edit_profile_your_key),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Medium,
                        color = Color.White,
                    )
                    Spacer(Modifier.height(10.dp))
                    // The key box fills the text column's width and centres the key, set in
                    // monospace with 2sp letter spacing so that each character takes the same
                    // width and stands apart.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xFF2A2A2A), RoundedCornerShape(8.dp))
                            .padding(horizontal = 20.dp, vertical = 10.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = profileKey,
                            fontFamily = FontFamily.Monospace,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Medium,
                            color = Color.White,
                            letterSpacing = 2.sp,
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = stringResource(R.string.edit_profile_manage_addons),
                        style = MaterialTheme.typography.bodyMedium,
                        color = Color(0xFFB0B0B0),
                    )
                    Text(
                        text = configHost,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Medium,
                        color = Color(0xFF4F8CFF),
                    )
                    Spacer(Modifier.height(12.dp))
                    // Top alignment keeps the amber "!" level with the first line of the warning
                    // when the warning text wraps onto several lines.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text("!", color = Color(0xFFFFAA00), fontWeight = FontWeight.Bold, fontSize = 16.sp)
                        Text(
                            text = stringResource(R.string.edit_profile_key_warning),
                            style = MaterialTheme.typography.bodyMedium,
                            color = Color(0xFF909090),
                        )
                    }
                }
            }
            // The 32dp spacers on both sides of the 1dp full-width box below form a divider
            // between the key section and the feature list.
            Spacer(Modifier.height(32.dp))
            // Divider
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color(0xFF2A2A2A), RectangleShape),
            )
            Spacer(Modifier.height(32.dp))
            Text(
                text = stringResource(R.string.configuration_intro),
                style = MaterialTheme.typography.bodyLarge,
                color = Color(0xFFB0B0B0),
            )

            // Bullet point grid (2 columns)
            Spacer(Modifier.height(12.dp))
            // The grid is reached only in the linked branch, so the connected flag has no visible
            // effect while the profile key is empty.
            ConfigBulletGrid(connected = connected)
        }
    }
}

/**
 * Lays out seven feature bullets as four rows of two equal-weight cells, 24dp apart across and
 * 12dp apart down. Only the integrations cell is ever given a label, and only when connected is
 * true.
 */
@Composable
fun ConfigBulletGrid(connected: Boolean) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Top,
        ) {
            BulletCell(
                text = stringResource(R.string.configuration_item_addons),
                modifier = Modifier.weight(1f),
            )
            // "Connected" chip next to the label when integrations are connected.
            BulletCell(
                text = stringResource(R.string.configuration_item_integrations),
                modifier = Modifier.weight(1f),
                connected = if (connected) {
                    // The label text is resolved here, inside the composable, because
                    // stringResource needs the composition; BulletCell then reads it from
                    // connected.text.
                    ChipStyle.Connected(stringResource(R.string.configuration_item_connected))
                } else {
                    null
                },
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Top,
        ) {
            BulletCell(
                text = stringResource(R.string.configuration_item_catalogs),
                modifier = Modifier.weight(1f),
            )
            BulletCell(
                text = stringResource(R.string.configuration_item_privacy),
                modifier = Modifier.weight(1f),
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Top,
        ) {
            BulletCell(
                text = stringResource(R.string.configuration_item_layout),
                modifier = Modifier.weight(1f),
            )
            BulletCell(
                text = stringResource(R.string.configuration_item_profile_manager),
                modifier = Modifier.weight(1f),
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Top,
        ) {
            BulletCell(
                text = stringResource(R.string.configuration_item_age_restrictions),
                modifier = Modifier.weight(1f),
            )
            // The last row has only one bullet, so an empty Spacer with weight 1f fills the second
            // half. This keeps the age-restrictions cell the same width as the left-hand cells
            // above it, instead of stretching across the row.
            Spacer(Modifier.weight(1f))
        }
    }
}

/**
 * Green used for the optional "Connected" label shown next to a bullet's text.
 */
val CONNECTED_GREEN = Color(0xFF4CAF50)

/**
 * `connected` = optional "Connected" label in green next to the text.
 * When null, no label is rendered.
 */
@Composable
fun BulletCell(
    text: String,
    modifier: Modifier,
    connected: ChipStyle.Connected? = null,
) {
    // The caller's modifier, which carries the weight from the grid row, goes straight onto this
    // Row, so the cell's width is decided by its parent.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("\u2022", style = MaterialTheme.typography.bodyMedium, color = Color(0xFFB0B0B0))
        Text(text, style = MaterialTheme.typography.bodyMedium, color = Color.White)
        // With connected null the row holds only the dot and the text. Otherwise spacedBy(8dp)
        // applies around the 4dp spacer too, so the gap between text and label is 8 + 4 + 8 =
        // 20dp.
        if (connected != null) {
            Spacer(Modifier.width(4.dp))
            Text(
                text = connected.text,
                style = MaterialTheme.typography.bodySmall,
                color = CONNECTED_GREEN,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
