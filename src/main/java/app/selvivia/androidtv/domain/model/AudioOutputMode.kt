package app.selvivia.androidtv.domain.model

/**
 * How the device sends audio out: untouched surround, surround converted to Dolby Digital, or a
 * stereo downmix. [id] is the value stored in the device's audio-output preference.
 */
enum class AudioOutputMode(val id: String) {
    PASSTHROUGH("passthrough"),
    DOLBY_DIGITAL_CONVERSION("dolby_digital"),
    STEREO("stereo");

    companion object {
        /** The mode stored under [id]; without one, audio passes through. */
        fun fromId(id: String?): AudioOutputMode = entries.firstOrNull { it.id == id } ?: PASSTHROUGH
    }
}
