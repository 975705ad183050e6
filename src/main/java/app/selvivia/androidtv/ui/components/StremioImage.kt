package app.selvivia.androidtv.ui.components

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.memory.MemoryCache
import coil.request.ImageRequest
import coil.size.Dimension
import coil.size.Size
import coil.transform.Transformation

/**
 * Shared image composable for Stremio artwork.
 *
 * Loads [url] with a crossfade; when [url] is blank or fails to load it switches
 * to [fallbackUrl]. With neither available it draws a flat placeholder box.
 */
@Composable
fun StremioImage(
    url: String?,
    contentDescription: String?,
    modifier: Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    /** Decode size for the request; null lets Coil resolve it. */
    targetSizePx: IntSize? = null,
    /** Painter shown until the image arrives; unused when [placeholderMemoryCacheKey] is set. */
    placeholder: Painter? = ColorPainter(PlaceholderColor),
    /** Painter shown when the load fails (network, decode, malformed URL). */
    error: Painter? = ColorPainter(PlaceholderColor),
    transformations: List<Transformation> = emptyList(),
    /** Alternate URL used when [url] is blank or fails to load. */
    fallbackUrl: String? = null,
    placeholderMemoryCacheKey: MemoryCache.Key? = null,
    onSuccess: ((AsyncImagePainter.State.Success) -> Unit)? = null,
) {
  // Blank strings count as absent, so "  " behaves like null.
  val primary = url?.takeIf { it.isNotBlank() }
  val backup = fallbackUrl?.takeIf { it.isNotBlank() }
  // Keyed on primary, so a new url clears the failed flag and gets a fresh try instead of staying
  // on the backup.
  val primaryBad = remember(primary) { mutableStateOf(false) }
  // Once the flag is set, the backup loads; a failing backup then leaves this false, so onError
  // never retries in a loop.
  val usingPrimary = primary != null && !primaryBad.value
  val modelUrl =
      when {
        usingPrimary -> primary
        else -> backup
      }

  // Remembered without keys, so one drawable is reused across recompositions.
  val localPlaceholderBitmap = remember {
    ColorDrawable(PlaceholderColor.toArgb())
  }

  // With no usable URL, the placeholder and error painters are never used; only the flat box with
  // the caller's modifier is drawn.
  if (modelUrl == null) {
    Box(
        modifier
            .background(PlaceholderColor, RectangleShape)
    )
    return
  }

  val context = LocalContext.current
  val request =
      ImageRequest.Builder(context)
          .data(modelUrl)
          .crossfade(true)
          .placeholderMemoryCacheKey(placeholderMemoryCacheKey)
          .apply {
            // A memory-cached placeholder is drawn over a flat colour drawable.
            if (placeholderMemoryCacheKey != null)
                placeholder(localPlaceholderBitmap)
            if (targetSizePx != null)
                size(Size(Dimension.Pixels(targetSizePx.width), Dimension.Pixels(targetSizePx.height)))
            if (transformations.isNotEmpty())
                transformations(transformations)
          }
          .build()
  // With a cache key set, the composable-level placeholder is dropped, so only the request's
  // colour drawable is set.
  val effectivePlaceholder =
      if (placeholderMemoryCacheKey != null) null else placeholder

  AsyncImage(
      model = request,
      contentDescription = contentDescription,
      modifier = modifier,
      placeholder = effectivePlaceholder,
      error = error,
      onSuccess = onSuccess,
      onError = remember(usingPrimary, backup, primaryBad) {
        { _: AsyncImagePainter.State.Error ->
          if (usingPrimary && backup != null) {
            // Primary failed and a backup is available: switch to the backup.
            primaryBad.value = true
          }
        }
      },
      contentScale = contentScale,
  )
}

/** Flat neutral placeholder colour. */
val PlaceholderColor = Color(0xFF1B1B1F)
