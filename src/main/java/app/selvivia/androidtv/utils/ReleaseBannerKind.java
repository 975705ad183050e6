/*
 * Five release-banner variants: four same-day labels and COMING.
 */
package app.selvivia.androidtv.utils;

public enum ReleaseBannerKind {
    IN_THEATERS_TODAY,
    ON_DIGITAL_TODAY,
    RELEASED_TODAY,
    PREMIERES_TODAY,
    COMING
}
