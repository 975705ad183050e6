/*
 * Holds one composable lambda that draws the "recent searches" header as an item in a lazy list.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme

import app.selvivia.androidtv.R

/**
 * The receiver is LazyItemScope, so the lambda can be passed directly as a lazy list item's
 * content. The text is dimmed to 60% white and sits 12dp below the preceding item.
 */
public object `ComposableSingletons$SearchScreenKt` {
  /**
   * Section header for recent searches.
   */
  public val lambda_1: @Composable LazyItemScope.() -> Unit = {
      androidx.tv.material3.Text(
        text = stringResource(id = R.string.search_landing_recent_title),
        modifier = Modifier.padding(start = 8.dp, top = 12.dp, end = 0.dp, bottom = 4.dp),
        color = Color.White.copy(alpha = 0.6f),
        style = MaterialTheme.typography.titleMedium,
      )
    }
}
