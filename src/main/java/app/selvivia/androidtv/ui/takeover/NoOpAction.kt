/*
 * A single shared callback that does nothing when invoked and returns Unit.
 */
package app.selvivia.androidtv.ui.takeover

private data object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
