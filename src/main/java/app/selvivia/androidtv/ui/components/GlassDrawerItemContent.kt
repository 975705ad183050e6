/*
 * Draws one drawer entry as a single full-width row: an optional icon, a title column with an
 * optional subtitle, an optional status text and an optional right arrow. The constructor fixes
 * what the row shows, and each invoke takes only the selected state, so one instance can be drawn
 * highlighted or not. Disabled state always overrides selection when colours are chosen.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.ui.theme.GlassTokens

/**
 * 图标 · 标题(+副标题) · 右侧状态/箭头 的内部内容。
 *
 * 颜色策略：
 * - 可用：标题与图标用 RowText，选中时白
 * - 禁用：DisabledText
 * - 可导航（箭头）：箭头 icon 用 BreadcrumbText，选中时白
 * - 副标题恒为 SubtitleText，右侧状态 Text 可用时 BodyText
 *
 * @param icon          行前图标（可空）
 * @param enabled       是否可用（禁用置灰）
 * @param detail        右侧状态文字（开/关/…）
 * @param showArrow     是否显示向右箭头（可导航）
 * @param title         标题
 * @param subtitle      副标题
 */
class GlassDrawerItemContent(
    private val icon: ImageVector?,
    private val enabled: Boolean,
    private val detail: String?,
    private val showArrow: Boolean,
    private val title: String,
    private val subtitle: String?,
) {

    /**
     * @param selected 是否高亮（标题、图标与箭头变白，标题加粗）
     */
    @Composable
    operator fun invoke(selected: Boolean) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Disabled is checked first, so a row that is both disabled and selected still gets
            // DisabledText and not white.
            val titleColor = when {
                !enabled -> GlassTokens.DisabledText
                selected -> Color.White
                else -> GlassTokens.RowText
            }
            // Weight depends only on selection, so a selected disabled row is Medium but grey.
            val titleWeight = if (selected) FontWeight.Medium else FontWeight.Normal

            // The 16dp icon and its 12dp gap appear together, so without an icon the title starts
            // at the row's left edge.
            if (icon != null) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    tint = if (enabled) titleColor else GlassTokens.DisabledText,
                    modifier = Modifier.size(16.dp),
                )
                Spacer(Modifier.width(12.dp))
            }

            // weight(1f) gives the column all width left over after the icon, status and arrow,
            // which pushes those two to the right end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = titleWeight,
                    color = titleColor,
                )
                // With a null subtitle the column holds only the title, and the row stays one line
                // tall.
                subtitle?.let {
                    Text(
                        text = it,
                        style = MaterialTheme.typography.bodySmall,
                        color = GlassTokens.SubtitleText,
                    )
                }
            }

            // The status text is capped at 220dp on one line and ends in an ellipsis, so long text
            // cannot take the width the title column relies on.
            detail?.let {
                Spacer(Modifier.width(12.dp))
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (enabled) GlassTokens.BodyText else GlassTokens.DisabledText,
                    modifier = Modifier.widthIn(max = 220.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            if (showArrow) {
                // The gap is 6dp after a status text and 12dp otherwise, so "On" plus an arrow
                // gives 12dp before "On" and 6dp between it and the arrow.
                Spacer(Modifier.width(if (detail != null) 6.dp else 12.dp))
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    tint = when {
                        // The arrow follows the same priority as the title, but its resting colour
                        // is BreadcrumbText, not RowText.
                        !enabled -> GlassTokens.DisabledText
                        selected -> Color.White
                        else -> GlassTokens.BreadcrumbText
                    },
                    modifier = Modifier.size(16.dp),
                )
            }
        }
    }

}
