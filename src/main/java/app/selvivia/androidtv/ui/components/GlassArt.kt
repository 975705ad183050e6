/*
 * Compose pieces for glass-style TV panels: a blurred backdrop fill, a centered hairline divider,
 * and a side hero panel with a logo and a details card. The backdrop and the Frosted card follow
 * the same path. They load art through StremioImage with a blur at 480x270 and keep the last cache
 * key as a placeholder. On success they sample the bitmap's average luminance, map it to a black
 * scrim alpha and animate the scrim to it. The tier from rememberGlassTier picks the route:
 * Minimal gets a flat fill and loads no art.
 */
package app.selvivia.androidtv.ui.components

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import android.view.Window
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.theme.GlassTokens
import app.selvivia.androidtv.ui.util.abbreviateAwards
import app.selvivia.androidtv.ui.util.hasPrestigiousAward
import app.selvivia.androidtv.utils.AppLog
import coil.compose.SubcomposeAsyncImage
import coil.memory.MemoryCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Shown as the logo image's error content and when there is no logo; long titles stop at three
 * lines with an ellipsis.
 */
@Composable
fun FallbackTitle(title: String) {
    Text(
        text = title,
        color = Color.White,
        fontWeight = FontWeight.SemiBold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 3,
        style = MaterialTheme.typography.headlineSmall,
    )
}

/**
 * Backdrop art fill for glass surfaces:
 * - MINIMAL: flat neutral wash.
 * - Other tiers: the art blurred at low resolution, sized to the window and shifted so
 *   only the part behind this surface shows, under a luminance-adaptive black scrim.
 */
@Composable
fun GlassArtFill(
	url: String?,
	modifier: Modifier,
) {
	// A Minimal tier returns before any state is remembered or any art is requested.
	val tier = rememberGlassTier()
	if (tier == GlassTier.Minimal) {
		Box(modifier.background(GlassTokens.MinimalFill))
		return
	}

	// The scrim starts at 0.45 until a bitmap has been measured, and the animated value makes each
	// change fade in.
	val scrimAlpha = remember { mutableFloatStateOf(0.45f) }
	val animatedAlpha by animateFloatAsState(scrimAlpha.floatValue, label = "glassArtScrim")
	// Holds the cache key of the last successful load, so a new url shows the previous blurred art
	// while it loads.
	var placeholderKey by remember { mutableStateOf<MemoryCache.Key?>(null) }
	// These two states are written after each global positioning and read inside the layout block
	// below, so a change in them runs that layout again.
	val windowOffset = remember { mutableStateOf(Offset.Zero) }
	val windowSize = remember { mutableStateOf(IntSize.Zero) }

	Box(
		modifier.onGloballyPositioned { coords ->
			windowOffset.value = coords.positionInWindow()
			// The root's size stands in for the window size, so the art is measured as large as
			// the whole screen.
			windowSize.value = coords.findRootCoordinates().size
		},
	) {
		StremioImage(
			url = url,
			contentDescription = null,
			// Measure the art at window size, then offset it so the region behind
			// this surface lines up with the screen.
			modifier =
				Modifier
					.matchParentSize()
					.layout { measurable, constraints ->
						val placeable =
							measurable.measure(
								Constraints.fixed(windowSize.value.width, windowSize.value.height),
							)
						// The node reports the surface's own size while its child stays
						// window-sized.
						layout(constraints.maxWidth, constraints.maxHeight) {
							// For example, a surface at (300, 120) in the window places the art at
							// (-300, -120), so the art pixel at (300, 120) sits under the
							// surface's top-left corner. Before the first positioning, offset and
							// size are zero, and the art is measured at 0x0.
							placeable.place(-windowOffset.value.x.toInt(), -windowOffset.value.y.toInt())
						}
					},
			contentScale = ContentScale.Crop,
			// Blur runs on a small source image that is then scaled up to fill.
			targetSizePx = IntSize(480, 270),
			transformations = listOf(BlurTransformation()),
			// The memory-cache key of the last successful load serves as placeholder.
			placeholderMemoryCacheKey = placeholderKey,
			onSuccess = { state ->
				placeholderKey = state.result.memoryCacheKey
				val bitmap = (state.result.drawable as? BitmapDrawable)?.bitmap
				if (bitmap != null) {
					// Luma stays null when nothing can be sampled, and the scrim then keeps its
					// value. For example, an average of 0.5 gives 0.5 * 0.45 + 0.35 = 0.575, a
					// black image gives 0.35 and a white one gives 0.8.
					var luma: Float? = null
					// getPixel throws on HARDWARE bitmaps, so those keep the current scrim.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || bitmap.config != Bitmap.Config.HARDWARE) {
						// Steps aim at a grid of about 24 by 24 samples. For a 480x270 bitmap the
						// steps are 20 and 11, giving 24 columns by 25 rows, or 600 samples. Sides
						// under 24 pixels use step 1.
						val stepX = maxOf(1, bitmap.width / 24)
						val stepY = maxOf(1, bitmap.height / 24)
						var sum = 0f
						var samples = 0
						for (y in 0 until bitmap.height step stepY) {
							for (x in 0 until bitmap.width step stepX) {
								// getPixel returns a packed ARGB int, and the shifts take out red,
								// green and blue while ignoring alpha.
								val p = bitmap.getPixel(x, y)
								val r = (p shr 16) and 0xFF
								val g = (p shr 8) and 0xFF
								val b = p and 0xFF
								// Rec. 601 luma weights, divided by 255 to keep each sample in
								// 0..1.
								sum += (0.299f * r + 0.587f * g + 0.114f * b) / 255f
								samples++
							}
						}
						// Samples can be zero only for a zero-width or zero-height bitmap.
						if (samples != 0) luma = sum / samples
					}
					// Maps average luminance (0..1) onto a scrim alpha of 0.35..0.8.
					if (luma != null) scrimAlpha.floatValue = luma * (0.8f - 0.35f) + 0.35f
				}
			},
		)
		// Luminance-adaptive scrim on top of the blur.
		Box(
			Modifier
				.matchParentSize()
				.background(Color.Black.copy(alpha = animatedAlpha)),
		)
	}
}

/**
 * A centered 64dp by 1dp line at 18% white; the ColumnScope receiver is what allows align.
 */
@Composable
fun ColumnScope.SectionHairline() {
	Box(
		Modifier
			.align(Alignment.CenterHorizontally)
			.width(64.dp)
			.height(1.dp)
			.background(Color.White.copy(alpha = 0.18f)),
	)
}

/**
 * Side hero panel: logo (or a text title when there is no logo), followed by a glass
 * card with release/runtime/certification, ratings, genres, description, cast and
 * awards. The card is left out when none of these are present.
 */
@Composable
fun SideHero(
	preview: MetaPreview?,
	modifier: Modifier,
) {
	// A null preview yields empty strings, so neither the fallback title nor the description is
	// shown.
	val title = (preview?.name ?: "").decodeHtmlEntities()
	val description = (preview?.description ?: "").decodeHtmlEntities()
	Column(modifier.padding(start = 24.dp, top = 16.dp, end = 12.dp, bottom = 24.dp)) {
		Box(
			Modifier
				.fillMaxWidth()
				.padding(vertical = 25.dp)
				.height(80.dp),
			contentAlignment = Alignment.Center,
		) {
			// With no logo and a blank title the box stays empty but still keeps its 80dp height
			// and padding.
			if (!preview?.logo.isNullOrBlank()) {
				SubcomposeAsyncImage(
					model = preview?.logo,
					contentDescription = title,
					modifier = Modifier.fillMaxSize(),
					error = { FallbackTitle(title) },
				)
			} else if (title.isNotBlank()) {
				FallbackTitle(title)
			}
		}

		// Runtime is dropped for series, so their meta line has only the release date and
		// certification.
		val isSeries = preview?.type == "series"
		val releaseDate = preview?.releaseInfo?.takeIf { it.isNotBlank() }?.formatReleaseDate()
		val runtime = preview?.runtime?.takeIf { !isSeries && it.isNotBlank() }
		val certification = preview?.certification?.takeIf { it.isNotBlank() }
		// The meta line keeps this order, for example date, runtime, certification, joined with
		// middle dots.
		val metaParts = listOfNotNull(releaseDate, runtime, certification)
		val imdbRating = preview?.imdbRating?.takeIf { it.isNotBlank() }?.formatImdbRating()
		// Uses the first rating whose source is "tomatoes"; a value that is not a plain integer,
		// such as "87%", becomes null and is not shown.
		val tomatoesScore = preview?.ratings?.firstOrNull { it.source == "tomatoes" }?.value?.toIntOrNull()
		// Only the first three genres appear, and "Science Fiction" in any case becomes "Sci-Fi".
		val genres =
			preview?.genres?.take(3)?.map { genre ->
				val decoded = genre.decodeHtmlEntities()
				if (decoded.equals("Science Fiction", ignoreCase = true)) "Sci-Fi" else decoded
			}
		// The first three cast names are joined and then decoded; an empty list gives null, so no
		// cast row is shown.
		val cast =
			preview?.cast
				?.take(3)
				?.takeIf { it.isNotEmpty() }
				?.joinToString(", ")
				?.decodeHtmlEntities()
		// Awards are kept only when hasPrestigiousAward accepts them, and only then is a label
		// built.
		val awards = preview?.awards?.takeIf { hasPrestigiousAward(it) }
		val awardsLabel = if (awards != null) abbreviateAwards(LocalContext.current, awards) else null

		// When every field is missing or blank, the whole card is left out and no background art
		// is loaded.
		val hasInfo =
			!(
				metaParts.isEmpty() &&
					imdbRating == null &&
					tomatoesScore == null &&
					genres.isNullOrEmpty() &&
					description.isBlank() &&
					cast == null &&
					awardsLabel == null
			)
		if (hasInfo) {
			// These states are remembered inside the hasInfo branch, so they reset to 0.45 and
			// null whenever the card leaves and comes back.
			val scrimAlpha = remember { mutableFloatStateOf(0.45f) }
			val animatedAlpha by animateFloatAsState(scrimAlpha.floatValue, label = "sideHeroScrim")
			var placeholderKey by remember { mutableStateOf<MemoryCache.Key?>(null) }
			// Minimal gets the flat fill and Frosted gets blurred art with a scrim. A tier that is
			// neither gets only the clipped, bordered card.
			val tier = rememberGlassTier()
			val shape = RoundedCornerShape(GlassTokens.PanelRadius)
			Box(
				Modifier
					.fillMaxWidth()
					.weight(1f)
					.clip(shape)
					.border(GlassTokens.HairlineWidth, GlassTokens.Hairline, shape)
					.then(
						if (tier == GlassTier.Minimal) Modifier.background(GlassTokens.MinimalFill) else Modifier,
					)
					.drawWithContent { drawContent() },
			) {
				if (tier == GlassTier.Frosted) {
					// Unlike GlassArtFill, this art is not lined up with the window; it fills the
					// card's height and is cropped or padded sideways by the card's width.
					StremioImage(
						url = preview?.background,
						contentDescription = null,
						modifier = Modifier.matchParentSize(),
						contentScale = ContentScale.FillHeight,
						targetSizePx = IntSize(480, 270),
						transformations = listOf(BlurTransformation()),
						placeholderMemoryCacheKey = placeholderKey,
						onSuccess = { state ->
							placeholderKey = state.result.memoryCacheKey
							val bitmap = (state.result.drawable as? BitmapDrawable)?.bitmap
							if (bitmap != null) {
								var luma: Float? = null
								// getPixel throws on HARDWARE bitmaps, so those keep the current scrim.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || bitmap.config != Bitmap.Config.HARDWARE) {
									val stepX = maxOf(1, bitmap.width / 24)
									val stepY = maxOf(1, bitmap.height / 24)
									var sum = 0f
									var samples = 0
									for (y in 0 until bitmap.height step stepY) {
										for (x in 0 until bitmap.width step stepX) {
											val p = bitmap.getPixel(x, y)
											val r = (p shr 16) and 0xFF
											val g = (p shr 8) and 0xFF
											val b = p and 0xFF
											sum += (0.299f * r + 0.587f * g + 0.114f * b) / 255f
											samples++
										}
									}
									if (samples != 0) luma = sum / samples
								}
								// Maps average luminance (0..1) onto a scrim alpha of 0.35..0.8.
								if (luma != null) scrimAlpha.floatValue = luma * (0.8f - 0.35f) + 0.35f
							}
						},
					)
					Box(
						Modifier
							.matchParentSize()
							.background(Color.Black.copy(alpha = animatedAlpha)),
					)
				}
				// Each row appears only when its value is present, and the rows keep this order:
				// meta, ratings, genres, description, cast, awards.
				val heroInfo =
					@Composable {
						Column {
							if (metaParts.isNotEmpty()) {
								Text(metaParts.joinToString(" · "), color = Color.White)
							}
							// The IMDb rating comes first, then the Tomatoes score with a percent
							// sign, for example "7.8 · 87%".
							val ratingParts = listOfNotNull(imdbRating, tomatoesScore?.let { "$it%" })
							if (ratingParts.isNotEmpty()) {
								Text(ratingParts.joinToString(" · "), color = Color.White)
							}
							if (!genres.isNullOrEmpty()) {
								Text(genres.joinToString(" · "), color = Color.White)
							}
							if (description.isNotBlank()) {
								Text(description, color = Color.White)
							}
							if (cast != null) {
								Text(cast, color = Color.White)
							}
							if (awardsLabel != null) {
								Text(awardsLabel, color = Color.White)
							}
						}
					}
				// The info is measured with the padded incoming constraints. The layout takes the
				// full width and the tallest child's height, or 0 when nothing was emitted, and
				// places every child at the top-left.
				SubcomposeLayout(
					Modifier
						.fillMaxWidth()
						.padding(horizontal = 14.dp, vertical = 16.dp),
				) { constraints ->
					val placeables = subcompose(Unit, heroInfo).map { it.measure(constraints) }
					layout(constraints.maxWidth, placeables.maxOfOrNull { it.height } ?: 0) {
						placeables.forEach { it.place(0, 0) }
					}
				}
			}
		}
	}
}

/**
 * Applies the same clip and hairline border as the SideHero card, so other surfaces get a matching
 * frame. Because the clip comes first, the border is drawn inside the clipped shape.
 */
fun Modifier.glassFrame(shape: Shape): Modifier =
	clip(shape).border(GlassTokens.HairlineWidth, GlassTokens.Hairline, shape).drawWithContent { drawContent() }
