package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import app.selvivia.androidtv.R

import kotlin.math.abs

/**
 * Avatar générique. Sélection de la source par `avatarId` :
 * - `null` (ou [color] `null`) → lettre fallback (initiale du label) sur fond
 *                      coloré ([LetterAvatar]).
 * - `"initial"`      → cercle plein + initiale en blanc du [label], fond
 *                      [color].
 * - sinon            → image WebP affichée sur le fond [color].
 *                      Chemin `avatars/{set}/{id}.webp`.
 *
 * @param label libellé servant à dériver l'initiale (mode lettre + mode
 *   `"initial"`). Libellé vide → caractère `?`.
 * @param colorIndex index servi à choisir la couleur dans
 *   [LETTER_AVATAR_COLORS] (mode lettre). La valeur absolue est ramenée
 *   au nombre de couleurs par modulo.
 * @param size diamètre de l'avatar.
 * @param shape forme appliquée à l'avatar. Défaut = circle.
 * @param avatarId id de l'avatar choisi par l'utilisateur (`"log_bolt"`,
 *   `"c_fox"`, `"r_ninja"`, …) ou marqueur `"initial"` (cercle plein coloré
 *   + lettre [label]). La partie avant le dernier `_` donne le dossier
 *   `assets/avatars/{set}/`, la partie après le nom du fichier.
 * @param color Color ARGB du fond de l'avatar. Requis pour les images et
 *   `"initial"`.
 */
@Composable
fun Avatar(
    label: String,
    colorIndex: Int,
    size: Dp,
    shape: Shape = CircleShape,
    avatarId: String? = null,
    color: Long? = null,
) {
    when {
        // The "initial" case must come before the general non-null case, or "initial" would be
        // loaded as the image avatars/initial/initial.webp. A null color sends any avatarId to
        // LetterAvatar.
        avatarId == "initial" && color != null ->
            InitialAvatar(label = label, color = Color(color), size = size, shape = shape)
        avatarId != null && color != null ->
            CustomAvatar(avatarId = avatarId, color = color, size = size, shape = shape)
        else ->
            LetterAvatar(label = label, colorIndex = colorIndex, size = size, shape = shape)
    }
}

@Composable
fun CustomAvatar(
    avatarId: String,
    color: Long,
    size: Dp,
    shape: Shape,
) {
    // The clip gives the shape, so the background can fill a plain rectangle and still end up
    // round.
    Box(
        modifier = Modifier
            .size(size)
            .clip(shape)
            .background(Color(color), RectangleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Path : avatars/{set}/{avatarId_after_prefix}.webp.
        // "log_bolt" → log/bolt.webp, "c_fox" → c/fox.webp, etc.
        val set = avatarId.substringBeforeLast('_')
        // With no '_', both set and id are the whole string, so "bolt" becomes bolt/bolt.webp.
        // Only the last '_' splits, so "a_b_c" becomes a_b/c.webp.
        val id = avatarId.substringAfterLast('_', avatarId)
        val assetPath = "file:///android_asset/avatars/$set/$id.webp"
        // Sets "c" et "r" : image réduite à 85 % du diamètre, avec un
        // padding haut de 8 % du diamètre.
        val is3D = set in setOf("c", "r")
        // The padding sits inside the reduced size. At 100.dp the box is 85.dp, its top 8.dp is
        // padding, and the image fits in the remaining 85×77.dp, which shifts it down.
        val modifier = if (is3D) {
            Modifier
                .size(size * 0.85f)
                .padding(top = size * 0.08f)
        } else {
            Modifier.size(size)
        }
        // Pas de tint : l'asset est affiché tel quel sur le fond `color`.
        coil.compose.AsyncImage(
            model = assetPath,
            contentDescription = stringResource(R.string.avatar_content_description),
            modifier = modifier,
            contentScale = androidx.compose.ui.layout.ContentScale.Fit,
        )
    }
}

@Composable
fun InitialAvatar(
    label: String,
    color: Color,
    size: Dp,
    shape: Shape,
) {
    // Trimming keeps leading spaces from producing a blank initial, so "  emma" gives "E". A blank
    // or empty label gives "?".
    val initial = label.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "?"
    Box(
        modifier = Modifier
            .size(size)
            .clip(shape)
            .background(color, RectangleShape),
        contentAlignment = Alignment.Center,
    ) {
        // The font size is 40% of the diameter, so 48.dp gives 19.2.sp.
        Text(
            text = initial,
            color = Color.White,
            fontSize = (size.value * 0.4f).sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Palette de couleurs pour [LetterAvatar].
 */
val LETTER_AVATAR_COLORS: List<Color> = listOf(
    Color(0xFF4F8CFF), // bleu
    Color(0xFF00B3A4), // cyan
    Color(0xFFFF8A00), // orange
    Color(0xFFB56DFF), // violet
    Color(0xFFFF4F7B), // rose
)

/**
 * Avatar lettre fallback : un cercle (forme configurable via [shape])
 * rempli d'une couleur de fond de la palette [LETTER_AVATAR_COLORS], avec
 * l'initiale du [label] centrée en blanc gras.
 */
@Composable
fun LetterAvatar(
    label: String,
    colorIndex: Int,
    size: Dp,
    shape: Shape,
) {
    // colorIndex 7 gives 7 % 5 = 2 (orange), and -3 gives 3 (violet), so one index always maps to
    // the same color.
    val color = LETTER_AVATAR_COLORS[abs(colorIndex) % LETTER_AVATAR_COLORS.size]
    val initial = label.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "?"
    Box(
        modifier = Modifier
            .size(size)
            .clip(shape)
            .background(color, RectangleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = initial,
            color = Color.White,
            fontSize = (size.value * 0.4f).sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
