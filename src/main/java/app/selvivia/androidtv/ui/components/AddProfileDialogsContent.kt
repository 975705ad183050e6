/*
 * Shows the add-profile flow in one centered modal and swaps its content by step: a choice screen
 * that opens a file or picks manual entry, or a key-entry screen that submits text.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource

import app.selvivia.androidtv.R

@Composable
fun AddProfileFlowModal(
    step: AddProfileStep,
    onSelect: (AddProfileChoice) -> Unit,
    onChoice: () -> Unit,
    onSubmit: (String) -> Unit,
    loading: Boolean,
    hint: String,
    onBack: () -> Unit,
) {
    // Shared by both steps so the modal's first control takes focus
    val modalKeyRequester = remember { FocusRequester() }
    // Dismissing the modal calls onBack, the same callback the choice screen's cancel uses.
    GlassCenteredModal(
        onDismiss = onBack,
        initialFocus = modalKeyRequester,
    ) {
        when (step) {
            // Manual entry goes through onSelect with AddProfileChoice.Manual, while the file
            // option calls onChoice with no argument.
            AddProfileStep.Choice ->
                AddProfileChoiceContent(
                    onOpenFile = onChoice,
                    onManual = { onSelect(AddProfileChoice.Manual) },
                    onCancel = onBack,
                    initialFocusRequester = modalKeyRequester,
                )

            // The hint is shown as the error text, and only this step uses onSubmit and loading.
            AddProfileStep.ImportFile ->
                ProfileKeyEntryContent(
                    title = stringResource(R.string.profiles_import_title),
                    helper = stringResource(R.string.profiles_import_subtitle),
                    onSubmit = onSubmit,
                    loading = loading,
                    error = hint,
                    initialFocusRequester = modalKeyRequester,
                )
        }
    }
}
