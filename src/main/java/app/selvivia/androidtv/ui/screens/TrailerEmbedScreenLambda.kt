/*
 * Creates and tears down an embedded YouTube IFrame player view for a Compose AndroidView, with
 * classId choosing the role: 0 acts as the factory and takes a Context, and any other value acts
 * as the release callback and takes the View. The factory inflates the player and turns off focus
 * on it and its WebView. It wires the engine's session into the WebView client and the event
 * listener, and it registers the view and a resume observer on the lifecycle. The engine's
 * resumeObserver field is state shared by both roles, so that one factory call's observer is
 * removed by the next factory call or by release.
 */
package app.selvivia.androidtv.ui.screens

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import app.selvivia.androidtv.R
import app.selvivia.androidtv.playback.trailer.TrailerEmbedEngine
import app.selvivia.androidtv.playback.trailer.PlayerEventListener
import app.selvivia.androidtv.playback.trailer.PlayerWebViewClient

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

/** Монтирование IFrame-плеера trailer-embed в [androidx.compose.ui.viewinterop.AndroidView]. */
internal class TrailerEmbedScreenLambda(
    private val engine: TrailerEmbedEngine,
    private val lifecycle: Lifecycle,
    private val classId: Int,
) : kotlin.jvm.functions.Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        // Example: an instance built with classId 1 ignores the factory branch and treats its
        // argument as the view to release.
        return when(this.classId) {
            0 -> {
                val context = arg as Context
                val facade = this.lifecycle
                val player = this.engine

                val session = player.session
                val playerView = LayoutInflater.from(context).inflate(R.layout.trailer_embed_player, null) as YouTubePlayerView
                playerView.setLayoutParams(ViewGroup.LayoutParams(-1, -1))

                with (player) {
                    playerView.isFocusable = false
                    playerView.setFocusableInTouchMode(false)
                    // FOCUS_BLOCK_DESCENDANTS: the embedded player never takes D-pad focus
                    playerView.setDescendantFocusability(393216)
                    playerView.setBackgroundColor(android.graphics.Color.BLACK)
                    
                    // findWebView may return null; then no custom WebViewClient is installed and
                    // the captions callback below does nothing.
                    val view: WebView? = playerView.findWebView()
                    if (view != null) {
                        view.setBackgroundColor(android.graphics.Color.BLACK)
                        view.isFocusable = false
                        view.setFocusableInTouchMode(false)

                        val webClient = PlayerWebViewClient(session, player)
                        view.setWebViewClient(webClient)
                    }

                    // The player view itself observes the host lifecycle; release removes it
                    // before freeing the player.
                    facade.addObserver(playerView)
                    
                    // Dropping the previous observer first keeps repeated factory calls from
                    // stacking several observers that would each call resumeIfPendingForResume.
                    var observer: LifecycleEventObserver? = player.resumeObserver
                    if (observer != null) {
                        facade.removeObserver(observer)
                    }
                    
                    // Only ON_RESUME reaches the engine, which decides whether a resume is
                    // actually pending.
                    observer = LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_RESUME) {
                            player.resumeIfPendingForResume()
                        }
                    }
                    facade.addObserver(observer)
                    player.resumeObserver = observer

                    // controls(0) hides the IFrame player's own on-screen controls.
                    val playerOptions = IFramePlayerOptions.Builder().controls(0).build()

                    // Captions are kept off through the IFrame API once the player is ready.
                    val listener = PlayerEventListener(session, { view?.evaluateJavascript(CAPTIONS_OFF_JS, null) }, player)
                    
                    // Passes false for the library's network-event handling.
                    playerView.initialize(listener, false, playerOptions)
                }

                playerView
            }
            else -> {
                val view = arg as View
                val lifecycle = this.lifecycle
                val engine = this.engine
                
                // The field is cleared after removal so the next factory call finds no stale
                // observer to remove.
                val previousObserver = engine.resumeObserver
                if (previousObserver != null) {
                    lifecycle.removeObserver(previousObserver)
                }
                engine.resumeObserver = null

                // Any view that is not a YouTubePlayerView skips this step; a player view is
                // detached from the lifecycle before release so it gets no further events.
                val frame = view as? YouTubePlayerView
                if (frame != null) {
                    lifecycle.removeObserver(frame)
                    frame.release()
                }
                // Unit is returned because the Function1 contract needs a value.
                Unit
            }
        }
    }
}
