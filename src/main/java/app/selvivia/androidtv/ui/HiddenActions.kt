/*
 * Wraps one callback, hide, which takes a single String argument.
 */
package app.selvivia.androidtv.ui

data class HiddenActions(val hide: (String) -> Unit)
