/*
 * Holds one shared composable that draws the exit label as padded white body text inside a box, so
 * callers reuse a single lambda instance.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R

/**
 * The label is read from resources during composition, so it follows the current locale.
 */
internal val `lambda-1`: @Composable BoxScope.() -> Unit = {
    Text(text = stringResource(R.string.action_exit), modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp), color = Color.White, style = MaterialTheme.typography.bodyMedium)
}
