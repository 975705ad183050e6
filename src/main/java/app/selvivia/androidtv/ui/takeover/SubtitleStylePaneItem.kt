/*
 * Maps a fixed integer id to one piece of static lazy-list content: a section header, a vertical
 * spacer, a styled text or a loading row. The id is set at construction, and the content lambda
 * switches on it each time the item composes, so a caller supplies it as an item body within a
 * lazy-list item scope. Ids 0 through 11 each select their own branch. Every other id, negative
 * ones included, falls through to the background-and-position header. All text is read from string
 * resources, so it follows the app's locale.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.components.GlassSectionHeader
import app.selvivia.androidtv.ui.screens.settings.SettingSectionHeader

/**
 * Static lazy-list item content (headers, spacers, texts), selected by [id].
 */
class SubtitleStylePaneItem(private val id: Int) {
  /**
   * Built once per instance and capturing only id, so the same lambda renders identically on every
   * recomposition.
   */
  val content: @Composable LazyItemScope.() -> Unit = {
    when (id) {
      0 -> {
        // Text header
        GlassSectionHeader(stringResource(R.string.player_subtitle_style_section_text))
      }

      1 -> {
        SettingSectionHeader(stringResource(R.string.settings_profile_identity), null)
      }

      2 -> {
        // Spacers at ids 2 and 4 give 24 dp of vertical gap, while those at 6 and 8 give 16 dp.
        Spacer(Modifier.height(24.dp))
      }

      3 -> {
        SettingSectionHeader(stringResource(R.string.settings_profile_security), null)
      }

      4 -> {
        Spacer(Modifier.height(24.dp))
      }

      5 -> {
        // Title
        Text(
          text = stringResource(R.string.watchlist_settings_title),
          color = Color.White,
          style = MaterialTheme.typography.headlineMedium
        )
      }

      6 -> {
        Spacer(Modifier.height(16.dp))
      }

      7 -> {
        // Instruction text is drawn at half white alpha, slightly dimmer than the empty-state text
        // at id 9, which uses 0.6.
        Text(
          text = stringResource(R.string.watchlist_settings_instruction),
          color = Color.White.copy(alpha = 0.5f),
          style = MaterialTheme.typography.bodySmall
        )
      }

      8 -> {
        Spacer(Modifier.height(16.dp))
      }

      9 -> {
        Text(
          text = stringResource(R.string.watchlist_settings_empty),
          color = Color.White.copy(alpha = 0.6f),
          style = MaterialTheme.typography.bodyMedium
        )
      }

      10 -> {
        // ── D-pad-down landing ──
        GlassSectionHeader(stringResource(R.string.player_settings_dpad_down_landing))
      }

      // Row centred horizontally with 16 dp padding on all sides; the spinner and label share
      // DimText and sit 12 dp apart.
      11 -> {
        // Loading-more row: spinner followed by a label
        Row(
          modifier = Modifier.fillMaxWidth().padding(16.dp),
          horizontalArrangement = Arrangement.Center,
          verticalAlignment = Alignment.CenterVertically
        ) {
          CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = DimText
          )
          Spacer(Modifier.width(12.dp))
          Text(
            text = stringResource(R.string.player_streams_loading_more),
            color = DimText,
            style = MaterialTheme.typography.bodyMedium
          )
        }
      }

      else -> {
        // Reached for any id outside 0 to 11, for example 12 or -1.
        GlassSectionHeader(stringResource(R.string.player_subtitle_style_section_background_position))
      }
    }
  }
}
