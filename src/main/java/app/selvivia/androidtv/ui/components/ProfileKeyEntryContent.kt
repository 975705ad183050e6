package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.ui.theme.GlassTokens

/** Profile keys are six characters. */
private const val PROFILE_KEY_LENGTH = 6

/**
 * Entry of a profile key (the body of the profile-key dialog): typed characters are lower-cased and
 * added while the key is shorter than six ([ProfileKeyEntryAppend]); a complete key is handed to
 * [onSubmit] once, unless [loading]. A new [error] clears the entry for the next try.
 */
@Composable
fun ProfileKeyEntryContent(
    title: String,
    helper: String,
    onSubmit: ((String) -> Unit)?,
    loading: Boolean,
    error: String?,
    initialFocusRequester: FocusRequester?,
) {
    val enteredKey = remember { mutableStateOf("") }
    val submitted = remember { mutableStateOf(false) }
    val currentLoading = rememberUpdatedState(loading)
    val currentSubmit = rememberUpdatedState(onSubmit)
    val submit = { submitKeyWhenComplete(currentLoading.value, enteredKey, submitted, currentSubmit.value) }
    // A new error empties the entry for the next try (the error's own state, not an effect, so the
    // entry is empty in the same frame that shows the error).
    val shownError = remember { mutableStateOf(error) }
    if (shownError.value != error) {
        shownError.value = error
        if (!error.isNullOrEmpty()) {
            enteredKey.value = ""
            submitted.value = false
        }
    }
    LaunchedEffect(enteredKey.value.length) { submit() }
    LaunchedEffect(Unit) { runCatching { initialFocusRequester?.requestFocus() } }
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, color = Color.White, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(8.dp))
        Text(helper, color = GlassTokens.BodyText, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(20.dp))
        BasicTextField(
            value = enteredKey.value,
            onValueChange = { typed ->
                val old = enteredKey.value
                // Deleting keeps what is left and allows the next complete key to be submitted; typed
                // characters go through the key's own append.
                if (typed.length < old.length) {
                    enteredKey.value = typed
                    submitted.value = false
                } else if (typed.startsWith(old)) ProfileKeyEntryAppend(typed.substring(old.length), enteredKey)()
            },
            readOnly = loading,
            singleLine = true,
            textStyle = TextStyle(color = Color.White, fontSize = 24.sp, letterSpacing = 6.sp, textAlign = TextAlign.Center),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { submit() }),
            cursorBrush = SolidColor(Color.White),
            modifier = Modifier
                .fillMaxWidth()
                .background(GlassTokens.FieldFill, RoundedCornerShape(GlassTokens.RowRadius))
                .padding(16.dp)
                .then(if (initialFocusRequester != null) Modifier.focusRequester(initialFocusRequester) else Modifier),
        )
        if (!error.isNullOrEmpty()) {
            Spacer(Modifier.height(12.dp))
            Text(error, color = Color(0xFFFF6B6B), textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
        }
        if (loading) {
            Spacer(Modifier.height(12.dp))
            CircularProgressIndicator(Modifier.size(24.dp), color = Color.White, strokeWidth = 2.dp)
        }
    }
}

/** Submits once when the key reaches six characters; marked first, so onSubmit cannot submit twice. */
private fun submitKeyWhenComplete(blocked: Boolean, key: MutableState<String>, submitted: MutableState<Boolean>, onSubmit: ((String) -> Unit)?) {
    if (key.value.length == PROFILE_KEY_LENGTH && !blocked && !submitted.value) {
        submitted.value = true
        onSubmit?.invoke(key.value)
    }
}
