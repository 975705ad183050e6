/*
 * Renders the inside of a hub card in one of two layouts, picked by the classId that each public
 * constructor fixes. The tile layout shows an image through Coil's AsyncImage or, when there is no
 * image or loading it failed, a text fallback. It shares the caller's imageFailed state: a load
 * error sets it to true, and the next recomposition swaps the image for text. The drawer layout
 * stacks an optional breadcrumb, title, subtitle and footnote. It then adds a rule or a gap, and
 * finally the caller's content, all in one top-left Column.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.domain.model.HubTileShape
import app.selvivia.androidtv.ui.theme.GlassTokens
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.request.ImageRequest

/**
 * Merged lambda: classId 0 is the card surface content, classId 1 is the glass surface content.
 */
class HubCardLambda1 private constructor(
    private val classId: Int,
    private val shape: RoundedCornerShape? = null,
    private val hasImage: Boolean = false,
    private val ref: String? = null,
    private val imageUrl: String? = null,
    private val label: String? = null,
    private val imageFailed: MutableState<Boolean>? = null,
    private val tileShape: HubTileShape? = null,
    private val breadcrumb: String? = null,
    private val title: String? = null,
    private val titleStyle: TextStyle? = null,
    private val subtitle: String? = null,
    private val footnote: String? = null,
    private val showRule: Boolean = false,
    private val content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    /**
     * Tile constructor. It leaves every drawer field null or false, which is why invoke
     * force-unwraps only the fields of the branch that this constructor selects.
     */
    constructor(
        shape: RoundedCornerShape,
        hasImage: Boolean,
        ref: String,
        imageUrl: String?,
        label: String,
        imageFailed: MutableState<Boolean>,
        tileShape: HubTileShape,
    ) : this(
        classId = 0,
        shape = shape,
        hasImage = hasImage,
        ref = ref,
        imageUrl = imageUrl,
        label = label,
        imageFailed = imageFailed,
        tileShape = tileShape,
    )

    /**
     * Drawer constructor. It leaves every tile field null or false; titleStyle may stay null and
     * falls back to the theme in invoke.
     */
    constructor(
        breadcrumb: String?,
        title: String?,
        titleStyle: TextStyle?,
        subtitle: String?,
        footnote: String?,
        showRule: Boolean,
        content: @Composable ColumnScope.() -> Unit,
    ) : this(
        classId = 1,
        breadcrumb = breadcrumb,
        title = title,
        titleStyle = titleStyle,
        subtitle = subtitle,
        footnote = footnote,
        showRule = showRule,
        content = content,
    )

    /**
     * Must run inside a composition, since the tile branch reads LocalContext and uses remember.
     */
    @Composable
    operator fun invoke(scope: BoxScope) {
        // Any classId other than 0 takes the drawer branch, and the two public constructors only
        // ever set 0 or 1.
        when (classId) {
            0 -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .cardHairline(shape!!),
                    contentAlignment = Alignment.Center,
                ) {
                    // Reading imageFailed.value here subscribes this Box to the state, so when
                    // onError sets it to true the Box recomposes into the text branch. Nothing in
                    // this code sets it back to false.
                    if (hasImage && !imageFailed!!.value) {
                        // ref is always set by the tile constructor, so the force-unwrap only
                        // fails if classId 0 were built some other way.
                        val hubRef = ref!!
                        // Catalogue refs (genres, decades, collections, numeric ids) show their image as is.
                        val isCatalogRef = hubRef == "genres" ||
                            hubRef == "decades" ||
                            hubRef == "movie_collections" ||
                            hubRef.toIntOrNull() != null
                        val context = LocalContext.current
                        // A new request is built on each recomposition of this branch; crossfade
                        // fades the image in once it loads.
                        val request = ImageRequest.Builder(context)
                            .data(imageUrl)
                            .crossfade(true)
                            .build()
                        // Other images are padded and tinted white through their alpha.
                        val logoFilter = if (!isCatalogRef) {
                            // SrcIn with white keeps the image's alpha and replaces its colours,
                            // so a logo becomes a white silhouette. For example, ref "42" counts
                            // as a catalogue ref and gets no filter and no padding, while a
                            // non-numeric ref such as "studios" gets both.
                            BlendModeColorFilter(Color.White, BlendMode.SrcIn)
                        } else {
                            // A null colorFilter leaves catalogue images in their own colours.
                            null
                        }
                        val failedState = imageFailed
                        // Keyed on the state object, so the same callback instance survives
                        // recompositions; it is only rebuilt if a different MutableState is passed
                        // in.
                        val onError = remember(failedState) {
                            { _: AsyncImagePainter.State.Error -> failedState.value = true }
                        }
                        // ContentScale.Fit keeps the whole image visible inside the box,
                        // letterboxing rather than cropping.
                        AsyncImage(
                            model = request,
                            contentDescription = label,
                            modifier = Modifier
                                .fillMaxSize()
                                .then(if (!isCatalogRef) Modifier.padding(16.dp) else Modifier),
                            onError = onError,
                            contentScale = ContentScale.Fit,
                            colorFilter = logoFilter,
                        )
                    } else {
                        // Text-only tile, or one whose image failed to load.
                        val hubRef = ref!!
                        // This test differs from the catalogue test above: "genres" and
                        // "movie_collections" count as named here. For example, "genres" gives
                        // true, while "decades" and "12" give false.
                        val isNamedRef = hubRef != "decades" && hubRef.toIntOrNull() == null
                        // The third argument is the line limit: 5 for Poster tiles and 2 for every
                        // other shape.
                        HubCardTextFallback(
                            label!!,
                            isNamedRef,
                            if (tileShape != HubTileShape.Poster) 2 else 5,
                        )
                    }
                }
            }
            else -> {
                // Drawer content is anchored top-left.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(
                            horizontal = GlassTokens.DrawerHorizontalPadding,
                            vertical = GlassTokens.DrawerVerticalPadding,
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Only a null breadcrumb hides the row, so an empty string still draws the
                    // arrow with no text.
                    if (breadcrumb != null) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Decorative, so a null contentDescription keeps it out of
                            // accessibility; the auto-mirrored arrow flips to point right in
                            // right-to-left layouts.
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = GlassTokens.BreadcrumbText,
                            )
                            Text(
                                text = breadcrumb,
                                color = GlassTokens.BreadcrumbText,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                        // This 6dp gap follows the breadcrumb only when the breadcrumb is present.
                        Spacer(Modifier.height(6.dp))
                    }
                    if (title != null) {
                        // The title is always bold, whatever weight titleStyle carries, and it
                        // falls back to titleLarge when titleStyle is null.
                        Text(
                            text = title,
                            color = Color.White,
                            style = titleStyle ?: MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    if (subtitle != null) {
                        // The spacer sits before the subtitle, so a subtitle with no title above
                        // it still starts 4dp below the breadcrumb or the top.
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = subtitle,
                            color = GlassTokens.SubtitleText,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    if (footnote != null) {
                        // Same 4dp lead-in as the subtitle, but the footnote uses the smaller
                        // bodySmall style.
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = footnote,
                            color = GlassTokens.SubtitleText,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // Separation is added only when at least one of the three header texts is
                    // present; a breadcrumb on its own gets no more than its 6dp gap before the
                    // content.
                    if (title != null || subtitle != null || footnote != null) {
                        // With the rule, the header-to-content spacing is 12dp, the rule and then
                        // 14dp (26dp plus the rule's own height); without it, a flat 24dp.
                        if (showRule) {
                            Spacer(Modifier.height(12.dp))
                            GlassRule()
                            Spacer(Modifier.height(14.dp))
                        } else {
                            Spacer(Modifier.height(24.dp))
                        }
                    }
                    // Content is invoked with this Column's scope, so it stacks below the header
                    // with the same padding. The drawer constructor always supplies it.
                    content!!.invoke(this)
                }
            }
        }
    }
}
