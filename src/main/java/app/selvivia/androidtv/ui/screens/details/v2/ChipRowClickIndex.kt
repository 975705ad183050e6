package app.selvivia.androidtv.ui.screens.details.v2

// Forwards a chip click to the row.
internal class ChipRowClickIndex(private val row: ChipRow?) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        // A null row or a null onClick drops the click silently.
        row?.onClick?.invoke(index)
    }
}
