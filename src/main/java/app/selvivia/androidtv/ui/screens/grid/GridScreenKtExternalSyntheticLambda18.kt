/*
 * Replays GridScreenContent as a recomposition callback, using eleven captured values and the
 * composer passed as the first argument. The second argument is not read, and the result is always
 * Unit.
 */
package app.selvivia.androidtv.ui.screens.grid

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack

import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget

class GridScreenKtExternalSyntheticLambda18(
    @JvmField val text: String,
    @JvmField val uiState: GridScreenUiState,
    @JvmField val viewModel: GridScreenViewModel,
    @JvmField val flag: Boolean,
    @JvmField val action: Function3<*, *, *, *>,
    @JvmField val callback: Function1<*, *>,
    @JvmField val syncSettings: ProviderSyncSettings,
    @JvmField val action1: Function3<*, *, *, *>,
    @JvmField val layoutTarget: LayoutSettingsTarget,
    @JvmField val flag1: Boolean,
    @JvmField val focusViewModel: FocusStateViewModel,
    @JvmField val changed: Int,
    @JvmField val changed1: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        val composer = obj as GapComposer
        // The first changed word gets its lowest bit forced on with "or 1" before
        // Stack.updateChangedFlags. The second word is passed through as captured.
        val updateChangedFlags = Stack.updateChangedFlags(changed or 1)
        val updateChangedFlags1 = Stack.updateChangedFlags(changed1)
        GridScreenKt.GridScreenContent(
            text, uiState, viewModel, flag, action, callback, syncSettings, action1, layoutTarget, flag1,
            focusViewModel, composer, updateChangedFlags, updateChangedFlags1
        )
        return Unit
    }
}
