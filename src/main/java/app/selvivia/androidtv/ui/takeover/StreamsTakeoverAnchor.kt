/*
 * Holds an optional list of keys that starts as null.
 */
package app.selvivia.androidtv.ui.takeover

internal class StreamsTakeoverAnchor {
    var keys: List<Any>? = null
}
