/*
 * Lists four subtitle source choices: OFF, EMBEDDED, EXTERNAL and STYLE.
 */
package app.selvivia.androidtv.ui.components;

public enum SubtitleSource {
    OFF,
    EMBEDDED,
    EXTERNAL,
    STYLE
}
