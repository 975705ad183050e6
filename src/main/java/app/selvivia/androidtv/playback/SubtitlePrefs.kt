/*
 * Immutable holder of two strings and a flag, compared by value.
 */
package app.selvivia.androidtv.playback

data class SubtitlePrefs(val preferred: String, val secondary: String, val foreignAudioOnly: Boolean)
