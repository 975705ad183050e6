package app.selvivia.androidtv.network

/** Result of HEAD /sync/{key}: the server's Last-Modified value, null when it sent none. */
data class ProfileCheckResult(val lastModified: String?)
