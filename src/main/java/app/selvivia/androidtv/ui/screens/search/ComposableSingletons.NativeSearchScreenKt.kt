/*
 * Holds three fixed composable lambdas for the native search screen: the labels for the on-screen
 * keyboard's space and backspace keys, and the settings action icon. All three are tinted with
 * CONTENT_TEXT.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import app.selvivia.androidtv.R

/**
 * Each field is created once, when the object is first used, so callers reuse the same lambda on
 * every recomposition. The space label and the icon description are read from resources during
 * composition, so they follow the current locale. The backspace glyph is a literal and is not
 * localized.
 */
public object `ComposableSingletons$NativeSearchScreenKt` {
  /** Label of the on-screen keyboard's space key. */
  public val lambda_1: @Composable () -> Unit = {
      androidx.tv.material3.Text(
        text = stringResource(id = R.string.search_keyboard_space),
        color = CONTENT_TEXT,
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
      )
    }

  /** Label of the on-screen keyboard's backspace key. */
  public val lambda_2: @Composable () -> Unit = {
      androidx.tv.material3.Text(
        text = "⌫",
        color = CONTENT_TEXT,
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
      )
    }

  /** Settings action icon. */
  public val lambda_3: @Composable () -> Unit = {
      androidx.tv.material3.Icon(
        imageVector = Icons.Filled.Settings,
        contentDescription = stringResource(id = R.string.search_settings_title),
        modifier = Modifier.size(size = ACTION_ICON_SIZE),
        tint = CONTENT_TEXT,
      )
    }
}
