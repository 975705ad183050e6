/*
 * Hosts the Compose UI and screens every key event before the view tree sees it. Media seek keys
 * are rewritten as D-pad left/right. A focusedChild IllegalStateException on the player screen is
 * swallowed and turned into a recovery request published through ScreenTracker. While that request
 * is pending, every key is consumed, and if the player has not recovered within 500 ms a single
 * recreate() is posted. Deep-link URIs from the launch intent and later intents are held in
 * _pendingDeepLink. onStart and onStop use the same AppViewModel to start and stop polling and
 * syncing as the app enters and leaves the foreground.
 */
package app.selvivia.androidtv

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope

import app.selvivia.androidtv.ui.AppViewModel
import app.selvivia.androidtv.ui.SelviViaContainerViewModelFactory
import app.selvivia.androidtv.ui.checkAppUpdate
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.ScreenTracker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class MainActivity : ComponentActivity() {

    // Deep link pendiente
    val _pendingDeepLink = MutableStateFlow<Uri?>(null)

    override fun dispatchKeyEvent(event: android.view.KeyEvent): Boolean {
        // Map media seek keys to D-pad left/right.
        val remapped = when (event.keyCode) {
            89            -> KeyEvent.KEYCODE_DPAD_LEFT   // MEDIA_REWIND → LEFT
            90, 272       -> KeyEvent.KEYCODE_DPAD_RIGHT  // MEDIA_FAST_FORWARD / MEDIA_SKIP_FORWARD → RIGHT
            273           -> KeyEvent.KEYCODE_DPAD_LEFT   // MEDIA_SKIP_BACKWARD → LEFT
            else          -> null
        }
        // The copy keeps every field but the key code, so a rewind down event with repeat count 2
        // becomes a DPAD_LEFT down event with the same timing, repeat count and source.
        val dispatched = if (remapped != null) {
            KeyEvent(event.downTime, event.eventTime, event.action, remapped,
                     event.repeatCount, event.metaState, event.deviceId, event.scanCode,
                     event.flags, event.source)
        } else event

        // Block all input while focus recovery is pending.
        if (ScreenTracker.recoveryPending) {
            // Recovery applies only to the player screen, so leaving it clears both flags, though
            // this key is still swallowed by the return below.
            if (ScreenTracker.currentScreen != "player") {
                ScreenTracker.recoveryPending = false
                ScreenTracker.recreatePosted = false
            } else if (System.currentTimeMillis() - ScreenTracker.recoveryRequestTime > 500 && !ScreenTracker.recreatePosted) {
                // Recovery didn't happen in 500ms — fall back to recreate()
                ScreenTracker.recreatePosted = true
                AppLog.w("MainActivity", "Focus recovery timed out, posting recreate()", null)
                // Posted so recreate() runs after this dispatch returns; recreatePosted limits it
                // to one post per recovery.
                window.decorView.post { recreate() }
            }
            // Returning true marks the key as handled, so no input reaches the UI until the flags
            // are cleared.
            return true
        }
        return try {
            super.dispatchKeyEvent(dispatched)
        } catch (e: IllegalStateException) {
            // Only the focusedChild failure on the player is absorbed; any other
            // IllegalStateException propagates.
            if (e.message?.contains("focusedChild") == true && ScreenTracker.currentScreen == "player") {
                AppLog.w("MainActivity", "Focus crash caught, requesting recovery: ${e.message}", null)
                ScreenTracker.recoveryPending = true
                ScreenTracker.recoveryRequestTime = System.currentTimeMillis()
                // Collectors of recoveryEpoch see the bump, and recoveryRequestedAtEpoch records
                // which bump belongs to this request.
                ScreenTracker.recoveryEpoch.update { it + 1 }
                ScreenTracker.recoveryRequestedAtEpoch = ScreenTracker.recoveryEpoch.value
                (application as SelviViaApplication).container.diagnosticReporter.report(
                    "focus_crash_recovery", JsonObject(mapOf(
                        "original_key_code" to JsonPrimitive(event.keyCode),
                        "dispatched_key_code" to JsonPrimitive(dispatched.keyCode),
                        "key_action" to JsonPrimitive(dispatched.action),
                        "repeat_count" to JsonPrimitive(dispatched.repeatCount),
                    )),
                    null
                )
                // The key that triggered the crash counts as consumed.
                true
            } else {
                throw e
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Capturar deep link pendiente
        _pendingDeepLink.value = intent?.data
        // The activity is passed in so the root can read _pendingDeepLink.
        setContent { MainActivityRoot(this) }
    }

    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        // Activity ya existe: guardar como pendiente
        val uri = intent.data
        // Replaces any deep link that has not yet been consumed.
        _pendingDeepLink.value = uri
    }

    override fun onStart() {
        super.onStart()
        val activity = this
        // The provider returns the instance cached for this activity, so onStop reaches the same
        // pollingJob that is started here.
        val vm = ViewModelProvider(activity, SelviViaContainerViewModelFactory(application))[AppViewModel::class.java]

        // Re-sync cuando la app vuelve al foreground.
        // NO se llama si el player sigue activo.
        if (!vm.isPlayerActive) {
            vm.launchActiveProfileSync("foreground_sync")
        }
        // Polling restarts on every return to the foreground, even while the player is active.
        vm.startPolling()
        // Launched in the lifecycle scope, so it is cancelled if the activity is destroyed first.
        lifecycle.coroutineScope.launch { vm.checkAppUpdate() }

        val container = (application as SelviViaApplication).container
        // Runs on the IO dispatcher to keep this initialization off the main thread.
        lifecycle.coroutineScope.launch(Dispatchers.IO) { container.initializeEssentials() }
    }

    override fun onStop() {
        super.onStop()
        val vm = ViewModelProvider(this, SelviViaContainerViewModelFactory(application))[AppViewModel::class.java]
        // Clearing the reference pairs with startPolling in onStart.
        vm.pollingJob?.cancel()
        vm.pollingJob = null
        // Local state is pushed to the server on every stop.
        vm.syncAllToServer()
    }
}
