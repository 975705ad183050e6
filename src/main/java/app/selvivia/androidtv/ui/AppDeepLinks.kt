package app.selvivia.androidtv.ui

import android.net.Uri
import app.selvivia.androidtv.domain.model.AppDeepLink

/**
 * Reads an app link: `…/profile/{profileId}` names a profile; `…/{type}/{id}[/{videoId}]` names
 * content. The host counts as the first segment for custom-scheme links. Anything else gives null.
 */
fun Uri.toAppDeepLink(): AppDeepLink? {
    val segments = (if (scheme == "http" || scheme == "https") emptyList() else listOfNotNull(host)) + pathSegments
    return when {
        segments.size == 2 && segments[0] == "profile" -> AppDeepLink.ProfileScoped(segments[1])
        segments.size in 2..3 -> AppDeepLink.PublicContent(segments[0], segments[1], segments.getOrNull(2))
        else -> null
    }
}
