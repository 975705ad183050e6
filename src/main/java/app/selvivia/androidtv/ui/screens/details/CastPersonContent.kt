/*
 * Draws one cast card: a 110×145 rounded photo slot, then the person's name, an optional character
 * or job line, and an optional episode count, all centered in a 120 dp column. The photo slot
 * shows the remote image when a URL is given; otherwise it shows a silhouette vector. That vector
 * is built lazily by the personIcon getter and kept in the file-level _person cache. The caller
 * owns isFocused. Because the value is read during composition, toggling it recomposes the card,
 * which adds or removes the focus border. roleColor sets the text color and tints the placeholder.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.pluralStringResource
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.components.StremioImage

/** Cached filled person silhouette, built on first use. */
private var _person: ImageVector? = null

private val personIcon: ImageVector
    get() {
        // Once the first call has stored the built vector, later calls return it here and never
        // rebuild the path.
        _person?.let { return it }
        // The 24 dp default size matches the 24×24 viewport, so path coordinates map one-to-one
        // onto dp before Icon rescales the vector to 40 dp.
        val builder = ImageVector.Builder(
            name = "Filled.Person",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        )
        // Two closed subpaths are built, and nodes extracts the path commands that addPath needs.
        val pathData = PathBuilder().apply {
            moveTo(12f, 12f)
            curveToRelative(2.21f, 0f, 4f, -1.79f, 4f, -4f)
            reflectiveCurveToRelative(-1.79f, -4f, -4f, -4f)
            reflectiveCurveToRelative(-4f, 1.79f, -4f, 4f)
            reflectiveCurveToRelative(1.79f, 4f, 4f, 4f)
            close()
            moveTo(12f, 14f)
            curveToRelative(-2.67f, 0f, -8f, 1.34f, -8f, 4f)
            verticalLineToRelative(2f)
            horizontalLineToRelative(16f)
            verticalLineToRelative(-2f)
            curveToRelative(0f, -2.66f, -5.33f, -4f, -8f, -4f)
            close()
        }.nodes
        // The fill is black, but Icon applies its tint over it, so the on-screen color comes from
        // roleColor, not from this fill.
        builder.addPath(pathData, fill = SolidColor(Color.Black))
        val vector = builder.build()
        // The vector is stored before returning so the check above short-circuits on every later
        // access.
        _person = vector
        return vector
    }

/** Content of a cast person card: photo or placeholder icon, name, role and episode count. */
private class CastPersonContent(
    private val name: String,
    private val roleColor: Color,
    private val character: String?,
    private val episodesCount: Int?,
    private val isFocused: MutableState<Boolean>,
    private val imageUrl: String?,
) : @Composable BoxScope.() -> Unit {
    /**
     * The content is a lambda with a BoxScope receiver, so invoke takes the scope as an argument
     * and scope.run restores it as the receiver.
     */
    @Composable
    override fun invoke(scope: BoxScope) {
        scope.run {
            // One shape is shared by clip and border, so the focus outline follows the same 12 dp
            // corners as the clipped photo.
            val cardShape = RoundedCornerShape(12.dp)
            // 120 dp minus 4 dp padding on each side leaves 112 dp, enough for the 110 dp photo
            // slot; name and labels fill this inner width and ellipsize on one line.
            Column(
                modifier = Modifier
                    .width(120.dp)
                    .padding(4.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Portrait photo
                Box(
                    modifier = Modifier
                        .width(110.dp)
                        .height(145.dp)
                        .clip(cardShape)
                        .background(Color(0xFF1B1B1F), RectangleShape)
                        .then(
                            if (isFocused.value) {
                                // The border appears only while isFocused.value is true; otherwise
                                // the empty Modifier adds nothing to the chain.
                                Modifier.border(2.dp, MaterialTheme.colorScheme.secondary, cardShape)
                            } else {
                                Modifier
                            },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // When imageUrl is null, the placeholder icon is used instead of an image
                    // request; the photo uses the name as its content description, while the
                    // placeholder has none.
                    if (imageUrl != null) {
                        StremioImage(
                            url = imageUrl,
                            contentDescription = name,
                            modifier = Modifier.fillMaxSize(),
                        )
                    } else {
                        // The placeholder is tinted with roleColor at 60% alpha, which matches the
                        // character line below.
                        Icon(
                            imageVector = personIcon,
                            contentDescription = null,
                            modifier = Modifier.size(40.dp),
                            tint = roleColor.copy(alpha = 0.6f),
                        )
                    }
                }

                // This gap separates the photo slot from the text lines.
                Spacer(modifier = Modifier.height(8.dp))

                // Name
                Text(
                    text = name,
                    style = MaterialTheme.typography.bodySmall,
                    color = roleColor,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.fillMaxWidth(),
                )

                // Character or job
                if (!character.isNullOrBlank()) {
                    // isNullOrBlank lets the compiler smart-cast character to a non-null String
                    // here; a null, empty or whitespace-only value drops this line entirely.
                    Text(
                        text = character,
                        style = MaterialTheme.typography.labelSmall,
                        color = roleColor.copy(alpha = 0.6f),
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }

                // Episode count
                if (episodesCount != null && episodesCount > 0) {
                    // Null or zero hides the count. For example, episodesCount 3 is passed twice:
                    // once as the quantity that picks the plural form and once as the format
                    // argument.
                    Text(
                        text = pluralStringResource(R.plurals.details_episode_count, episodesCount, episodesCount),
                        style = MaterialTheme.typography.labelSmall,
                        color = roleColor.copy(alpha = 0.5f),
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}
