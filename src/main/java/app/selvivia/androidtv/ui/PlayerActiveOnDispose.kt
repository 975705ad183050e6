/*
 * Sets the view model's player-active flag to false when the Compose effect that returns it is
 * disposed.
 */
package app.selvivia.androidtv.ui

import androidx.compose.runtime.DisposableEffectResult

class PlayerActiveOnDispose(
  private val appViewModel: AppViewModel,
) : DisposableEffectResult {
  override fun dispose() {
    appViewModel.isPlayerActive = false
  }
}
