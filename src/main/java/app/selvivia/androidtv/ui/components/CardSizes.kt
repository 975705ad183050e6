package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.border
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** Poster width presets of the "Poster size" setting ([id] as stored in ProfileSettings.posterSize). */
enum class PosterSize(val id: String, val widthDp: Float) {
    SMALL("small", 110f),
    STANDARD("standard", 125f),
    LARGE("large", 140f);

    companion object {
        /** Falls back to STANDARD when no entry has the given id (the lookup R8 merged into TrackShapeWord). */
        fun fromId(id: String?): PosterSize = entries.firstOrNull { it.id == id } ?: STANDARD
    }
}

/** Landscape card width presets of the "Landscape size" setting (ProfileSettings.landscapeSize). */
enum class LandscapeSize(val id: String, val widthDp: Float) {
    SMALL("small", 176f),
    STANDARD("standard", 200f),
    LARGE("large", 224f);

    companion object {
        fun fromId(id: String?): LandscapeSize = entries.firstOrNull { it.id == id } ?: STANDARD
    }
}

/** The faint outline drawn around card artwork. */
fun Modifier.cardHairline(shape: Shape): Modifier = border(0.5.dp, Color.White.copy(alpha = 0.12f), shape)
