package app.selvivia.androidtv.ui.components

import androidx.compose.ui.graphics.Color
import app.selvivia.androidtv.ui.theme.GlassTokens

/** Colours shared by the centred dialogs (PIN, update, exit, splash notices, layout settings). */
object ModalDefaults {
    /** The dialog card behind the content. */
    val dialogBackgroundColor = Color(0xFF1C1B1F)

    /** An option row at rest, and focused. */
    val containerColor = GlassTokens.FieldFill

    fun getFocusedContainerColor(): Color = Color.White

    fun getTextColor(): Color = GlassTokens.RowText

    fun getFocusedTextColor(): Color = GlassTokens.OnAccent
}
