package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState

import java.util.Locale

/** Appends the lowercased key to the entered text while it is shorter than six characters. */
class ProfileKeyEntryAppend(private val digits: String, private val state: MutableState<String>) : () -> Unit {
    override fun invoke() {
        // Only the length before appending is checked.
        if (state.value.length < 6) {
            val value = state.value
            // Locale.ROOT keeps lowercasing independent of the device locale.
            val s = digits.lowercase(Locale.ROOT)
            state.value = value + s
        }
    }
}
