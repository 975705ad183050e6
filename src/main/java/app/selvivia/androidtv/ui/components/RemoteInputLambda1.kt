package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R

/** Swallows the key-up left over from the press that opened this element. */
fun Modifier.suppressOpenerKeyUp(): Modifier = composed {
    // Starts true so the first key-up is consumed when no key-down has been seen here yet.
    val suppressNextKeyUp = remember { mutableStateOf(true) }
    // Remembered so one handler instance survives recomposition; it reads the flag through the
    // state holder.
    val handler: (KeyEvent) -> Boolean = remember {
        { event ->
            when (event.type) {
                KeyEventType.KeyDown -> {
                    // A key-down seen here pairs with its own key-up, so that key-up must pass
                    // through; a repeat (the opener's key still held) is no press of its own.
                    if (event.nativeKeyEvent.repeatCount == 0) suppressNextKeyUp.value = false
                    false
                }
                KeyEventType.KeyUp -> {
                    // Swallows at most one key-up; every later key-up passes through.
                    if (suppressNextKeyUp.value) {
                        suppressNextKeyUp.value = false
                        true
                    } else {
                        false
                    }
                }
                else -> false
            }
        }
    }
    // Preview handlers run before those of focused children, so the stray key-up is swallowed
    // before a child can act on it.
    onPreviewKeyEvent(handler)
}

/** Dimmed single-line annotation; nothing is drawn for an empty one. */
internal val AnnotationText: @Composable (String) -> Unit = { annotation ->
    if (annotation.isNotEmpty()) {
        Text(
            text = annotation,
            modifier = Modifier.padding(start = 20.dp),
            color = Color.White.copy(alpha = 0.5f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

/** Small white edit icon shown inside a surface. */
internal val EditIconContent: @Composable BoxScope.() -> Unit = {
    Icon(
        imageVector = Icons.Filled.Edit,
        contentDescription = stringResource(R.string.profile_edit),
        modifier = Modifier.padding(6.dp).size(16.dp),
        tint = Color.White,
    )
}
