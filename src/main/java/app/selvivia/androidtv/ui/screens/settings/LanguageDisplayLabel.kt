package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.Languages

/**
 * The label of a stored language setting: "none" and "original" read as such, any other code as
 * the language's name in the device locale, or the code itself when it is not a known language.
 */
@Composable
fun languageDisplayLabel(code: String): String = when (code) {
    "none" -> stringResource(R.string.language_none)
    "original" -> stringResource(R.string.language_original)
    else -> Languages.labelForTrackCode(code) ?: code
}
