package app.selvivia.androidtv.playback.trailer

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

// Hand-off of a trailer to the YouTube app (moved out of the R8-merged androidx/core/os/BundleKt.kt).

/** Opens the video in whatever handles YouTube watch links. */
fun watchIntent(videoId: String): Intent =
    Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=$videoId"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

/**
 * Package of the app that would open [videoId]'s watch link, "chooser" when the system would ask,
 * or null when nothing can play it.
 */
fun youTubeHandler(appContext: Context, videoId: String): String? {
    // MATCH_DEFAULT_ONLY limits the match to activities that accept the default category,
    // as startActivity requires.
    val packageName = appContext.packageManager
        .resolveActivity(watchIntent(videoId), PackageManager.MATCH_DEFAULT_ONLY)
        ?.activityInfo?.packageName ?: return null
    // Stub handlers cannot actually play the video
    if (packageName.endsWith(".frameworkpackagestubs")) return null
    // A match in the "android" package means the system resolver would ask the user, which
    // is reported as "chooser".
    return if (packageName == "android") "chooser" else packageName
}
