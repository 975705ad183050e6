/*
 * Runs one of two actions by classId over three untyped captured values and a flag. Id 0 puts a
 * start action behind the RECORD_AUDIO permission, and any other id computes a pixel width.
 */
package app.selvivia.androidtv.ui.screens.search

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.View

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.core.content.ContextCompat

class VoiceSearchLambda5(
  private val classId: Int,
  private val first: Any?,
  private val second: Any?,
  private val third: Any?,
  private val flag: Boolean,
) : () -> Any? {
  /**
   * The width branch returns a Float; for example, a 1920 px view with 100 dp at density 1.5 gives
   * 150 px, so the result is 1770f.
   */
  override fun invoke(): Any? =
      when (classId) {
        0 -> run {
        // With the flag off nothing happens; with permission granted, second runs at once,
        // otherwise third asks the user through the launcher.
        if (!flag) Unit else {
                            if (ContextCompat.checkSelfPermission(
                                    first as Context,
                                    Manifest.permission.RECORD_AUDIO
                                ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                // Permission already granted: run the start action directly.
                                (second as () -> Unit)()
                            } else {
                                @Suppress("UNCHECKED_CAST")
                                (third as ManagedActivityResultLauncher<String, Boolean>)
                                    .launch(Manifest.permission.RECORD_AUDIO)
                            }
                        }
      }
        else -> {
                    // View width minus the Dp value in pixels; 0 when the flag is off.
                    if (flag) {
                        (first as View).width -
                            (second as Density).run { (third as State<Dp>).value.toPx() }
                    } else 0f
                }
      }
}
