package app.selvivia.androidtv.ui.player;

/**
 * Four dynamic-range formats: SDR, HDR10, HLG and Dolby Vision.
 */
public enum HdrType {
    SDR(),
    HDR10(),
    HLG(),
    DOLBY_VISION()
}
