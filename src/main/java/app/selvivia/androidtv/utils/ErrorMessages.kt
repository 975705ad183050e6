package app.selvivia.androidtv.utils

/** "[prefix]: message" for a failure, or just [prefix] when the failure carries no message. */
fun errorMessage(prefix: String, error: Throwable): String =
    error.message?.takeIf { it.isNotBlank() }?.let { "$prefix: $it" } ?: prefix
