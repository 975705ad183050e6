package app.selvivia.androidtv.ui.screens.details.v2

// Passes the item at the clicked index to the action.
internal class ListItemForwarder(private val action: (String) -> Unit, private val items: List<String>) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        // An index outside items throws IndexOutOfBoundsException, so callers must pass a valid
        // position.
        action.invoke(items[index])
    }
}
