/*
 * Kinds of playback segment: intro, recap and outro.
 */
package app.selvivia.androidtv.domain.model;

public enum SkipSegmentType {
    INTRO,
    RECAP,
    OUTRO
}
