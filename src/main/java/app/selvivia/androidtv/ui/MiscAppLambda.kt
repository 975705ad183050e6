/*
 * Groups small unrelated callbacks in one Function1, with the branch fixed by classId at
 * construction and applied to whatever argument the caller passes. Branches configure
 * NavOptionsBuilder, supply empty transitions, draw glass overlays, adapt subtitle and track data
 * for media3 and format strings. Branches that only cast their argument and return Unit act as
 * no-op handlers that still reject an argument of the wrong type.
 */
package app.selvivia.androidtv.ui

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.media3.ui.SubtitleView
import app.selvivia.androidtv.domain.model.AgeBucket
import app.selvivia.androidtv.ui.screens.PlayerTrackLambda
import app.selvivia.androidtv.ui.theme.GlassTokens

/**
 * Shared one-argument callbacks for navigation options, transitions, drawing and media tracks.
 */
class MiscAppLambda(val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(s: Any?): Any? {
        val u = Unit
        // Any classId above 28 falls to the last branch, which reads the argument as an AgeBucket
        // and returns its enum name.
        return when (classId) {
            // Removes the player route pattern from the back stack, that entry included.
            0 -> { val b = s as androidx.navigation.NavOptionsBuilder; b.popUpTo("player/{url}/{title}") { inclusive = true }; u }
            1 -> EnterTransition.None
            2 -> ExitTransition.None
            // Combines single-top launching with popping up to the destination whose id is 0.
            3 -> { val o = s as androidx.navigation.NavOptionsBuilder; o.launchSingleTop = true; o.popUpTo(0) }
            4 -> { (s as androidx.navigation.NavOptionsBuilder).launchSingleTop = true; u }
            5 -> { (s as androidx.navigation.NavOptionsBuilder).launchSingleTop = true; u }
            6 -> { val p = s as androidx.navigation.NavOptionsBuilder; p.launchSingleTop = true; p.popUpTo(0) }
            7 -> { val p = s as androidx.navigation.NavOptionsBuilder; p.launchSingleTop = true; p.popUpTo(0) }
            8 -> { val q = s as androidx.navigation.NavOptionsBuilder; q.launchSingleTop = true; q.popUpTo(0) }
            9 -> u
            10 -> { s as Long; u }
            11 -> { s as Int; u }
            12 -> { s as Int; u }
            13 -> s as Int
            // Draws a hairline highlight along the top edge over the content.
            14 -> { val c = s as ContentDrawScope; with(c) { drawContent(); drawRect(GlassTokens.InsetHighlight, Offset(0.0f, GlassTokens.HairlineWidth.toPx()), Size(size.width, GlassTokens.HairlineWidth.toPx())) }; u }
            // Fills the whole draw area with the banner scrim.
            15 -> { (s as androidx.compose.ui.graphics.drawscope.DrawScope).drawRect(GlassTokens.BannerScrim); u }
            16 -> emptyList<Any?>()
            17 -> { s as app.selvivia.androidtv.domain.stremio.Video; u }
            18 -> { s as Int; u }
            19 -> { s as androidx.compose.ui.semantics.SemanticsPropertyReceiver; u }
            // Same hairline overlay as variant 14.
            20 -> { val c = s as ContentDrawScope; with(c) { drawContent(); drawRect(GlassTokens.InsetHighlight, Offset(0.0f, GlassTokens.HairlineWidth.toPx()), Size(size.width, GlassTokens.HairlineWidth.toPx())) }; u }
            // Produces sentence case independent of the device locale, for example "ENGLISH"
            // becomes "English".
            21 -> { val tn = s as String; tn.lowercase(java.util.Locale.ROOT).replaceFirstChar { it.toString().uppercase(java.util.Locale.ROOT) } }
            // Returns Float.MAX_VALUE for every direction.
            22 -> { s as app.selvivia.androidtv.ui.focus.GlideDirection; Float.MAX_VALUE }
            23 -> s as Long
            // Used as a predicate that keeps only subtitles with a URL.
            24 -> (s as app.selvivia.androidtv.domain.stremio.Subtitle).url != null
            // Returns the first capture group, so the regex must define one or groupValues[1]
            // throws.
            25 -> (s as kotlin.text.MatchResult).groupValues[1]
            26 -> SubtitleView(s as android.content.Context)
            27 -> (s as androidx.media3.common.Tracks.Group).mediaTrackGroup.type == 2
            // Walks the group's track indices lazily, filtering and expanding each one through the
            // two PlayerTrackLambda variants bound to the same group.
            28 -> { val g = s as androidx.media3.common.Tracks.Group; (0 until g.length).asSequence().filter(PlayerTrackLambda(g, 0)).flatMap(PlayerTrackLambda(g, 1)) }
            else -> (s as AgeBucket).name
        }
    }
}
