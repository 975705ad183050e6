/*
 * Wraps a screen's content in the navigation drawer and handles two remote gestures for it. A
 * Select held down that the focused content does not use opens the drawer menu. Back at the root
 * either exits at once or, with the exit-confirmation setting on, needs a second press within 2000
 * ms. Any key other than Back cancels a pending first press.
 */
package app.selvivia.androidtv.ui.shell

import android.app.Activity
import android.os.SystemClock
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.LocalProfileSettings
import app.selvivia.androidtv.ui.components.LocalGlassToast

@Composable
fun AppShell(
    selectedTopLevelRoute: String,
    onSelectTopLevelRoute: (String) -> Unit,
    profile: Profile,
    destinations: List<NavDestination>,
    menuEnabled: Boolean,
    canGoBack: Boolean,
    forceDrawerActions: Boolean,
    content: @Composable () -> Unit,
) {
  val activity = LocalContext.current as Activity
  val menuState = remember { mutableStateOf(false) }
  var menuOpen by menuState
  val showExitConfirmation = LocalProfileSettings.current.showExitConfirmation
  val glassToast = LocalGlassToast.current
  val exitHint = stringResource(R.string.exit_press_back_again)
  // Uptime in milliseconds of the last unconfirmed Back press; 0 means none is pending.
  val lastBackPressAt = remember { mutableStateOf(0L) }
  val resetBackPress: () -> Unit = { lastBackPressAt.value = 0L }
  val exitApp: () -> Unit = {
      lastBackPressAt.value = 0L
      activity.finish()
  }
  // While canGoBack is true, this handler takes Back and only closes the menu; otherwise it is
  // disabled.
  BackHandler(enabled = canGoBack) {
      menuOpen = false
  }
  val shellModifier = Modifier
      .fillMaxSize()
      .onPreviewKeyEvent { event ->
          // Any key other than Back breaks the double-press exit sequence.
          if (event.key != Key.Back) {
              resetBackPress()
          }
          // Returning false lets every key travel on to the content, so this step only watches
          // keys.
          false
      }
      .composed {
          // After the focused content: a held Select the content takes for itself (a poster's menu) stays its own.
          Modifier.onKeyEvent { event ->
              if (menuEnabled &&
                  event.type == KeyEventType.KeyDown &&
                  event.key == Key.DirectionCenter &&
                  event.nativeKeyEvent.isLongPress
              ) {
                  // Consuming the long press keeps any handler further up from acting on the same
                  // Select.
                  menuOpen = true
                  true
              } else {
                  false
              }
          }
      }
  val onRootBack: () -> Unit = {
      if (showExitConfirmation) {
          // uptimeMillis does not jump when the wall clock is changed, so the gap between presses
          // stays correct.
          val nowMs = SystemClock.uptimeMillis()
          // Example: a press at 10000 stores 10000 and shows the hint. A press at 11500 (gap 1500)
          // then exits, while a press at 12500 (gap 2500) only starts a new wait.
          if (nowMs - lastBackPressAt.value <= 2000L) {
              exitApp()
          } else {
              lastBackPressAt.value = nowMs
              glassToast.show(exitHint)
          }
      } else {
          exitApp()
      }
  }
  StremioNavigationDrawer(
      selectedTopLevelRoute,
      onSelectTopLevelRoute,
      profile,
      destinations,
      shellModifier,
      menuOpen,
      { menuOpen = false },
      canGoBack,
      forceDrawerActions || !menuEnabled,
      onRootBack,
  ) {
      content()
  }
}
