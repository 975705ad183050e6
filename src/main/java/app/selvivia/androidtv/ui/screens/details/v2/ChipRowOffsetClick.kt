package app.selvivia.androidtv.ui.screens.details.v2

// Forwards a chip click to the row, offset by the number of items placed before it.
internal class ChipRowOffsetClick(private val row: ChipRow?, private val items: List<*>) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        // Skips past the earlier items, so with 3 of them chip 0 reports the name at 3. A null row
        // drops the click.
        row?.onClick?.invoke(row.names[items.size + index])
    }
}
