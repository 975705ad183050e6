// The test host's Application under Robolectric, for the tests and the start harness.
package app.selvivia.androidtv.harness

import android.app.Application
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplication

/**
 * The Application under Robolectric (robolectric.properties registers it): when a test's Application terminates, the
 * main looper runs what was posted to it, until nothing more comes for a moment, before Robolectric drops its queue
 * for the next test. A device's main looper never drops a task. Here a coroutine resumed onto the main thread in a
 * test's last moments would never run, and one that a DataStore's lock was handed to would hold it for good: every
 * later collector of that store, in every later test, would see its first value and no update.
 */
@Implements(Application::class)
class TestHostApplication : ShadowApplication() {
    @Implementation protected fun onTerminate() {
        val main = shadowOf(Looper.getMainLooper())
        var quiet = 0
        var turns = 0
        while (quiet < 5 && turns++ < 200) {
            main.idle()
            Thread.sleep(10)
            if (main.isIdle) quiet++ else quiet = 0
        }
    }
}
