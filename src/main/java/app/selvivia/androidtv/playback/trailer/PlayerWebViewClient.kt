/*
 * Hooks into the WebView that hosts the trailer player and feeds a lost renderer back into
 * TrailerEmbedEngine.fail for the one EmbedSession it was built with.
 */
package app.selvivia.androidtv.playback.trailer

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import app.selvivia.androidtv.utils.AppLog

/**
 * Logs navigations in the trailer WebView and ends the attempt when its
 * renderer is lost.
 */
internal class PlayerWebViewClient(
    private val session: EmbedSession,
    private val engine: TrailerEmbedEngine,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean {
        val url = request.url.toString()
        AppLog.w(TrailerEmbedEngine.LOG_TAG, "navigation mainFrame=${request.isForMainFrame} $url", null)
        // Returning false lets the WebView load every URL itself, so navigation is only logged,
        // never blocked.
        return false
    }

    override fun onRenderProcessGone(
        view: WebView,
        detail: RenderProcessGoneDetail,
    ): Boolean {
        // With handOffVideo null, this failure never offers the YouTube app.
        view.post { engine.fail(session, "webview_gone", "renderer lost (didCrash=${detail.didCrash()})", handOffVideo = null) }
        // Returning true tells the WebView the app handled the lost renderer, so the app process
        // is not killed with it.
        return true
    }
}
