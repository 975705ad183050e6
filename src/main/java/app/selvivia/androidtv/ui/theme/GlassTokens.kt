package app.selvivia.androidtv.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * One vocabulary for glass surfaces: drawers, detail cards, the resume
 * banner, and focus/button primitives.
 */
object GlassTokens {
    // -- Surfaces
    val FrostedFill = Color(0xFF121114).copy(alpha = 0.55f)
    val MinimalFill = Color(0xFF121114).copy(alpha = 0.6f)
    /** Drawers use a more opaque fill than cards. */
    val DrawerMinimalFill = Color(0xFF121114).copy(alpha = 0.9f)
    val Hairline = Color.White.copy(alpha = 0.14f)
    val HairlineWidth = 1.dp

    /** Top inset highlight - the "catches light from above" edge of glass. */
    val InsetHighlight = Color.White.copy(alpha = 0.08f)
    /**
     * Kept larger than RowRadius (14 vs 8) so rows nest inside the panel's curve.
     */
    val PanelRadius = 14.dp
    /** Nested rounded rows (drawer rows) tuck under the panel radius. */
    val RowRadius = 8.dp
    val DrawerWidth = 320.dp

    // -- Accent use
    /** Content drawn on the accent fill. */
    val OnAccent = Color(0xFF151515)

    // -- Focus language
    val FocusRing = Color.White.copy(alpha = 0.3f)
    /** Focus ring is a 1px inset ring (lives inside the element's bounds);
     *  the 2px outline must fit inside the container's own overflow room -
     *  see [FocusRingRoom]. */
    val FocusRingWidth = 1.dp
    /**
     * FocusRingRoom equals this, so widening the outline also widens the top room every popup list
     * must reserve.
     */
    val FocusOutlineWidth = 2.dp
    /** Vertical room every popup list container must reserve between its
     *  first row's top edge and its clip (e.g. `PaddingValues(top = 2.dp)`)
     *  so the 2px outline fits inside the overflow instead of getting
     *  sliced flat. */
    val FocusRingRoom = FocusOutlineWidth
    /** Active row fill. */
    val ActiveFill = Color(0xFF1F1F1F)
    val UnselectedCircle = Color.White.copy(alpha = 0.3f)

    // -- Scrim
    /** Every drawer scrim starts at this floor. */
    val ScrimStart = Color.Black.copy(alpha = 0.5f)

    // -- Type ramp + spacing
    val DrawerVerticalPadding = 32.dp
    val DrawerHorizontalPadding = 24.dp
    val RowVerticalPadding = 10.dp
    val RowHorizontalPadding = 13.dp
    /**
     * Tied to RowRadius: changing the row corner radius also changes the spacing between rows (8
     * now).
     */
    val RowGap = RowRadius
    /** Value-entry field box fill. */
    val FieldFill = Color.White.copy(alpha = 0.1f)

    // -- Text on glass
    val RowText = Color.White.copy(alpha = 0.82f)
    /**
     * Text alphas rank by emphasis: row 0.82, body 0.65, subtitle 0.55, breadcrumb 0.45, section
     * 0.4, disabled 0.35.
     */
    val SubtitleText = Color.White.copy(alpha = 0.55f)
    val SectionText = Color.White.copy(alpha = 0.4f)
    val BreadcrumbText = Color.White.copy(alpha = 0.45f)
    val DisabledText = Color.White.copy(alpha = 0.35f)

    // -- Centered detail card
    val CardWidth = 380.dp
    val CardPadding = 28.dp
    val BodyText = Color.White.copy(alpha = 0.65f)
    /** Ghost buttons inside a card: a real border, lighter than the panel hairline. */
    val GhostBorder = Color.White.copy(alpha = 0.22f)
    /** Centered card scrims. */
    val CardScrimFrosted = Color.Black.copy(alpha = 0.55f)
    /**
     * Minimal cards get a darker scrim than frosted ones (0.65 vs 0.55).
     */
    val CardScrimMinimal = Color.Black.copy(alpha = 0.65f)

    // -- Resume banner
    val BannerFrostedFill = Color(0xFF121114).copy(alpha = 0.6f)
    val BannerWidth = 540.dp
    val BannerBottomMargin = 40.dp
    val BannerRadius = 12.dp
    val BannerScrim = Color.Black.copy(alpha = 0.35f)
    val BannerVerticalPadding = 16.dp
    val BannerHorizontalPadding = 20.dp
    /**
     * Tied to BannerVerticalPadding, so the gap between banner items follows the banner's vertical
     * padding (16 now).
     */
    val BannerItemGap = BannerVerticalPadding
    val BannerIconSize = 36.dp
    val BannerIconFill = Color.White.copy(alpha = 0.1f)
    val BannerIconBorder = Color.White.copy(alpha = 0.35f)
    val BannerDetailText = Color.White.copy(alpha = 0.6f)

    // -- Button pill shape
    val PillHorizontalPadding = 22.dp
    val PillVerticalPadding = 9.dp
}
