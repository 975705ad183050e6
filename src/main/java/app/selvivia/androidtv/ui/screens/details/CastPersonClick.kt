package app.selvivia.androidtv.ui.screens.details

/** Passes the person id of a cast row item, if known, to the given callback. */
private class CastPersonClick(
    private val item: CastRowItem,
    private val onPersonClick: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Each item type carries its own member; the id may be null.
        val id = when (item) {
            is CastRowItem.Director -> item.member.id
            is CastRowItem.Actor -> item.member.id
            is CastRowItem.Producer -> item.member.id
        }
        // With a null id the callback is not called, so the click does nothing.
        id?.let { onPersonClick(it) }
    }
}
