package app.selvivia.androidtv.domain.model

/**
 * Where the player's status line (clock and end time) shows. [id] is the value stored in
 * ProfileSettings.playerStatusLine.
 */
enum class StatusLinePosition(val id: String) {
    OFF("off"),
    TOP_RIGHT("top"),
    BOTTOM_RIGHT("bottom");

    companion object {
        /** The position stored under [id]; an unknown id shows the line at the top. */
        fun fromId(id: String?): StatusLinePosition = entries.firstOrNull { it.id == id } ?: TOP_RIGHT
    }
}
