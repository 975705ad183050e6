package app.selvivia.androidtv.utils

import android.os.Build
import android.webkit.WebView

/**
 * Platform details gathered as plain helpers and a fixed lookup table.
 */

/** Network transport ids paired with readable names. Entries follow the listed name order, not ascending id order. */
val transportNames: List<Pair<Int, String>> = listOf(
    1 to "wifi",
    3 to "ethernet",
    0 to "cellular",
    4 to "vpn",
    2 to "bluetooth",
)

/**
 * Returns null below API 26, when no WebView package is reported, or on any exception.
 */
fun webViewPackageLabel(): String? = try {
    // WebView.getCurrentWebViewPackage exists only from API 26.
    if (Build.VERSION.SDK_INT >= 26) {
        // A null versionName is concatenated as the text "null".
        WebView.getCurrentWebViewPackage()?.let { it.packageName + " " + it.versionName }
    } else null
} catch (e: Exception) {
    null
}
