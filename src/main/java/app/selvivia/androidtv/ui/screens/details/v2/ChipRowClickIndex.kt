package app.selvivia.androidtv.ui.screens.details.v2

// Forwards a chip click to the row.
internal class ChipRowClickIndex(private val row: ChipRow?) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        // The row's handler takes the chip's name. A null row drops the click silently.
        row?.onClick?.invoke(row.names[index])
    }
}
