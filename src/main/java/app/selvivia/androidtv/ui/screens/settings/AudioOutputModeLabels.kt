/*
 * Maps each AudioOutputMode to its label and description string resources. Both when expressions
 * are exhaustive with no else branch, so adding a mode fails to compile until both maps cover it.
 */
package app.selvivia.androidtv.ui.screens.settings

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.AudioOutputMode

internal fun audioOutputModeLabelRes(mode: AudioOutputMode): Int =
    when (mode) {
        AudioOutputMode.PASSTHROUGH -> R.string.device_audio_output_passthrough
        AudioOutputMode.DOLBY_DIGITAL_CONVERSION -> R.string.device_audio_output_dolby_digital
        AudioOutputMode.STEREO -> R.string.device_audio_output_stereo
    }

internal fun audioOutputModeDescriptionRes(mode: AudioOutputMode): Int =
    when (mode) {
        AudioOutputMode.PASSTHROUGH -> R.string.device_audio_output_passthrough_desc
        AudioOutputMode.DOLBY_DIGITAL_CONVERSION -> R.string.device_dolby_digital_conversion_desc
        AudioOutputMode.STEREO -> R.string.device_audio_output_stereo_desc
    }
