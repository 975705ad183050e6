package app.selvivia.androidtv.ui.screens.grid

import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.utils.AppLog

/**
 * Auto-land for a solo catalog: focus its grid once, as soon as it has items or the hub is
 * resolved (`gridHubDef != null`). A resolved hub with no entries still lands.
 */
internal suspend fun autoLandGrid(
  soloCatalog: Boolean,
  displayedItems: List<Any?>,
  state: GridScreenUiState,
  autoLanded: MutableState<Boolean>,
  landPending: MutableState<Boolean>,
  gridActive: MutableState<Boolean>,
) {
  // Both flags are set before the suspending focusGrid call, so a re-run while it is suspended
  // sees autoLanded and never lands twice.
  if (soloCatalog && !autoLanded.value && (displayedItems.isNotEmpty() || state.gridHubDef != null)) {
    autoLanded.value = true
    landPending.value = true
    AppLog.w(
      "GridScreen",
      "auto-land: focusGrid items=${displayedItems.size} hub=${state.gridHubDef != null}",
      null,
    )
    focusGrid(displayedItems, state, gridActive)
  }
}
