/*
 * Builds the app's fifteen-style Typography once, in a static initializer, when the class is first
 * loaded. Display, headline and body styles use normal weight, while title and label styles use
 * medium. Every size, letter spacing and line height passes through the private Dimension helper,
 * which turns plain numbers into sp units.
 */
package app.selvivia.androidtv.ui.theme;

import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;
import androidx.tv.material3.Typography;

import androidx.compose.ui.unit.TextUnitKt;

/** The app's typography — Material 3's type scale. Each style sets font size, weight, letter
 *  spacing and line height; the last argument is the mask of defaulted parameters. */
public abstract class TypographyKt {
    /**
     * Assigned exactly once by the static block below, so it is fully built before any caller can
     * read it.
     */
    public static final Typography StremioTypography;

    static {
        // These two weights are cached in locals and shared across all fifteen styles below.
        FontWeight normal = FontWeight.Normal;
        FontWeight medium = FontWeight.Medium;
        // Arguments run as size, weight, letter spacing and line height. Here that gives 57sp text
        // with a 64sp line height and -0.25sp tracking.
        TextStyle displayLarge = new TextStyle(0L, Dimension.getSp(57), normal, Dimension.getSp(-0.25), null, 0,
                Dimension.getSp(64), 8257369);
        TextStyle displayMedium = new TextStyle(0L, Dimension.getSp(45), normal, Dimension.getSp(0), null, 0,
                Dimension.getSp(52), 8257369);
        TextStyle displaySmall = new TextStyle(0L, Dimension.getSp(36), normal, Dimension.getSp(0), null, 0,
                Dimension.getSp(44), 8257369);
        TextStyle headlineLarge = new TextStyle(0L, Dimension.getSp(32), normal, Dimension.getSp(0), null, 0,
                Dimension.getSp(40), 8257369);
        TextStyle headlineMedium = new TextStyle(0L, Dimension.getSp(28), normal, Dimension.getSp(0), null, 0,
                Dimension.getSp(36), 8257369);
        TextStyle headlineSmall = new TextStyle(0L, Dimension.getSp(24), normal, Dimension.getSp(0), null, 0,
                Dimension.getSp(32), 8257369);
        TextStyle titleLarge = new TextStyle(0L, Dimension.getSp(22), medium, Dimension.getSp(0), null, 0,
                Dimension.getSp(28), 8257369);
        TextStyle titleMedium = new TextStyle(0L, Dimension.getSp(16), medium, Dimension.getSp(0.15), null, 0,
                Dimension.getSp(24), 8257369);
        TextStyle titleSmall = new TextStyle(0L, Dimension.getSp(14), medium, Dimension.getSp(0.1), null, 0,
                Dimension.getSp(20), 8257369);
        TextStyle bodyLarge = new TextStyle(0L, Dimension.getSp(16), normal, Dimension.getSp(0.5), null, 0,
                Dimension.getSp(24), 8257369);
        TextStyle bodyMedium = new TextStyle(0L, Dimension.getSp(14), normal, Dimension.getSp(0.25), null, 0,
                Dimension.getSp(20), 8257369);
        TextStyle bodySmall = new TextStyle(0L, Dimension.getSp(12), normal, Dimension.getSp(0.4), null, 0,
                Dimension.getSp(16), 8257369);
        TextStyle labelLarge = new TextStyle(0L, Dimension.getSp(14), medium, Dimension.getSp(0.1), null, 0,
                Dimension.getSp(20), 8257369);
        TextStyle labelMedium = new TextStyle(0L, Dimension.getSp(12), medium, Dimension.getSp(0.5), null, 0,
                Dimension.getSp(16), 8257369);
        TextStyle labelSmall = new TextStyle(0L, Dimension.getSp(11), medium, Dimension.getSp(0.5), null, 0,
                Dimension.getSp(16), 8257369);
        // The constructor is positional and every argument is a TextStyle, so the order from
        // displayLarge to labelSmall must stay as written. Swapping two of them would still
        // compile but would give a role the wrong style.
        StremioTypography = new Typography(displayLarge, displayMedium, displaySmall, headlineLarge,
                headlineMedium, headlineSmall, titleLarge, titleMedium, titleSmall, bodyLarge, bodyMedium,
                bodySmall, labelLarge, labelMedium, labelSmall);
    }

    /** Converts plain numbers to sp text units. */
    private static final class Dimension {
        /**
         * Handles whole-number values such as 57 or 0, which Java resolves to this overload rather
         * than the double one.
         */
        private static long getSp(int value) {
            return TextUnitKt.getSp(value);
        }

        /**
         * Handles fractional values such as -0.25 or 0.15, keeping the decimal letter spacings
         * exact instead of rounding them to an int.
         */
        private static long getSp(double value) {
            return TextUnitKt.getSp(value);
        }
    }
}
