package app.selvivia.androidtv.ui.player.subtitle;

import kotlin.text.Regex;

/**
 * Patterns for detecting ASS vector-drawing commands and override blocks in subtitle text.
 */
public abstract class AssDrawingPathFilterKt {

    /**
     * Matches text that begins with an "m x y" move to integer coordinates, then a drawing command
     * letter.
     */
    public static final Regex ASS_DRAWING_PATH = new Regex(
            "^\\s*m\\s+-?\\d+\\s+-?\\d+\\s+[lbcsnmp]\\b");

    public static final Regex ASS_OVERRIDE_BLOCK = new Regex("\\{\\\\[^}]*\\}");
}
