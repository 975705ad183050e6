package app.selvivia.androidtv.playback.trailer

import android.content.ComponentName
import android.content.IntentFilter
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.TrailerPlayer
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import app.selvivia.androidtv.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The trailer embed in YouTube-app mode: the backend's trailer video is handed to the YouTube app and reported. */
@RunWith(RobolectricTestRunner::class)
class TrailerHandOffTest {
    /**
     * The rule provides the backend whose diagnostics list is read at the end.
     */
    @get:Rule val standIns = StandIns()

    @Test
    fun trailerIsFetchedAndHandedToTheYouTubeApp() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        // The package name is what the diagnostic is expected to report as the handler. The class
        // name only has to exist.
        val youtube = ComponentName("com.google.android.youtube.tv", "Shell")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(youtube)
            // startActivity adds the DEFAULT category to implicit intents, so the filter must list
            // it for this activity to match.
            addIntentFilterForActivity(youtube, IntentFilter("android.intent.action.VIEW").apply {
                addCategory("android.intent.category.DEFAULT"); addDataScheme("https"); addDataAuthority("www.youtube.com", null)
            })
        }
        val c = app.container
        // Completed by onExit, and awaited below as the sign that the hand-off is done.
        val exited = CompletableDeferred<Unit>()
        val scope = CoroutineScope(Dispatchers.Default)
        val engine = TrailerEmbedEngine(
            app, c.trailerService, c.diagnosticReporter,
            PlayerLaunchState(title = "The Lantern Keeper", contentType = "movie", trailerImdbId = "tt9900001"),
            TrailerPlayer.YOUTUBE_APP, scope, onFailure = { error("failed: $it") }, onExit = { exited.complete(Unit) },
        )
        // startAttempt returns without waiting for the hand-off; the awaits below wait for it.
        engine.startAttempt()
        // The waits run on real time: on the main looper, which this runBlocking turns without moving its clock, a
        // delay or timeout never ends (the diagnostic is sent in the background and may still be on its way).
        withContext(Dispatchers.Default) { withTimeout(15_000) { exited.await() } }
        // Cancelled once the engine has exited, so none of its coroutines outlive the test.
        scope.cancel()

        // nextStartedActivity takes the intent the engine started from the shadow's record.
        assertEquals("https://www.youtube.com/watch?v=yt9900001tr", shadowOf(app).nextStartedActivity.dataString)
        // Polls every 20 ms, within 15 seconds, until the first diagnostic shows up.
        withContext(Dispatchers.Default) { withTimeout(15_000) { while (standIns.backend.diagnostics.isEmpty()) kotlinx.coroutines.delay(20) } }
        // single() also fails if more than one report was sent.
        val report = standIns.backend.diagnostics.single()
        assertEquals(JsonPrimitive("trailer_embed"), report["eventType"])
        // getValue throws if the report carries no payload.
        val payload = report.getValue("payload").jsonObject
        assertEquals(JsonPrimitive("youtube_app"), payload["outcome"])
        assertEquals(JsonPrimitive("com.google.android.youtube.tv"), payload["handler"])
    }
}
