/*
 * Stores every argument of a BoardScreen call, together with two changed-flag words and the
 * default flags, so the screen can be called again with identical inputs. Each call of this object
 * reuses the stored values and differs only in the composer it is handed.
 */
package app.selvivia.androidtv.ui.screens.board

import androidx.compose.runtime.Composable
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.LibraryViewModel
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget
import app.selvivia.androidtv.ui.screens.hub.BoardEnvelope
import app.selvivia.androidtv.ui.screens.hub.HubFocusKey
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel

// Restart block that re-invokes BoardScreen with the captured arguments on recomposition.
class BoardScreenComposable(
    private val profile: Profile,
    private val rowContent: (
        row: BoardRow,
        paletteOverride: app.selvivia.androidtv.ui.components.RowPaletteOverride?,
        pageSize: Int,
    ) -> Unit,
    private val onFocus: (HeroItem) -> Unit,
    private val headerContent: (@Composable (Any?) -> Unit)?,
    private val modifier: Modifier,
    private val focusStateModel: FocusStateViewModel,
    private val libraryModel: LibraryViewModel,
    private val settingsModel: SettingsViewModel,
    private val customScreenId: Int?,
    private val envelope: BoardEnvelope?,
    private val hubFocusKey: HubFocusKey?,
    private val showChipBand: Boolean,
    private val title: String?,
    private val subtitle: String?,
    private val showMediaFilterChips: Boolean,
    private val layoutTarget: LayoutSettingsTarget,
    private val changedFlags: Int,
    private val changedFlagsHigh: Int,
    private val defaultFlags: Int,
) : Function2<GapComposer, Int, Unit> {
  /**
   * The flags parameter is never read; only the composer from this call is forwarded.
   */
  override operator fun invoke(composer: GapComposer, flags: Int) {
    // The first changed-flags word gets its low bit set before going through
    // Stack.updateChangedFlags. The second word goes through that function as stored, and
    // defaultFlags is passed unchanged.
    BoardScreen(profile, rowContent, onFocus, headerContent, modifier, focusStateModel, libraryModel,
        settingsModel, customScreenId, envelope, hubFocusKey, showChipBand, title, subtitle,
        showMediaFilterChips, layoutTarget, composer, Stack.updateChangedFlags(changedFlags or 1),
        Stack.updateChangedFlags(changedFlagsHigh), defaultFlags)
  }
}
