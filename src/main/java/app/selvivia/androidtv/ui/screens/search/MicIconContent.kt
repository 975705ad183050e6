/*
 * Draws the microphone icon centred inside a surface's box scope, with its size and tint chosen
 * from two flags fixed when the object is built.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.selvivia.androidtv.R

/** Icono de micrófono dentro del [Surface], con color reactivo según [isListening]. */
private class MicIconContent(
    private val isListening: Boolean,
    private val isExpanded: Boolean,
) : @Composable BoxScope.() -> Unit {
    /**
     * Implements the composable receiver-lambda type, so the receiver arrives as surfaceScope and
     * the with block brings its BoxScope members into scope.
     */
    @Composable
    override fun invoke(surfaceScope: BoxScope) { with(surfaceScope) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Expanded gives 22 dp and collapsed gives 18 dp; while listening the tint is red,
            // otherwise white at 70% opacity, and the description comes from a string resource.
            Icon(
                imageVector = Icons.Filled.Mic,
                contentDescription = stringResource(R.string.search_voice_input),
                modifier = Modifier.size(if (isExpanded) 22.dp else 18.dp),
                tint = if (isListening) Color.Red else Color.White.copy(alpha = 0.7f),
            )
        }
    }}
}
