package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.DelegatingSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.TextFieldValue

import app.selvivia.androidtv.ui.profilewizard.ProfileWizardKt

/**
 * Submit action of a wizard text field. Variant 0 hides the keyboard and submits only when the
 * text is not blank; otherwise the keyboard is hidden for a valid recovery e-mail and the
 * submission always runs.
 */
class ProfileWizardScreenKtExternalSyntheticLambda10(
    @JvmField val keyboardController: SoftwareKeyboardController?,
    @JvmField val onSubmit: Function0<*>,
    @JvmField val textState: MutableState<*>,
    @JvmField val classId: Int
) : Function0<Unit> {

    override fun invoke() {
        when (classId) {
            0 -> {
                // Blank text does nothing here: the keyboard stays up and nothing is submitted.
                if (!(textState.value as TextFieldValue).annotatedString.text.isBlank()) {
                    val controller = keyboardController
                    // Only a DelegatingSoftwareKeyboardController is expected; any other
                    // implementation makes this cast throw.
                    if (controller != null) {
                        (controller as DelegatingSoftwareKeyboardController).hide()
                    }
                    onSubmit.invoke()
                }
            }
            else -> {
                if (ProfileWizardKt.normalizedRecoveryEmail((textState.value as TextFieldValue).annotatedString.text)
                    != null
                ) {
                    val controller = keyboardController
                    if (controller != null) {
                        (controller as DelegatingSoftwareKeyboardController).hide()
                    }
                }
                // Runs whether or not the e-mail is valid. Only hiding the keyboard depends on it.
                onSubmit.invoke()
            }
        }
    }
}
