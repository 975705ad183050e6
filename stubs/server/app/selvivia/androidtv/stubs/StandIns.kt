// Starts and stops the test stand-in servers together: the backend (with the update server and
// YouTube's player API on the same port) and one addon server. Test scope only.
//   @get:Rule val standIns = StandIns()          // JUnit rule, or
//   StandIns().start().use { s -> ... s.backendUrl ... }
package app.selvivia.androidtv.stubs

import java.io.Closeable
import org.junit.rules.ExternalResource

class StandIns : ExternalResource(), Closeable {
    val addon = AddonStandIn()
    val backend = BackendStandIn { addon.url }

    val backendUrl: String get() = backend.url
    val addonUrl: String get() = addon.url

    /** Starts both and points the app at the backend: every *.example host goes to [backendUrl]. */
    fun start(): StandIns = apply {
        addon.start()
        backend.start()
        System.setProperty(PROPERTY, backendUrl)
    }

    override fun close() {
        System.clearProperty(PROPERTY)
        // MockWebServer gives up after 5 s when an app request is still open; its socket is closed by then.
        runCatching { backend.close() }
        runCatching { addon.close() }
    }

    override fun before() { start() }

    override fun after() = close()

    companion object {
        /** The app's one setting: its OkHttp clients rewrite every *.example host to this URL. */
        const val PROPERTY = "selvivia.backend.url"
    }
}
