package app.selvivia.androidtv.playback

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.internal.toClipEntry
import androidx.compose.foundation.text.HandleState
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.getSelectedText

import app.selvivia.androidtv.ui.screens.search.SearchViewModel
import app.selvivia.androidtv.ui.takeover.focusRow

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/** Clears the next-episode error three seconds after it is shown. */
internal suspend fun EpisodeFlowController.hideNextEpisodeErrorAfterDelay(show: Boolean) {
    if (show) {
        delay(3_000)
        _showNextEpisodeError.value = false
    }
}

/** Copies the selection to the clipboard; when [cut] is set, collapses the selection to its end and hides the handles. */
internal suspend fun TextFieldSelectionManager.copySelectionToClipboard(cut: Boolean) {
    // Read before the cut, so the clipboard gets the selected text before it is collapsed. A
    // collapsed selection yields null, and nothing is copied.
    val providedText = if (value.selection.collapsed) null else value.getSelectedText()
    if (cut) {
        if (!value.selection.collapsed) {
            // max is the later offset whatever the selection direction, so the cursor lands at the
            // end.
            val newCursorPosition = value.selection.max
            val newTfv = createTextFieldValue(value.annotatedString, TextRange(newCursorPosition))
            onValueChange(newTfv)
            handleState = HandleState.None
        }
    }
    providedText?.let { clipboard?.setClipEntry(it.toClipEntry()) }
}

/** Writes [value] only when [enabled] is set. */
internal fun MutableIntState.setIfEnabled(enabled: Boolean, value: Int) {
    if (enabled) intValue = value
}

/** Refreshes the stored time at every minute boundary. */
internal suspend fun MutableLongState.updateClockEveryMinute(enabled: Boolean) {
    if (enabled) {
        while (true) {
            // Waits only until the next minute boundary, so updates stay aligned: at 45,300 ms
            // past a minute the delay is 14,700 ms. The loop ends only by cancellation.
            delay(60_000L - System.currentTimeMillis() % 60_000L)
            longValue = System.currentTimeMillis()
        }
    }
}

/** Stores the setting in the active profile and marks the settings as dirty. */
internal suspend fun SearchViewModel.updateProfileFromActive(enabled: Boolean) {
    // Without an active profile or its id, nothing is written and the dirty flag stays as it was.
    val profile = userSettingsRepository.activeProfile.first() ?: return
    val profileId = profile.id ?: return
    userSettingsRepository.updateProfileSettings(profileId) {
        it.copy(playerSettings = it.playerSettings.copy(stabilizeVolume = enabled))
    }
    userSettingsRepository.setSettingsDirty(true)
}

/** Moves focus to the similar-content row when [enabled] is set. */
internal suspend fun FocusRequester.focusSimilarRowIfEnabled(enabled: Boolean) {
    if (enabled) focusRow(this)
}

/** Sets the state to true five seconds after [enabled] becomes set. */
internal suspend fun MutableState<Boolean>.showAfterDelay(enabled: Boolean) {
    if (enabled) {
        delay(5_000L)
        value = true
    }
}

/** Fades in or out over 200 ms. */
internal suspend fun Animatable<Float, *>.animateFade(enabled: Boolean) {
    animateTo(if (enabled) 1f else 0f, tween(200))
}
