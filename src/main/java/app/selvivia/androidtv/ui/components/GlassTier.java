/*
 * Two-value enum, Frosted or Minimal, passed as GlassCenteredModal's tier.
 */
package app.selvivia.androidtv.ui.components;

public enum GlassTier {
    Frosted,
    Minimal
}
